package org.zenterel.framework.core;

import org.zenterel.framework.watch.ZenteRelCollector;

/**
 * Plain SQL on the database the APM tables live in: the watch data source when it is external,
 * else the default one.
 */
public class WatchDataBase extends ZenteRelService
{
    public DList getDatabaseDList(String sql) throws Exception
    {
        DataBase db = ZenteRelCollector.watch_external ? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        db.query(sql);
        db.prepare();
        db.execute();
        return db.getDList();
    }
}
