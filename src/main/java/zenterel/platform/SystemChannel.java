package zenterel.platform;

import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.MeteorManager;
import org.zenterel.framework.core.hs.Txt;

/**
 * Base of every action. The dispatcher makes one instance per request, hands it the request,
 * then calls StartMethod, the @Link method when that returned true, and FinishMethod.
 */
public class SystemChannel
{
    /** The HTTP session attribute that holds the saved parameter sets. */
    private static final String PARAM_KEY = "zenterel.paramset";

    protected RequestObject ro;
    protected String jcontext;
    private String paramSet = "";

    /** Called by the dispatcher before StartMethod. */
    public void setChannel(RequestObject ro, String jcontext)
    {
        this.ro = ro;
        this.jcontext = jcontext;
    }

    public Boolean StartMethod() throws Exception
    {
        return true;
    }

    public void FinishMethod() throws Exception
    {
    }

    /** Writes the whole page as the response. */
    protected void toPrint(Txt txt) throws Exception
    {
        HttpServletResponse response = ro.getResponse();
        response.setContentType("text/html; charset=UTF-8");
        response.getWriter().write(txt.toString());
        MeteorManager.getInstance().setTrackingEvent("K", "T", getClass().getName() + "!toPrint", "", "");
    }

    /** Sends the browser on to a URL that already carries the context path. */
    protected void toMove(String url, Object params) throws Exception
    {
        MeteorManager.getInstance().setTrackingEvent("M", "S", url, "", "0");
        ro.getResponse().sendRedirect(url);
    }

    /** Names the parameter set that setParam saves and restores. */
    protected void setParamSet(String name)
    {
        paramSet = name;
    }

    /**
     * With j_param=set the request's values of these names are saved for this user. Otherwise a
     * name the request lacks gets its saved value back, so request values always win.
     */
    @SuppressWarnings("unchecked")
    protected void setParam(String[] names)
    {
        boolean save = ro.equals("j_param", "set");
        HttpSession session = ro.getRequest().getSession(save);
        if( session == null ) return;
        synchronized(session)
        {
            HashMap<String, String> saved = (HashMap<String, String>)session.getAttribute(PARAM_KEY);
            if( saved == null ) saved = new HashMap<String, String>();
            for( String name : names )
            {
                String key = paramSet + "." + name;
                if( save ) saved.put(key, ro.getString(name));
                else if( ro.nullString(name) && saved.containsKey(key) ) ro.set(name, saved.get(key));
            }
            if( save ) session.setAttribute(PARAM_KEY, saved);
        }
    }
}
