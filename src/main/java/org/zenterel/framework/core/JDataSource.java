package org.zenterel.framework.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One pooled connection: RUNNING while a statement holds it, CLOSED when it has no open
 * connection, else waiting in the pool.
 */
public class JDataSource
{
    final JDataFactory pool;
    private final int poolId;
    Connection conn;
    String url = "";
    private volatile boolean running = false;
    private volatile boolean closed = true;
    private String creationTime = "";
    private volatile long lastTime = 0;
    private volatile String lastAccessTime = "";
    private volatile String runningClassMethodName = "";
    private volatile String runningQuery = "";
    private volatile String runningQueryParams = "";

    JDataSource(JDataFactory pool, int poolId)
    {
        this.pool = pool;
        this.poolId = poolId;
    }

    /** Opens the connection with the pool's current settings. */
    void open() throws SQLException
    {
        url = pool.url;
        conn = DriverManager.getConnection(pool.url, pool.user, pool.password);
        closed = false;
        creationTime = CoreUtils.getTime();
    }

    void close()
    {
        try
        {
            if( conn != null ) conn.close();
        }
        catch(SQLException e)
        {
            JLog.sys("JDCP close " + poolId + ": " + e);
        }
        conn = null;
        closed = true;
    }

    void setRunning(boolean running)
    {
        this.running = running;
        lastTime = System.currentTimeMillis();
        lastAccessTime = CoreUtils.getTime();
        if( !running ) setRunningQuery("", "", runningClassMethodName);
    }

    void setRunningQuery(String query, String params, String program)
    {
        runningQuery = query;
        runningQueryParams = params;
        runningClassMethodName = program;
    }

    public int getPoolId() { return poolId; }
    public boolean getIsRunning() { return running; }
    public boolean getIsClosed() { return closed; }
    public String getCreationTime() { return creationTime; }
    public long getLastTime() { return lastTime; }
    public String getLastAccessTime() { return lastAccessTime; }
    public String getRunningClassMethodName() { return runningClassMethodName; }
    public String getRunningQuery() { return runningQuery; }
    public String getRunningQueryParams() { return runningQueryParams; }

    /**
     * Aborts this connection at once, so that a statement running on it fails without waiting
     * for it; its DataBase hands the entry back to the pool, which opens a new connection for the
     * next user.
     */
    public void setForceRelease()
    {
        try
        {
            if( conn != null ) conn.abort(Runnable::run);
        }
        catch(SQLException e)
        {
            JLog.sys("JDCP abort " + poolId + ": " + e);
        }
        close();
    }
}
