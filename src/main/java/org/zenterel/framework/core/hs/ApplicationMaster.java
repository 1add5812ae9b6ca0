package org.zenterel.framework.core.hs;

import java.io.File;
import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.core.JConfig;

/**
 * Facts about this running instance, and the switches of its watchers.
 */
public class ApplicationMaster
{
    public static volatile boolean is_performance = false;
    public static volatile boolean is_tracking = false;
    public static volatile boolean is_logging = false;

    public static String version = "1.0.0";
    /** Web context path, "" at the root. Set when the dispatcher starts. */
    public static String jcontext = "";
    /** HTTP port, set from the first request; "" until then. */
    public static volatile String port = "";
    /** Session timeout in seconds. */
    public static int session_timeout = 1800;
    public static String hostname = getHostname();
    public static String uid = UUID.randomUUID().toString().substring(0, 8);
    public static volatile String revision = String.valueOf(System.currentTimeMillis());
    /** Settings keys whose values the settings pages mask ("X"). */
    public static ConcurrentHashMap<String, String> properties_encode = new ConcurrentHashMap<String, String>();

    public static String getHostname()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e)
        {
            return "localhost";
        }
    }

    /** This server's address, as written into apm_server and zenterel_apm_data.d1. */
    public static String getIp()
    {
        String ip = JConfig.getInstance().getString("SERVER.ip");
        if( !"".equals(ip) ) return ip;
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch(Exception e)
        {
            return "127.0.0.1";
        }
    }

    public static String getPid()
    {
        return String.valueOf(ProcessHandle.current().pid());
    }

    /** The framework home: the setting ZENTEREL.home, else the working directory. */
    public static String getZenteRelHome()
    {
        String home = JConfig.getInstance().getString("ZENTEREL.home");
        return "".equals(home) ? System.getProperty("user.dir") : home;
    }

    /** The settings file this instance runs with. */
    public static String getZenteRelName()
    {
        File f = new File(JConfig.getConfigName());
        return f.isFile() ? f.getAbsolutePath() : JConfig.getConfigName();
    }

    public static String getEnv()
    {
        String env = JConfig.getInstance().getString("ZENTEREL.env");
        return "".equals(env) ? "local" : env;
    }

    /** A new asset revision, so that the pages' asset addresses change. */
    public static void setRevision()
    {
        revision = String.valueOf(System.currentTimeMillis());
    }

}
