package org.zenterel.framework.core;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zenterel.framework.core.hs.LogBean;
import org.zenterel.framework.core.hs.MeteorManager;
import org.zenterel.framework.core.hs.PerformanceAgent;
import org.zenterel.framework.core.hs.RealtimeLog;
import org.zenterel.framework.web.DispatcherServlet;

/**
 * One statement at a time on a pooled connection. query() appends SQL text; :name parameters
 * take the values given to set(), at execute(). A connection is taken at the first execute().
 * In a request, all statements of one DataBase run on that connection (one session), and it is
 * handed back when the request ends; off a request (the watchers) it is handed back when the
 * rows are read, or at once when there are none.
 */
public class DataBase
{
    /** Statements of this thread that keep their connection until the request ends. */
    private static final ThreadLocal<List<DataBase>> held = ThreadLocal.withInitial(ArrayList::new);

    private final String dsName;
    private final String dbms;
    private final StringBuilder sql = new StringBuilder();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private boolean paged = false;
    private int page = 1;
    private int pageRow = 0;
    private boolean errorLog = true;
    private boolean executed = false;
    /** Rows read from the statement's ResultSet. */
    private int fetched = 0;
    /** The watchers' own writes: they count nothing and raise no event. */
    boolean quiet = false;

    private JDataSource ds;
    private PreparedStatement stmt;
    private ResultSet rs;

    public DataBase(String dsName, String dbms)
    {
        this.dsName = dsName;
        this.dbms = dbms == null ? "" : dbms;
    }

    /** After execute(), the next query() or set() starts a new statement. */
    private void renew()
    {
        if( !executed ) return;
        close();
        sql.setLength(0);
        params.clear();
        paged = false;
        executed = false;
    }

    public void query(String text)
    {
        renew();
        sql.append(text);
    }

    public void set(String name, String value)
    {
        renew();
        params.put(name, value);
    }

    public void prepare()
    {
        paged = false;
    }

    /** The statement is read one page at a time: see setPage. */
    public void preparePage()
    {
        paged = true;
    }

    public void setPage(int page, int rows)
    {
        this.page = page < 1 ? 1 : page;
        this.pageRow = rows;
    }

    public int getPage()
    {
        return page;
    }

    public int getPageRow()
    {
        return pageRow;
    }

    /** With false, a failing statement leaves no ResultSet instead of throwing. */
    public void setErrorLog(boolean errorLog)
    {
        this.errorLog = errorLog;
    }

    public void execute() throws Exception
    {
        List<String> names = new ArrayList<String>();
        String text = sql.toString();
        String jdbc = toJdbc(text, names);
        if( paged ) jdbc = toPage(jdbc);
        String paramText = toParamText(names);
        executed = true;
        // A caller that built no statement (an unknown choice) gets no rows.
        if( text.trim().isEmpty() ) return;
        connect();
        String program = PerformanceAgent.getProgram();
        ds.setRunningQuery(text, paramText, program);
        if( !quiet ) PerformanceAgent.setDbExecute();
        MeteorManager.getInstance().setTrackingEvent("E", "S", "", text, paramText);
        long start = System.nanoTime();
        try
        {
            stmt = ds.conn.prepareStatement(jdbc);
            int k = 1;
            for( String name : names ) stmt.setString(k++, params.get(name));
            if( paged )
            {
                stmt.setInt(k++, (page - 1) * pageRow + 1);
                stmt.setInt(k, page * pageRow);
            }
            if( stmt.execute() ) rs = stmt.getResultSet();
            else
            {
                MeteorManager.getInstance().setTrackingEvent("E", "E", String.valueOf(stmt.getUpdateCount()), "", "");
                close();
            }
        }
        catch(SQLException e)
        {
            close();
            if( errorLog && !quiet )
            {
                LogBean bean = toEvent(RealtimeLog.SERVICE_ERROR, program, text, paramText, (System.nanoTime() - start) / 1000000);
                bean.apm_msg = e.toString();
                RealtimeLog.add(bean);
            }
            if( errorLog ) throw e;
        }
        finally
        {
            long elapsed = (System.nanoTime() - start) / 1000000;
            if( !quiet ) PerformanceAgent.setQueryTrace(program, text, paramText, elapsed);
            long slow = JConfig.getInstance().getLong("DATABASE.slow_time");
            if( !quiet && slow > 0 && elapsed > slow ) RealtimeLog.add(toEvent(RealtimeLog.SERVICE_TIME_WARNING, program, text, paramText, elapsed));
        }
    }

    /** A statement's event, with the program that ran it. */
    public static LogBean toEvent(String type, String program, String text, String paramText, long elapsed)
    {
        LogBean bean = DispatcherServlet.newEvent(type);
        bean.apm_program = program;
        bean.apm_query = text;
        bean.apm_query_params = paramText;
        bean.apm_elapsed = elapsed;
        return bean;
    }

    /** The rows as a DList with lower-case keys; the connection goes back to the pool. */
    public DList getDList() throws Exception
    {
        DList list = new DList();
        list.setPage(page, pageRow);
        if( rs == null ) return list;
        try
        {
            ResultSetMetaData meta = rs.getMetaData();
            while( rs.next() )
            {
                fetched++;
                DData row = new DData();
                for( int i = 1; i <= meta.getColumnCount(); i++ ) row.put(meta.getColumnLabel(i).toLowerCase(), rs.getString(i));
                list.add(row);
            }
        }
        finally
        {
            close();
        }
        return list;
    }

    /** The open ResultSet of the last execute(), or null; the caller reads it. */
    public ResultSet getResultSet()
    {
        if( rs != null ) hold();
        return rs;
    }

    /** Metadata of a connection of this data source, taken now. */
    public DatabaseMetaData getDatabaseMetaData() throws Exception
    {
        connect();
        hold();
        return ds.conn.getMetaData();
    }

    private void connect() throws SQLException
    {
        if( ds != null ) return;
        ds = JDataFactory.getPool(dsName).acquire();
        if( !quiet ) PerformanceAgent.setConnection(ds, true);
        MeteorManager.getInstance().setTrackingEvent("C", "S", dsName == null ? "default" : dsName, dbms, "");
    }

    private void hold()
    {
        if( !held.get().contains(this) ) held.get().add(this);
    }

    /** Closes the statement; the connection is handed back now off a request, else kept for the request. */
    private void close()
    {
        close(DispatcherServlet.current() == null);
    }

    private void close(boolean release)
    {
        try
        {
            if( rs != null ) rs.close();
            if( stmt != null ) stmt.close();
        }
        catch(SQLException e)
        {
            JLog.sys("DataBase close: " + e);
        }
        rs = null;
        stmt = null;
        if( ds == null ) return;
        if( !release ) hold();
        else
        {
            MeteorManager.getInstance().setTrackingEvent("C", "E", String.valueOf(fetched), "", "");
            fetched = 0;
            PerformanceAgent.setConnection(ds, false);
            ds.pool.release(ds);
            ds = null;
        }
    }

    /** Hands back what this thread's statements still hold; the dispatcher calls it when a request ends. */
    public static void closeAll()
    {
        for( DataBase db : held.get() ) db.close(true);
        held.get().clear();
    }

    /**
     * :name becomes ? and its name is listed. Quoted text and "::" casts are left alone, so
     * 'HH24:MI:SS' holds no parameter.
     */
    static String toJdbc(String text, List<String> names)
    {
        return replaceNames(text, name -> {
            names.add(name);
            return "?";
        });
    }

    /** Each :name outside quoted text and "::" casts, replaced by what the function gives for it. */
    static String replaceNames(String text, java.util.function.Function<String, String> replacement)
    {
        StringBuilder out = new StringBuilder();
        int n = text.length();
        for( int i = 0; i < n; i++ )
        {
            char c = text.charAt(i);
            if( c == '\'' || c == '"' )
            {
                int end = text.indexOf(c, i + 1);
                if( end < 0 ) end = n - 1;
                out.append(text, i, end + 1);
                i = end;
            }
            else if( c == ':' && i + 1 < n && text.charAt(i + 1) == ':' )
            {
                out.append("::");
                i++;
            }
            else if( c == ':' && i + 1 < n && Character.isJavaIdentifierStart(text.charAt(i + 1)) )
            {
                int end = i + 1;
                while( end < n && Character.isJavaIdentifierPart(text.charAt(end)) ) end++;
                out.append(replacement.apply(text.substring(i + 1, end)));
                i = end - 1;
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * One page of a statement, with the total, the descending and the ascending row number as
     * its first three columns. Rows are numbered by the statement's own zenterel_row where it
     * has one, by rownum on Oracle and CUBRID, else by its final order by.
     */
    String toPage(String text)
    {
        String num;
        if( text.toLowerCase().contains("zenterel_row") ) num = "t.zenterel_row";
        else if( "ORACLE".equals(dbms) || "CUBRID".equals(dbms) ) num = "rownum";
        else num = "row_number() over (" + getOrderBy(text) + ")";
        // The number is taken in a select of its own, apart from the window counts.
        return "select * from (select count(*) over () zenterel_count, count(*) over () - zenterel_asc + 1 zenterel_desc, p.* from (select "
             + num + " zenterel_asc, t.* from (" + text + ") t) p) zenterel_page where zenterel_asc between ? and ? order by zenterel_asc";
    }

    /** The statement's last top-level "order by" clause, or "". */
    static String getOrderBy(String text)
    {
        String lower = text.toLowerCase();
        int depth = 0;
        int found = -1;
        for( int i = 0; i < lower.length(); i++ )
        {
            char c = lower.charAt(i);
            if( c == '(' ) depth++;
            else if( c == ')' ) depth--;
            else if( depth == 0 && lower.startsWith("order by", i) ) found = i;
        }
        return found < 0 ? "" : text.substring(found);
    }

    /** The bound values, one "name=value" line each, as the bind pages read them. */
    private String toParamText(List<String> names)
    {
        StringBuilder sb = new StringBuilder();
        for( String name : new java.util.LinkedHashSet<String>(names) ) sb.append(name).append('=').append(params.get(name)).append('\n');
        return sb.toString();
    }
}
