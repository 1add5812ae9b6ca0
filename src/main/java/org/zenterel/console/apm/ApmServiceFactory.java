/*
 * Picks the APM service implementation that matches the current database type, so callers get
 * queries written for that database. When the collector watches an external source, its DBMS name
 * decides; otherwise the framework's own DBMS name does.
 */
package org.zenterel.console.apm;

import org.zenterel.console.apm.service.ApmServiceCubrid;
import org.zenterel.console.apm.service.ApmServiceMariadb;
import org.zenterel.console.apm.service.ApmServiceMssql;
import org.zenterel.console.apm.service.ApmServiceOracle;
import org.zenterel.console.apm.service.ApmServicePostgresql;
import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.watch.ZenteRelCollector;

public class ApmServiceFactory
{
    public static ApmService getInstance()
    {
        String dbms = "";
        
        if(!ZenteRelCollector.watch_external)
            dbms = CoreUtils.getDBMS();
        else
            dbms = ZenteRelCollector.watch_dbms;
        
        // Names are compared exactly and case-sensitively, and an unrecognised or null name
        // returns null, so callers must check the result before using it.
        if     ( "ORACLE".equals(dbms)     ) return ApmServiceOracle.getInstance();
        else if( "MSSQL".equals(dbms)      ) return ApmServiceMssql.getInstance();
        else if( "MARIADB".equals(dbms)    ) return ApmServiceMariadb.getInstance();
        else if( "CUBRID".equals(dbms)     ) return ApmServiceCubrid.getInstance();
        else if( "POSTGRESQL".equals(dbms) ) return ApmServicePostgresql.getInstance();
        else                                 return null;
    }
}
