package org.zenterel.framework.web;

import java.util.HashMap;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.RequestObject;

/**
 * The framework's own session: the value zenterel_session, "client ip@start time", set when a
 * client's framework session begins.
 */
public class ZenteRelSecurity
{
    /** Starts the framework session of this client when it has none. */
    static void setZenterelSession(RequestObject ro)
    {
        if( ro.getSession("zenterel_session") == null ) ro.setSession("zenterel_session", ro.getIp() + "@" + CoreUtils.getTime());
    }

    /** Ends the framework session of this client: all its values go. */
    public static void setZenterelSessionDelete(RequestObject ro)
    {
        HashMap map = ro.getSessionAll();
        if( map != null ) map.clear();
    }

    /** "[zenterel_session]=ip@time" told line by line, escaped for the page. */
    public static String getZenterelSessionMessage(String text)
    {
        int eq = text.indexOf('=');
        String value = eq < 0 ? "" : text.substring(eq + 1);
        int at = value.indexOf('@');
        String message = at < 0 ? text + "\nNo framework session." : text + "\nClient IP : " + value.substring(0, at) + "\nStarted : " + value.substring(at + 1);
        return CoreUtils.toHtml(message);
    }
}
