package org.zenterel.framework.core.hs;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One named settings set. A reset sets pmap to null; JConfigEx.getInstance loads it again.
 */
public class PropertiesBean
{
    public volatile ConcurrentHashMap<String, String> pmap;
    public String lastDate = "";
}
