package zenterel.framework;

import org.zenterel.framework.core.JConfig;

/**
 * Switches of the framework as a whole.
 */
public class ZenteRelBase
{
    /** With ZENTEREL.properties_auto_reload=true, a changed settings file is read again. */
    public static boolean properties_auto_reload = JConfig.getInstance().getBoolean("ZENTEREL.properties_auto_reload");
}
