/*
 * Counts live HTTP sessions: the container calls sessionCreated and sessionDestroyed, and each
 * call moves a shared atomic counter up or down.
 */
package org.zenterel.framework.web;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Counts the live HTTP sessions for the performance samples.
 */
public class SessionListener implements HttpSessionListener
{
    public static final AtomicInteger active = new AtomicInteger();

    public void sessionCreated(HttpSessionEvent event)
    {
        active.incrementAndGet();
    }

    public void sessionDestroyed(HttpSessionEvent event)
    {
        active.decrementAndGet();
    }
}
