/*
 * Chooses the AreService implementation by comparing CoreUtils.getDBMS() with five fixed DBMS
 * names and returning that class's ServiceFactory instance.
 */
package org.zenterel.console.are;

import org.zenterel.console.are.service.AreServiceCubrid;
import org.zenterel.console.are.service.AreServiceMariadb;
import org.zenterel.console.are.service.AreServiceMssql;
import org.zenterel.console.are.service.AreServiceOracle;
import org.zenterel.console.are.service.AreServicePostgresql;
import org.zenterel.framework.core.CoreUtils;

public class AreServiceFactory {

    public static AreService getInstance() {

        if ("ORACLE".equals(CoreUtils.getDBMS())) {
            return AreServiceOracle.getInstance(); 
        } else if ("MSSQL".equals(CoreUtils.getDBMS())) {
            return AreServiceMssql.getInstance();
        } else if ("MARIADB".equals(CoreUtils.getDBMS())) {
            return AreServiceMariadb.getInstance();
        }  else if ("CUBRID".equals(CoreUtils.getDBMS())) {
            return AreServiceCubrid.getInstance();
        }  else if ("POSTGRESQL".equals(CoreUtils.getDBMS())) {
            return AreServicePostgresql.getInstance();
        }
                
        // Any other value, null included, gives null, so callers must check before use; the match
        // is case-sensitive, so "oracle" also ends here.
        return null;
    }
}
