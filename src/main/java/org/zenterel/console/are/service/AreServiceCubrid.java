/*
 * Backs the console query tool when the DBMS setting is CUBRID. It runs request SQL one page at a
 * time, builds an execution plan, lists tablespace usage and table sizes, and reports connection
 * metadata. Each method works through the DataBase that getDatabase returns: it appends query
 * text, calls prepare or preparePage, calls execute, then reads the result. The methods share no
 * fields.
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

public class AreServiceCubrid extends ZenteRelService implements AreService {

    public static AreService getInstance() {
        return (AreService) ServiceFactory.getInstance(AreServiceCubrid.class);
    }

    @Override
    public DData getExecuteQuery(RequestObject ro) throws Exception {
        int pagenum = ro.getInt("pagenum");

        DData rdata = new DData();
        DataBase db = getDatabase();
        db.setErrorLog(false);

        db.query(CoreUtils.reHtml(ro.getString("query")));
        // preparePage comes before setPage, which applies the j_page page and the pagenum value
        // before execute; list2 later reads that state back through getPage and getPageRow.
        db.preparePage();
        db.setPage(ro.getPage("j_page"), pagenum);

        db.execute();

        ResultSet rs = db.getResultSet();
        // A statement with no result set returns an empty DData with neither list1 nor list2, so
        // callers must test for those keys.
        if (rs == null) {
            return rdata;
        }
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = meta.getColumnCount();

        // Column names come from metadata, so list1 has its headers even when the page has no
        // rows.
        DList list1 = new DList();
        DData ddata = null;
        for (int i = 1; i <= columnCount; i++) {
            ddata = new DData();
            ddata.set("columnname", meta.getColumnName(i));
            list1.add(ddata);
        }

        DList list2 = new DList();
        // Each value is read as a string. A row (42, 'x', 'y', 'z') gets four position keys plus
        // zenterel_count 42, zenterel_desc x and zenterel_asc y.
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

        // Two statements run in order on one DataBase: the explain writes the plan, then the
        // dbms_xplan.display select reads it back as text lines.
        db.query("explain plan for " + CoreUtils.reHtml(ro.getString("query")));
        db.prepare();
        db.execute();

        db.query("select plan_table_output from table(dbms_xplan.display)");
        db.prepare();

        db.execute();

        DList output = db.getDList();
        while (output.next()) {
            String text = output.getString("plan_table_output");
            // Only lines containing a pipe are kept. Splitting "| 0 | SELECT |" gives "", " 0 ", "
            // SELECT ", because split drops the trailing empty string. So size is 3, and keys 0 to
            // 2 hold the cells, with cell 0 empty.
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

        DataBase db = getDatabase();
        db.setErrorLog(false);

        // The fragments form one statement. Byte sums are divided by 1024 twice to get megabytes.
        // The (+) join keeps tablespaces that have no free-space row, and nvl counts their free
        // space as 0. With total 200 and free 50, used_mb is 150 and used_rate is 75.
        db.query(" SELECT a.tablespace_name, ");
        db.query(" a.total total_mb, ");
        db.query(" a.total - nvl(b.free,0) used_mb, ");
        db.query(" nvl(b.free,0) free_mb, ");
        db.query(" round((a.total - nvl(b.free,0))*100/total,0) used_rate ");
        db.query(" from ");
        db.query(" (select tablespace_name, round((sum(bytes)/1024/1024),0) as total ");
        db.query(" from dba_data_files ");
        db.query(" group by tablespace_name) a ");
        db.query(" ,(select tablespace_name, round((sum(bytes)/1024/1024),0) as free ");
        db.query(" from dba_free_space         ");
        db.query(" group by tablespace_name) b  ");
        db.query(" where a.tablespace_name = b.tablespace_name(+)  ");
        db.query(" order by a.tablespace_name ");

        db.prepare();

        db.execute();

        return db.getDList();
    }

    @Override
    public DList getTables() throws Exception {
        DataBase db = getDatabase();

        // TABLE_SIZE multiplies NUM_ROWS by the summed DATA_LENGTH of the columns: 1000 rows with
        // lengths 10, 20 and 30 give COL_BYTE 60 and TABLE_SIZE 60000. Rows come out largest
        // first.
        db.query(" SELECT DT.TABLE_NAME,  ");
        db.query(" DT.NUM_ROWS,  ");
        db.query(" X.COL_BYTE, ");
        db.query(" DT.NUM_ROWS*X.COL_BYTE TABLE_SIZE ");
        db.query(" FROM USER_TABLES DT, ");
        db.query(" (SELECT T.TABLE_NAME, SUM(T.DATA_LENGTH) AS COL_BYTE ");
        db.query(" FROM USER_TAB_COLUMNS T ");
        db.query(" GROUP BY T.TABLE_NAME) X ");
        db.query(" WHERE DT.TABLE_NAME = X.TABLE_NAME ");
        db.query(" order by (DT.NUM_ROWS*X.COL_BYTE)  desc ");

        db.prepare();

        db.execute();

        return db.getDList();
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
