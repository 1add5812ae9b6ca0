package org.zenterel.framework.core;

/**
 * Base of the services: each getDatabase gives a new statement on the pool of a data source.
 */
public class ZenteRelService
{
    /** A statement on the default data source (the DATABASE settings). */
    public DataBase getDatabase()
    {
        return new DataBase(null, CoreUtils.getDBMS());
    }

    /** A statement on the named data source (the DATASOURCE.name settings), of that DBMS. */
    public DataBase getDatabase(String dsName, String dbms)
    {
        return new DataBase(dsName, dbms);
    }
}
