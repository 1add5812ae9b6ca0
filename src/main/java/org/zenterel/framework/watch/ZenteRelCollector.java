package org.zenterel.framework.watch;

import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.LoggingManager;
import org.zenterel.framework.core.hs.MeteorManager;

/**
 * Reads the watch settings: where the APM tables live (WATCH.external, WATCH.ds_name,
 * WATCH.dbms), and which watchers start with the program.
 */
public class ZenteRelCollector
{
    public static boolean watch_external = JConfigEx.getInstance("watch").getBoolean("watch", "WATCH.external");
    public static String watch_ds_name = JConfigEx.getInstance("watch").getString("watch", "WATCH.ds_name");
    public static String watch_dbms = JConfigEx.getInstance("watch").getString("watch", "WATCH.dbms");

    /** Starts the logging watcher, and the watchers that the watch settings switch on (TRACKING.startup, PERFORMANCE.startup). */
    public static void startup()
    {
        JConfigEx watch = JConfigEx.getInstance("watch");
        ApplicationMaster.is_tracking = watch.getBoolean("watch", "TRACKING.startup");
        ApplicationMaster.is_logging = true;
        LoggingManager.getInstance().startLogging();
        if( watch.getBoolean("watch", "PERFORMANCE.startup") )
        {
            ApplicationMaster.is_performance = true;
            MeteorManager.getInstance().startPerformance();
        }
    }
}
