package org.zenterel.framework.core;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One request as the actions read it: its parameters as text, values the action sets over them,
 * the framework's session values and the client's cookies.
 */
public class RequestObject
{
    /** The HTTP session attribute that holds the framework's session values. */
    static final String SESSION_KEY = "zenterel.session";

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final Map<String, String> values = new HashMap<String, String>();

    public RequestObject(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
        for( Map.Entry<String, String[]> e : request.getParameterMap().entrySet() )
        {
            if( e.getValue().length > 0 ) values.put(e.getKey(), e.getValue()[0]);
        }
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    /** The value, or "" when the request has none. */
    public String getString(String name)
    {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    public String getString(String name, String def)
    {
        return nullString(name) ? def : values.get(name);
    }

    public boolean nullString(String name)
    {
        String v = values.get(name);
        return v == null || v.isEmpty();
    }

    public boolean equals(String name, String value)
    {
        String v = values.get(name);
        return v != null && v.equals(value);
    }

    public void set(String name, Object value)
    {
        values.put(name, String.valueOf(value));
    }

    /** Sets the value only when the request has none or an empty one. */
    public void setDefault(String name, Object value)
    {
        if( nullString(name) ) set(name, value);
    }

    public int getInt(String name)
    {
        return CoreUtils.toInt(getString(name));
    }

    public long getLong(String name)
    {
        return CoreUtils.toLong(getString(name));
    }

    public boolean getBoolean(String name)
    {
        return "true".equalsIgnoreCase(getString(name));
    }

    /** A page number: 1 when absent or not a positive number. */
    public int getPage(String name)
    {
        int page = getInt(name);
        return page < 1 ? 1 : page;
    }

    public String getIp()
    {
        return request.getRemoteAddr();
    }

    public boolean isPost()
    {
        return "POST".equalsIgnoreCase(request.getMethod());
    }

    /** True when the request was sent from a page of this console on the same host. */
    public boolean isInsideRequest()
    {
        String referer = request.getHeader("Referer");
        if( referer == null ) return false;
        try
        {
            URI uri = new URI(referer);
            return uri.getRawAuthority() != null && uri.getRawAuthority().equalsIgnoreCase(request.getHeader("Host"))
                && uri.getRawPath() != null && uri.getRawPath().startsWith(request.getContextPath() + "/jstarkconsole/");
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /** The HTTP session when one exists, else null. */
    public HttpSession getHttpSession()
    {
        return request.getSession(false);
    }

    /** The framework's session values; null when this client has no session. */
    @SuppressWarnings("unchecked")
    public HashMap getSessionAll()
    {
        HttpSession session = request.getSession(false);
        return session == null ? null : (HashMap<String, String>)session.getAttribute(SESSION_KEY);
    }

    public Object getSession(String name)
    {
        HashMap map = getSessionAll();
        return map == null ? null : map.get(name);
    }

    @SuppressWarnings("unchecked")
    public void setSession(String name, String value)
    {
        HttpSession session = request.getSession(true);
        synchronized(session)
        {
            HashMap<String, String> map = (HashMap<String, String>)session.getAttribute(SESSION_KEY);
            if( map == null ) map = new HashMap<String, String>();
            map.put(name, value);
            session.setAttribute(SESSION_KEY, map);
        }
    }

    /** Writes a cookie; an empty value deletes it. */
    public void setCookie(String name, String value)
    {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("".equals(request.getContextPath()) ? "/" : request.getContextPath());
        if( value == null || value.isEmpty() ) cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    /** Deletes every cookie the request carries. */
    public void setCookieDelAll()
    {
        Cookie[] cookies = request.getCookies();
        if( cookies == null ) return;
        for( Cookie c : cookies ) setCookie(c.getName(), "");
    }
}
