/*
 * Keeps one shared instance per service class, created with its no-argument constructor and handed
 * out only as a dynamic proxy. The proxy implements just the interfaces that class declares
 * itself, so callers must cast to one of those interfaces. Each call adds a start event and an end
 * event to the current thread's tracked request, and does nothing extra when that thread is not
 * tracked.
 */
package org.zenterel.framework.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.core.hs.MeteorManager;

/**
 * One shared instance of each service class, handed out behind the service's interfaces, so
 * that each call is recorded in request tracking as a SERVICE event.
 */
public class ServiceFactory
{
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    public static Object getInstance(Class<?> c)
    {
        // When the constructor fails, nothing is stored, so a later call tries again.
        return services.computeIfAbsent(c, k -> {
            Object service;
            try
            {
                service = k.getDeclaredConstructor().newInstance();
            }
            catch(ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
            return Proxy.newProxyInstance(k.getClassLoader(), k.getInterfaces(), (proxy, method, args) -> {
                MeteorManager tracker = MeteorManager.getInstance();
                tracker.setTrackingEvent("D", "S", k.getName() + "." + method.getName(), "", "");
                try
                {
                    return method.invoke(service, args);
                }
                catch(InvocationTargetException e)
                {
                    // Unwraps the exception, so callers see the service's own exception.
                    throw e.getCause();
                }
                finally
                {
                    // Runs on success and on failure, so every start event gets its end event.
                    tracker.setTrackingEvent("D", "E", "", "", "");
                }
            });
        });
    }
}
