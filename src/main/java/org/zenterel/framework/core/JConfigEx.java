package org.zenterel.framework.core;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.core.hs.PropertiesBean;

/**
 * Named settings sets. Each PROPERTIES.name entry of the main settings names the file of the set
 * "name", read beside the main settings file or from the class path.
 */
public class JConfigEx
{
    public static ConcurrentHashMap<String, PropertiesBean> properties_map = new ConcurrentHashMap<String, PropertiesBean>();
    private static final JConfigEx instance = new JConfigEx();

    public static JConfigEx getInstance(String name)
    {
        load(name);
        return instance;
    }

    private static synchronized PropertiesBean load(String name)
    {
        PropertiesBean bean = properties_map.get(name);
        if( bean != null && bean.pmap != null ) return bean;
        String file = JConfig.getInstance().getString("PROPERTIES." + name);
        if( "".equals(file) ) return bean;
        File main = new File(JConfig.getConfigName());
        // A set missing beside the settings file is read by its own name from the class path.
        File beside = new File(main.getAbsoluteFile().getParentFile(), file);
        if( main.isFile() && !new File(file).isAbsolute() && beside.isFile() ) file = beside.getPath();
        Properties p = JConfig.read(file);
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
        for( String key : p.stringPropertyNames() ) map.put(key, p.getProperty(key).trim());
        JConfig.maskSecrets(map.keySet());
        if( bean == null ) bean = new PropertiesBean();
        bean.lastDate = CoreUtils.getTime();
        bean.pmap = map;
        properties_map.put(name, bean);
        return bean;
    }

    public String getString(String name, String key)
    {
        PropertiesBean bean = load(name);
        String v = bean == null ? null : bean.pmap.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String name, String key)
    {
        return "true".equalsIgnoreCase(getString(name, key));
    }

    public long getLong(String name, String key)
    {
        return CoreUtils.toLong(getString(name, key));
    }

    public String getLastDate(String name)
    {
        PropertiesBean bean = load(name);
        return bean == null ? "" : bean.lastDate;
    }
}
