package org.zenterel.framework.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.core.hs.ApplicationMaster;

/**
 * The main settings: zenterel.properties on the class path, or the file named by the system
 * property zenterel.config. A reset sets configmap to null; the next getInstance loads it again.
 */
public class JConfig
{
    private static final JConfig instance = new JConfig();
    public volatile ConcurrentHashMap<String, String> configmap;
    private String lastDate = "";

    private long loadedModified;

    public static JConfig getInstance()
    {
        if( instance.configmap != null && zenterel.framework.ZenteRelBase.properties_auto_reload
            && new File(getConfigName()).lastModified() != instance.loadedModified ) instance.configmap = null;
        if( instance.configmap == null ) instance.load();
        return instance;
    }

    private synchronized void load()
    {
        if( configmap != null ) return;
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
        Properties p = read(getConfigName());
        for( String key : p.stringPropertyNames() ) map.put(key, p.getProperty(key).trim());
        maskSecrets(map.keySet());
        lastDate = CoreUtils.getTime();
        loadedModified = new File(getConfigName()).lastModified();
        configmap = map;
    }

    /** Secret values, of the settings and of the sets, are masked on the settings pages. */
    static void maskSecrets(Iterable<String> keys)
    {
        for( String key : keys )
        {
            if( key.toLowerCase().contains("password") ) ApplicationMaster.properties_encode.put(key, "X");
        }
    }

    /** The settings file: a file path, or a class path resource. */
    public static String getConfigName()
    {
        return System.getProperty("zenterel.config", "zenterel.properties");
    }

    /** Reads a settings file by path, or else from the class path; a missing one is empty. */
    static Properties read(String name)
    {
        Properties p = new Properties();
        try( InputStream in = new File(name).isFile() ? new FileInputStream(name) : JConfig.class.getClassLoader().getResourceAsStream(name) )
        {
            if( in != null ) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch(Exception e)
        {
            JLog.sys("settings " + name + " not read: " + e);
        }
        return p;
    }

    public String getLastDate()
    {
        getInstance();
        return lastDate;
    }

    public String getString(String key)
    {
        String v = getInstance().configmap.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key)
    {
        return "true".equalsIgnoreCase(getString(key));
    }

    public long getLong(String key)
    {
        return CoreUtils.toLong(getString(key));
    }
}
