/*
 * Front controller of the framework. init builds the link table and starts the collector. service
 * then maps each request's path below the context to a "class.method" target, lets RequestShield
 * refuse it, starts the framework session and hands the request to dispatch. dispatch makes a new
 * SystemChannel action, runs its StartMethod, the @Link method and FinishMethod, and turns a
 * failure into an APPLICATION ERROR event and a 500. Every step is reported to MeteorManager
 * tracking, and the request sits in a thread-local so that current and newEvent can reach it from
 * deeper code.
 */
package org.zenterel.framework.web;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.LogBean;
import org.zenterel.framework.core.hs.MeteorManager;
import org.zenterel.framework.core.hs.PerformanceAgent;
import org.zenterel.framework.core.hs.RealtimeLog;
import org.zenterel.framework.core.hs.RequestShield;
import org.zenterel.framework.watch.ZenteRelCollector;
import org.zenterel.framework.watch.ZenteRelCollectorAnnotations;
import org.zenterel.framework.web.annotation.AnnotationsManager;

import zenterel.platform.SystemChannel;

/**
 * Takes every *.do request to the @Link method that names its path.
 */
public class DispatcherServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    /** The request this thread serves. */
    private static final ThreadLocal<RequestObject> current = new ThreadLocal<RequestObject>();

    /**
     * Runs once. The context path is stored before the scan, and a failed scan makes the servlet
     * fail to start rather than serve with an empty link table.
     */
    public void init() throws ServletException
    {
        ApplicationMaster.jcontext = getServletContext().getContextPath();
        try
        {
            ZenteRelCollectorAnnotations.scanAnnotations();
        }
        catch(Exception e)
        {
            throw new ServletException(e);
        }
        ZenteRelCollector.startup();
        JLog.sys("[" + ApplicationMaster.hostname + ":" + ApplicationMaster.uid + "] " + AnnotationsManager.annotationsLink.size() + " links ready");
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException
    {
        // Parameters are read as UTF-8, before anything reads them.
        request.setCharacterEncoding("UTF-8");
        // These are shared static values, so each request overwrites them with its own port and,
        // when it already has a session, with that session's timeout.
        ApplicationMaster.port = String.valueOf(request.getLocalPort());
        HttpSession session = request.getSession(false);
        if( session != null ) ApplicationMaster.session_timeout = session.getMaxInactiveInterval();

        // The link table's key is the URI minus the context path, so under context "/app" the URI
        // "/app/x/a.do" looks up "/x/a.do".
        String path = request.getRequestURI().substring(request.getContextPath().length());
        RequestObject ro = new RequestObject(request, response);
        String target = AnnotationsManager.annotationsLink.get(path);
        MeteorManager tracker = MeteorManager.getInstance();
        current.set(ro);
        // A tracked request's worker thread is named "key<<client ip" while it runs.
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        // An unknown path is tracked under the path itself. A null key means the request is not
        // tracked, and the thread keeps its name.
        String key = tracker.setTrackingStart(ro, path, target != null, target != null ? target : path);
        if( key != null ) thread.setName(key + "<<" + ro.getIp());
        long start = System.currentTimeMillis();
        try
        {
            // A request the shield refuses gets no page.
            String refused = RequestShield.check(ro);
            // The return still runs the finally block, so a refused request is recorded with
            // status 403 and an empty body.
            if( refused != null )
            {
                if( key != null ) thread.setName(key + "<<" + ro.getIp() + ">>" + refused);
                tracker.setTrackingEvent("T", refused, path, request.getHeader("User-Agent"), ro.getIp());
                tracker.setTrackingFlag("blocked");
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            ZenteRelSecurity.setZenterelSession(ro);
            dispatch(ro, path, target);
        }
        finally
        {
            // Runs on every exit, whether the request was refused, failed or served. It restores
            // the thread name and clears the thread-local, so a pooled thread carries nothing into
            // its next request.
            DataBase.closeAll();
            String route = target != null ? "S" : "Q";
            HttpSession ended = request.getSession(false);
            // Route S marks a path found in the link table and Q one that was not; a 404 is
            // reported apart from every other status.
            if( response.getStatus() == HttpServletResponse.SC_NOT_FOUND ) tracker.setTrackingEvent(route, "E", "404", "", "");
            else tracker.setTrackingEvent(route, "E", "", ended == null ? "" : ended.getId(), "status " + response.getStatus());
            tracker.setTrackingEnd();
            thread.setName(threadName);
            current.remove();
            // Requests for the APM data page are left out of the request timings.
            if( !MeteorManager.APM_DATA.equals(path) ) PerformanceAgent.setHttpRequest(System.currentTimeMillis() - start);
        }
    }

    /** Runs the @Link method that target names ("pkg.Class.method"); none answers 404. */
    private void dispatch(RequestObject ro, String path, String target) throws java.io.IOException
    {
        HttpServletResponse response = ro.getResponse();
        MeteorManager tracker = MeteorManager.getInstance();
        // The APM data path is answered before the link lookup, so it needs no @Link entry.
        if( MeteorManager.APM_DATA.equals(path) )
        {
            try
            {
                tracker.toApmData(ro);
            }
            catch(Exception e)
            {
                throw new java.io.IOException(e);
            }
            return;
        }
        if( target == null )
        {
            tracker.setTrackingFlag("page404");
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The last dot splits the target, so "org.zenterel.console.are.AreAction.doAreGC" gives
        // class "org.zenterel.console.are.AreAction" and method "doAreGC". The method must be
        // public and take no arguments.
        int dot = target.lastIndexOf('.');
        try
        {
            Class<?> cls = Class.forName(target.substring(0, dot), true, getClass().getClassLoader());
            Method method = cls.getMethod(target.substring(dot + 1));
            // A fresh instance is made for each request. A class without an accessible no-argument
            // constructor, or one that does not extend SystemChannel, fails here and ends as a 500
            // below.
            SystemChannel action = (SystemChannel)cls.getDeclaredConstructor().newInstance();
            action.setChannel(ro, ApplicationMaster.jcontext);
            long start = System.currentTimeMillis();
            String name = cls.getName() + "!";
            try
            {
                Boolean go = action.StartMethod();
                tracker.setTrackingEvent("K", "T", name + "StartMethod", "", String.valueOf(go));
                // Only a true result from StartMethod runs the action. False or null skips it, and
                // FinishMethod still runs.
                if( Boolean.TRUE.equals(go) )
                {
                    tracker.setTrackingEvent("K", "T", name + method.getName(), "", "");
                    method.invoke(action);
                }
            }
            finally
            {
                action.FinishMethod();
                tracker.setTrackingEvent("K", "T", name + "FinishMethod", "", "");
            }
            // The elapsed time covers StartMethod, the action and FinishMethod together.
            long elapsed = System.currentTimeMillis() - start;
            long slow = JConfig.getInstance().getLong("ACTION.slow_time");
            // ACTION.slow_time at zero or below turns the warning off. With a value of 3000, a
            // 3500 ms run logs ACTION_TIME_WARNING and a tracking event.
            if( slow > 0 && elapsed > slow )
            {
                LogBean bean = newEvent(RealtimeLog.ACTION_TIME_WARNING);
                bean.apm_url = path;
                bean.apm_program = target.substring(0, dot);
                bean.apm_domethod = target.substring(dot + 1);
                bean.apm_elapsed = elapsed;
                RealtimeLog.add(bean);
                tracker.setTrackingEvent("A", "T", String.valueOf(elapsed), "", "");
            }
        }
        catch(Throwable e)
        {
            // Reflection wraps whatever the action threw in InvocationTargetException. Unwrapping
            // it makes the event name the action's own exception and the frame that threw it.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LogBean error = toError(path, target, cause);
            RealtimeLog.add(error);
            tracker.setTrackingEvent("X", "T", error.apm_msg, error.apm_class + " " + error.apm_file, target);
            JLog.sys("APPLICATION ERROR " + path + " " + cause);
            // Once the response is committed its status can no longer change, so the error is only
            // logged.
            if( !response.isCommitted() ) response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /** The request this thread serves, or null off a request thread. */
    public static RequestObject current()
    {
        return current.get();
    }

    /** An event of this moment, with the server, and the client and session of this thread's request. */
    public static LogBean newEvent(String type)
    {
        LogBean bean = new LogBean();
        bean.apm_type = type;
        bean.apm_time = CoreUtils.getTime();
        bean.apm_server = ApplicationMaster.getIp();
        bean.apm_query_key = MeteorManager.getInstance().getTrackingKey();
        // Off a request thread the event carries no client IP or session map. A request without
        // session values records "{}".
        RequestObject ro = current.get();
        if( ro != null )
        {
            bean.apm_use_ip = ro.getIp();
            Object map = ro.getSessionAll();
            bean.apm_map = map == null ? "{}" : map.toString();
        }
        return bean;
    }

    /** An exception thrown by an action, as an APPLICATION ERROR event. */
    static LogBean toError(String path, String target, Throwable cause)
    {
        LogBean bean = newEvent(RealtimeLog.APPLICATION_ERROR);
        bean.apm_url = path;
        bean.apm_program = target.substring(0, target.lastIndexOf('.'));
        bean.apm_domethod = target.substring(target.lastIndexOf('.') + 1);
        bean.apm_msg = String.valueOf(cause);
        StackTraceElement[] stack = cause.getStackTrace();
        // The top frame gives the class and "File.java:line" of the throw. A trace without frames
        // leaves both unset.
        if( stack.length > 0 )
        {
            bean.apm_class = stack[0].getClassName();
            bean.apm_file = stack[0].getFileName() + ":" + stack[0].getLineNumber();
        }
        StringWriter sw = new StringWriter();
        cause.printStackTrace(new PrintWriter(sw));
        bean.apm_content = sw.toString();
        return bean;
    }
}
