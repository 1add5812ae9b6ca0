/*
 * check(ro) loads the settings on first use, then refuses a request for its IP in two steps before
 * looking at its agent. First, while the good-IP check is on, an IP found in neither the
 * page-added good_ip nor the settings good_ip_map is refused. Second, while the bad-IP check is
 * on, an IP found in bad_ip or bad_ip_map is refused. Only after both does it match the lowercased
 * User-Agent against bad_agent. The switches are volatile and bad_agent is read and changed only
 * under its own lock.
 */
package org.zenterel.framework.core.hs;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.RequestObject;

/**
 * Refuses requests by client IP and User-Agent. The settings give the switches
 * (SHIELD.good_ip_check, SHIELD.bad_ip_check, SHIELD.bad_agent_check) and comma lists
 * (SHIELD.good_ip and SHIELD.bad_ip into good_ip_map and bad_ip_map, SHIELD.bad_agent into
 * bad_agent); the shield page switches them and adds to good_ip, bad_ip and bad_agent.
 * An IP pattern is a.b.c.d, a.b.c.* or a.b.c.1-100.
 */
public class RequestShield
{
    public static volatile boolean rsinit = false;
    public static volatile boolean goodipcheck = false;
    public static volatile boolean badipcheck = false;
    public static volatile boolean badagentcheck = false;
    public static final ConcurrentHashMap<String, String> good_ip = new ConcurrentHashMap<String, String>();
    public static final ConcurrentHashMap<String, String> bad_ip = new ConcurrentHashMap<String, String>();
    public static final ConcurrentHashMap<String, String> good_ip_map = new ConcurrentHashMap<String, String>();
    public static final ConcurrentHashMap<String, String> bad_ip_map = new ConcurrentHashMap<String, String>();
    public static final ArrayList<String> bad_agent = new ArrayList<String>();

    /** Loads the lists and switches from the settings, unless that was done already. */
    public static synchronized void init()
    {
        // rsinit is set only at the end, so a check that sees false calls this synchronized
        // method, and a caller that waited returns here without loading again.
        if( rsinit ) return;
        JConfig conf = JConfig.getInstance();
        goodipcheck = conf.getBoolean("SHIELD.good_ip_check");
        badipcheck = conf.getBoolean("SHIELD.bad_ip_check");
        badagentcheck = conf.getBoolean("SHIELD.bad_agent_check");
        // Entries added from the shield page are dropped whenever init runs past its guard; only
        // the settings lists are rebuilt.
        good_ip.clear();
        bad_ip.clear();
        fill(good_ip_map, conf.getString("SHIELD.good_ip"));
        fill(bad_ip_map, conf.getString("SHIELD.bad_ip"));
        synchronized(bad_agent)
        {
            bad_agent.clear();
            // Entries are trimmed and lowercased because check lowercases the header before its
            // contains test.
            for( String a : conf.getString("SHIELD.bad_agent").split(",") ) if( !a.trim().isEmpty() ) bad_agent.add(a.trim().toLowerCase());
        }
        rsinit = true;
    }

    private static void fill(ConcurrentHashMap<String, String> map, String list)
    {
        map.clear();
        for( String ip : list.split(",") ) if( !ip.trim().isEmpty() ) map.put(ip.trim(), "");
    }

    /** Turning the good-IP check on keeps the client that does it allowed. */
    public static void setGoodIpCheck(boolean on, String clientIp)
    {
        // The caller's own IP is added before the switch flips, so turning the check on does not
        // refuse the client that turned it on.
        if( on ) good_ip.put(clientIp, "");
        goodipcheck = on;
    }

    public static void setBadIpCheck(boolean on) { badipcheck = on; }
    public static void setBadAgentCheck(boolean on) { badagentcheck = on; }
    public static void setGoodIpAdd(String ip) { good_ip.put(ip, ""); }
    public static void setGoodIpDelete(String ip) { good_ip.remove(ip); }
    public static void setBadIpAdd(String ip) { bad_ip.put(ip, ""); }
    public static void setBadIpDelete(String ip) { bad_ip.remove(ip); }

    public static void setBadAgentAdd(String agent)
    {
        synchronized(bad_agent) { if( !bad_agent.contains(agent) ) bad_agent.add(agent); }
    }

    public static void setBadAgentDelete(String agent)
    {
        synchronized(bad_agent) { bad_agent.remove(agent); }
    }

    /** Why the request is refused: "I" for its IP, "A" for its agent; null when it passes. */
    public static String check(RequestObject ro)
    {
        if( !rsinit ) init();
        String ip = ro.getIp();
        // The good-IP check comes first: while it is on, any address outside both good lists is
        // refused here, before the bad-IP lists are consulted.
        if( goodipcheck && !matches(good_ip, ip) && !matches(good_ip_map, ip) ) return "I";
        if( badipcheck && (matches(bad_ip, ip) || matches(bad_ip_map, ip)) ) return "I";
        String agent = ro.getRequest().getHeader("User-Agent");
        if( badagentcheck && agent != null )
        {
            agent = agent.toLowerCase();
            // Matching is by substring: "bot" refuses "Googlebot/2.1", which lowercases to
            // "googlebot/2.1". A request with no User-Agent header skips this step and passes.
            synchronized(bad_agent) { for( String a : bad_agent ) if( agent.contains(a) ) return "A"; }
        }
        return null;
    }

    private static boolean matches(ConcurrentHashMap<String, String> patterns, String ip)
    {
        for( String p : patterns.keySet() ) if( matches(p, ip) ) return true;
        return false;
    }

    static boolean matches(String pattern, String ip)
    {
        String[] p = pattern.split("\\.");
        String[] a = ip.split("\\.");
        // Anything that is not four dot-separated parts, such as "::1", is compared as an exact
        // string.
        if( p.length != 4 || a.length != 4 ) return pattern.equals(ip);
        for( int k = 0; k < 4; k++ )
        {
            if( "*".equals(p[k]) || p[k].equals(a[k]) ) continue;
            int dash = p[k].indexOf('-');
            if( dash < 0 ) return false;
            try
            {
                int v = Integer.parseInt(a[k]);
                if( v < Integer.parseInt(p[k].substring(0, dash)) || v > Integer.parseInt(p[k].substring(dash + 1)) ) return false;
            }
            catch(NumberFormatException e)
            {
                // A non-numeric address part or range bound counts as no match, not an error.
                return false;
            }
        }
        return true;
    }
}
