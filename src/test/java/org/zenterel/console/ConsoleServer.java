/*
 * Runs the webapp in an embedded Jetty and gives tests a small HTTP client for it. Every request
 * helper calls start first, so a test class can send its first request without any setup of its
 * own. start binds loopback port 0, then reads back the port the connector was given, and url
 * builds every address from it. send opens a new HttpURLConnection for each request and does not
 * follow redirects. It reads the body from the error stream when the status is 400 or above. The
 * JVM-wide CookieManager installed at start carries the session cookie from one request to the
 * next.
 */
package org.zenterel.console;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp in an embedded Jetty on a free loopback port, started once for all tests, and a
 * browser-like client that keeps its cookies.
 */
public class ConsoleServer
{
    /**
     * Null until the first start; a non-null value marks the server as running, so it is started
     * only once.
     */
    private static Server server;
    /**
     * Zero until start reads the connector's real port.
     */
    private static int port;

    /**
     * Status code, body decoded as UTF-8, and the Location header, which is null when the response
     * has none.
     */
    public static class Page
    {
        public int status;
        public String body;
        public String location;
    }

    public static synchronized void start() throws Exception
    {
        // Because the method is synchronized, a second call returns here and every test class
        // shares the one server.
        if( server != null ) return;
        // Sets the default handler for every HttpURLConnection in the JVM, so cookies the server
        // sets are sent back on later requests.
        CookieHandler.setDefault(new CookieManager());
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext();
        webapp.setContextPath("/");
        // Resources are looked up in src/main/webapp first, then in the directory named by the
        // webassets property, which defaults to target/webassets.
        webapp.setBaseResource(new ResourceCollection(Resource.newResource("src/main/webapp"), Resource.newResource(System.getProperty("webassets", "target/webassets"))));
        // Loads classes parent-first, so the webapp uses the test classpath's classes and shares
        // the static instances the tests change, such as JConfig's map.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        // Port 0 lets the operating system pick a free port; the actual number is only known after
        // start.
        port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    public static String url(String path)
    {
        // Before start has run, port is still 0.
        return "http://127.0.0.1:" + port + path;
    }

    public static Page get(String path) throws Exception
    {
        return send("GET", path, null, null);
    }

    /** A form post sent from a console page, as the pages' own forms send it. */
    public static Page post(String path, String form) throws Exception
    {
        start();
        // The Referer is the console's index page, as if the form had been sent from within the
        // console.
        return send("POST", path, form, url("/jstarkconsole/are/index.do"));
    }

    public static Page send(String method, String path, String form, String referer) throws Exception
    {
        return send(method, path, form, referer, null);
    }

    public static Page send(String method, String path, String form, String referer, String agent) throws Exception
    {
        start();
        HttpURLConnection c = (HttpURLConnection)new URL(url(path)).openConnection();
        // A redirect is returned as it is, so tests can assert its 3xx status and Location.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if( referer != null ) c.setRequestProperty("Referer", referer);
        if( agent != null ) c.setRequestProperty("User-Agent", agent);
        if( form != null )
        {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The form is encoded in UTF-8, matching the charset declared in Content-Type.
            try( OutputStream out = c.getOutputStream() ) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        Page page = new Page();
        // This call sends the request; everything set on the connection must come before it.
        page.status = c.getResponseCode();
        page.location = c.getHeaderField("Location");
        // getInputStream throws for error statuses, so those are read from getErrorStream, which
        // can be null when there is no body.
        try( InputStream in = page.status < 400 ? c.getInputStream() : c.getErrorStream() )
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // A null stream leaves the body empty instead of failing.
            if( in != null ) in.transferTo(buf);
            page.body = buf.toString(StandardCharsets.UTF_8);
        }
        return page;
    }
}
