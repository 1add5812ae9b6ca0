package org.zenterel.framework.core.hs;

import java.util.ArrayList;
import java.util.List;

import org.zenterel.framework.core.JConfig;

/**
 * Addresses that request tracking leaves out: the comma list TRACKING.hidden_url of the
 * settings, plus the live dashboard's poll. A reset sets hidden_url to null; it is built again
 * on its next use.
 */
public class TrackingMap
{
    public static volatile List<String> hidden_url;

    /** True for an address that starts with one of the hidden ones. */
    public static boolean isHidden(String url)
    {
        List<String> hidden = hidden_url;
        if( hidden == null )
        {
            hidden = new ArrayList<String>();
            hidden.add("/jstarkconsole/apm_data.do");
            for( String u : JConfig.getInstance().getString("TRACKING.hidden_url").split(",") ) if( !u.trim().isEmpty() ) hidden.add(u.trim());
            hidden_url = hidden;
        }
        for( String h : hidden ) if( url.startsWith(h) ) return true;
        return false;
    }
}
