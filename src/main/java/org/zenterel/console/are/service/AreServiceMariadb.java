/*
 * Backs the console query tool when the DBMS setting is MARIADB. It runs request SQL one page at a
 * time, builds an execution plan from explain output, and reports connection metadata.
 * getTableSpace and getTables return a new empty DList and run no query. Each method uses its own
 * DataBase from getDatabase, and the class holds no fields.
 */
package org.zenterel.console.are.service;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.zenterel.console.are.AreService;
import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.ZenteRelService;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.ServiceFactory;

public class AreServiceMariadb extends ZenteRelService implements AreService {

    public static AreService getInstance() {
        return (AreService) ServiceFactory.getInstance(AreServiceMariadb.class);
    }

    @Override
    public DData getExecuteQuery(RequestObject ro) throws Exception {
        int pagenum = ro.getInt("pagenum");

        DData rdata = new DData();
        DataBase db = getDatabase();
        db.setErrorLog(false);

        db.query(CoreUtils.reHtml(ro.getString("query")));
        // setPage must follow preparePage and precede execute; the page state it sets is copied
        // onto list2 through getPage and getPageRow.
        db.preparePage();
        db.setPage(ro.getPage("j_page"), pagenum);

        db.execute();

        ResultSet rs = db.getResultSet();
        // With no result set, the caller gets an empty DData lacking list1 and list2.
        if (rs == null) {
            return rdata;
        }
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = meta.getColumnCount();

        DList list1 = new DList();
        DData ddata = null;
        for (int i = 1; i <= columnCount; i++) {
            ddata = new DData();
            ddata.set("columnname", meta.getColumnName(i));
            list1.add(ddata);
        }

        DList list2 = new DList();
        // A row (7, 'a', 'b') is stored as three position keys plus zenterel_count 7,
        // zenterel_desc a and zenterel_asc b; every value is read as a string.
        while (rs.next()) {
            ddata = new DData();
            for (int i = 1; i <= columnCount; i++) {
                // the first three columns are also stored under fixed keys
                if (i == 1) {
                    ddata.put("zenterel_count", rs.getString(i));
                } else if (i == 2) {
                    ddata.put("zenterel_desc", rs.getString(i));
                } else if (i == 3) {
                    ddata.put("zenterel_asc", rs.getString(i));
                }
                ddata.put(CoreUtils.toString(i), rs.getString(i));
            }
            list2.add(ddata);
        }
        list2.setPage(db.getPage(), db.getPageRow());

        rdata.set("list1", list1);
        rdata.set("list2", list2);

        return rdata;
    }

    @Override
    public DList getExplainPlan(RequestObject ro) throws Exception {

        DataBase db = getDatabase();
        DList rlist = new DList();
        db.setErrorLog(false);

        // The explain statement must run before the display select, which reads back the plan that
        // the explain produced.
        db.query("explain plan for " + CoreUtils.reHtml(ro.getString("query")));
        db.prepare();
        db.execute();

        db.query("select plan_table_output from table(dbms_xplan.display)");
        db.prepare();

        db.execute();

        DList output = db.getDList();
        while (output.next()) {
            String text = output.getString("plan_table_output");
            // Lines without a pipe are dropped. "| 1 | SORT |" splits to "", " 1 ", " SORT ",
            // because the trailing empty string is removed, so size is 3.
            if (text.indexOf("|") > -1) {
                DData rdata = new DData();
                String[] texts = text.split("[|]");
                rdata.set("size", texts.length);
                int j = texts.length;
                for (int i = 0; i < j; i++) {
                    rdata.set(i + "", texts[i]);
                }
                rlist.add(rdata);
            }
        }

        return rlist;
    }

    @Override
    public DList getTableSpace() throws Exception {
        return new DList();
    }

    @Override
    public DList getTables() throws Exception {
        return new DList();
    }

    @Override
    public DData getDatabaseMeta() throws Exception {
        DataBase db = getDatabase();
        DatabaseMetaData meta = db.getDatabaseMetaData();
        DData metainfo = new DData();
        metainfo.set("URL", meta.getURL());
        metainfo.set("USERNAME", meta.getUserName());
        metainfo.set("DATABASEPRODUCTNAME", meta.getDatabaseProductName());
        metainfo.set("DATABASEPRODUCTVERSION", meta.getDatabaseProductVersion());
        metainfo.set("DRIVERNAME", meta.getDriverName());
        metainfo.set("DRIVERVERSION", meta.getDriverVersion());

        return metainfo;
    }

}
