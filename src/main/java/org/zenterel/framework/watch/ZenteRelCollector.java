package org.zenterel.framework.watch;

import org.zenterel.framework.core.JConfigEx;

/**
 * Reads the watch settings: where the APM tables live (WATCH.external, WATCH.ds_name,
 * WATCH.dbms).
 */
public class ZenteRelCollector
{
    public static boolean watch_external = JConfigEx.getInstance("watch").getBoolean("watch", "WATCH.external");
    public static String watch_ds_name = JConfigEx.getInstance("watch").getString("watch", "WATCH.ds_name");
    public static String watch_dbms = JConfigEx.getInstance("watch").getString("watch", "WATCH.dbms");
}
