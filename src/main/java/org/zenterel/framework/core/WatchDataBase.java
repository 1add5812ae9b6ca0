package org.zenterel.framework.core;

import org.zenterel.framework.watch.ZenteRelCollector;

/**
 * Statements on the database the APM tables live in: the watch data source when it is external,
 * else the default one.
 */
public class WatchDataBase extends ZenteRelService
{
    public DataBase getWatchDatabase()
    {
        return ZenteRelCollector.watch_external ? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
    }

    /** Runs plain SQL and returns its rows. */
    public DList getDatabaseDList(String sql) throws Exception
    {
        DataBase db = getWatchDatabase();
        db.query(sql);
        db.prepare();
        db.execute();
        return db.getDList();
    }

    /** Inserts one row, each value bound to its column: the watchers' writes, which count nothing. */
    public void insert(String table, String[] columns, String[] values) throws Exception
    {
        DataBase db = getWatchDatabase();
        db.quiet = true;
        db.query("insert into " + table + " (" + String.join(",", columns) + ") values (:" + String.join(",:", columns) + ")");
        db.prepare();
        for( int k = 0; k < columns.length; k++ ) db.set(columns[k], values[k]);
        db.execute();
    }
}
