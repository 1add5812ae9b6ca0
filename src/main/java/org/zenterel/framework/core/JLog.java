package org.zenterel.framework.core;

import org.zenterel.framework.core.hs.RealtimeLog;

/**
 * The framework's console log: each line goes to standard output and to the console tab.
 */
public class JLog
{
    public static void sys(String message)
    {
        String line = CoreUtils.getTime("yyyy-MM-dd HH:mm:ss.SSS") + " " + message;
        System.out.println(line);
        RealtimeLog.addConsole(line);
    }
}
