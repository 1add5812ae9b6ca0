/*
 * Checks that Execute Query is refused on MariaDB, then points the shared configuration at an
 * in-memory H2 database in Oracle mode. It fills a 60-row table there and checks the second page
 * of results. Afterwards the test restores MariaDB and its credentials.
 */
package org.zenterel.console;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.zenterel.framework.core.JConfig;

/** Execute Query runs only on Oracle: H2 in its Oracle mode stands in for the server. */
public class OracleQueryTest
{
    @After
    public void backToMariadb() throws Exception
    {
        // Databases.use sets only the DBMS and URL, so the user and password are restored
        // separately.
        Databases.use("MARIADB");
        JConfig.getInstance().configmap.put("DATABASE.user", "zenterel");
        JConfig.getInstance().configmap.put("DATABASE.password", "zenterel");
    }

    @Test
    public void executeQueryPagesAnyStatementOnOracleOnly() throws Exception
    {
        Databases.use("MARIADB");
        assertTrue(ConsoleServer.post("/jstarkconsole/are/are_execute_query.do", "query=select+1+from+dual").body.contains("sorry, this function is not supported."));
        JConfig conf = JConfig.getInstance();
        conf.configmap.put("DATABASE.dbms", "ORACLE");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive when connections close, so the
        // table lasts from one statement to the next.
        conf.configmap.put("DATABASE.url", "jdbc:h2:mem:oracle;MODE=Oracle;DB_CLOSE_DELAY=-1");
        conf.configmap.put("DATABASE.user", "sa");
        conf.configmap.put("DATABASE.password", "");
        Databases.sql("create table fruit (name varchar(20))");
        // Zero-padded names make name order the same as numeric order: fruit01 to fruit60.
        for( int k = 1; k <= 60; k++ ) Databases.sql("insert into fruit values (:n)", "n", String.format("fruit%02d", k));
        // Asks for page 2 of the ordered query.
        String page = ConsoleServer.post("/jstarkconsole/are/are_execute_query.do", "j_page=2&query=select+name+from+fruit+order+by+name").body;
        assertTrue(page.contains("Success [60]"));
        // Page 2 holds fruit51 to fruit60, and fruit50 is absent, so pages hold 50 rows.
        assertTrue(page.contains("fruit51"));
        assertTrue(page.contains("fruit60"));
        assertTrue(!page.contains("fruit50<"));
        assertTrue(page.contains("fn_page(1)"));
        // NUM counts down across pages: the first row of page 2 of 60 is the tenth from the end.
        assertTrue(page.contains("<th>10</th>\n                <td>fruit51</td>"));
    }
}
