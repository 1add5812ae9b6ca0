/*
 * Serves the console's monitoring screens from recorded monitoring events, using four short type
 * codes: AT, DT, EE and DE map to ACTION TIME WARNING, SERVICE TIME WARNING, APPLICATION ERROR and
 * SERVICE ERROR. Each method picks a DataBase, builds SQL text piece by piece with query(), calls
 * prepare() or preparePage(), binds named parameters from the request, then executes it. The two
 * count methods fold their rows into a DData keyed by type code, and the other methods return the
 * DList as it is. The list methods page their rows with setPage, and the two key lookups read at
 * most 100 rows.
 */
package org.zenterel.console.apm.service;

import org.zenterel.console.apm.ApmService;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.ZenteRelService;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.ServiceFactory;
import org.zenterel.framework.core.ValidCheck;
import org.zenterel.framework.watch.ZenteRelCollector;

/**
 * Reads the zenterel_apm table for the console. Every query is limited to one server (request field
 * j_tab) and, except the detail lookups, to an inclusive day range sdt..edt. Both dates must be
 * 'YYYY-MM-DD' text, because they are compared as strings with to_char(apm_time,'YYYY-MM-DD').
 */
public class ApmServicePostgresql extends ZenteRelService implements ApmService
{
    /**
     * Gets the service from ServiceFactory, keyed by this class, so callers depend only on the
     * ApmService interface.
     */
    public static ApmService getInstance()
    {
        return (ApmService)ServiceFactory.getInstance(ApmServicePostgresql.class);
    }
    
    @Override
    public DData getMonitorCount(RequestObject ro) throws Exception
    {
        // When the collector is set to watch an external store, reads go to the data source and
        // DBMS it names; otherwise they use the service's default database. Every method here
        // makes the same choice, so one request's reads all hit the same store.
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        // Each of the four union branches is a count(*) with no group by, so each returns exactly
        // one row even when no events match. The result therefore always carries a row for every
        // type code, with a count of zero where nothing matched.
        db.query(" select 'AT' dtype, count(*) dcnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
        db.query(" union all ");
        db.query(" select 'DT' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
        db.query(" union all ");
        db.query(" select 'EE' dtype, count(*) dcnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
        db.query(" union all ");
        db.query(" select 'DE' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
        // All four branches use the same :sdt, :edt and :apm_server names, so one binding of each
        // serves the whole union.
        db.prepare();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.execute();
        DList list = db.getDList();
        DData data = new DData();
        // Folds the four rows into one DData, with the count read as a string. For example, three
        // action warnings and one application error give AT=3, DT=0, EE=1, DE=0.
        while(list.next()) { data.set(list.getString("dtype"), list.getString("dcnt")); }
        return data;
    }

    @Override
    public DList getGraphList(RequestObject ro) throws Exception {
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        if("1".equals(ro.getString("step"))) {
            // Rows from the day grid with no matching event have a null cnt after the right join,
            // and the case expression turns them into 0. Only real events add 1. For example, with
            // three days and two events on sdt+1, the result is sdt+2:0, sdt+1:2, sdt:0, newest
            // day first.
            db.query(" select dt,sum(case when t1.cnt = 1 then 1 else 0 end) cnt from ");
            db.query(" ( ");
            db.query(" select * from ");
            // Event times are cut down to 'YYYY-MM-DD' text so they compare equal to the grid's dt
            // strings in the join.
            db.query(" (select 1 cnt,to_char(apm_time,'YYYY-MM-DD') apm_time from zenterel_apm where to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a right join ");
            // zenterel_copy supplies the numbers tnum. A range of three days keeps tnum 1..3, giving
            // sdt, sdt+1 and sdt+2. Days with no events still appear.
            db.query(" (select to_char(to_date(:sdt,'YYYY-MM-DD')+tnum-1,'YYYY-MM-DD') dt from zenterel_copy where tnum<=to_date(:edt,'YYYY-MM-DD')-to_date(:sdt,'YYYY-MM-DD')+1) b ");
            db.query("  on (a.apm_time=b.dt) ");
            db.query(" ) t1 ");
            db.query(" group by dt order by dt desc ");
        }else if("2".equals(ro.getString("step"))) {
            db.query("select * from (");
            // The grid's dt looks like 'YYYY-MM-DD HH24'. Characters 1-10 give the date and
            // characters 12-13 give the two-digit hour, which is returned as tm.
            db.query("select substr(c.dt,1,10) dt ,substr(dt,12,2) tm,sum(case when c.cnt = 1 then 1 else 0 end) cnt from ");
            db.query("( ");
            db.query("select * from ");
            // Events are filtered by the whole sdt..edt range but truncated to the hour. They are
            // joined only against the hour grid built from sdt, so only events falling on sdt's
            // own hours are counted.
            db.query("(select 1 cnt,to_char(apm_time,'YYYY-MM-DD HH24') apm_time from zenterel_apm where  to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server ");
            db.query(") a right join  ");
            db.query("(");
            // Each tnum from 1 to 24 adds (tnum-1)*60 minutes to midnight of sdt. tnum=1 gives
            // 'sdt 00' and tnum=14 gives 'sdt 13', with tm taken from the same text.
            db.query("  select to_char(to_date(:sdt,'YYYY-MM-DD')+interval '1' minute * FLOOR((tnum-1) * 60),'YYYY-MM-DD HH24') dt, substr(to_char(to_date(:sdt,'YYYY-MM-DD')+interval '1' minute * FLOOR((tnum-1) * 60),'YYYY-MM-DD HH24'),12,2) tm  from zenterel_copy where tnum<=24 ");
            db.query(") b ");
            db.query("on (a.apm_time=b.dt) ");
            db.query(") c ");
            // Grouping on the hour bucket gives one count per hour. The outer query orders by tm,
            // from 00 up to 23.
            db.query(" group by c.dt) d order by d.tm asc");
        }

        // Turns the request's short code into the stored type text. If the code is not one of the
        // four, apm_type is never set.
        if(ro.equals("apm_type", "AT")) db.set("apm_type", "ACTION TIME WARNING");
        else if(ro.equals("apm_type", "DT")) db.set("apm_type", "SERVICE TIME WARNING");
        else if(ro.equals("apm_type", "EE")) db.set("apm_type", "APPLICATION ERROR");
        else if(ro.equals("apm_type", "DE")) db.set("apm_type", "SERVICE ERROR");
        db.prepare();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.execute();
        return db.getDList();
    }


    @Override
    public DList getDetailList(RequestObject ro) throws Exception
    {
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        // The sort column and direction are pasted into the window clause as text. The column must
        // therefore be one of the listed names, and the direction must be empty, asc or desc. If
        // jskvar_sort is present but fails either check, sort stays empty and row_number() over ()
        // gets no ordering.
        String sort = "";
        if(ro.nullString("jskvar_sort") == false){
            if(ValidCheck.isRange(new String[]{ "apm_server", "apm_time", "apm_url", "apm_program", "apm_domethod", "apm_elapsed", "apm_use_ip", "apm_query_params", "apm_query", "apm_query_key", "apm_query_name", "apm_msg", "apm_class", "apm_file", "apm_content" }, ro.getString("jskvar_sort")) && ValidCheck.isRange(new String[]{ "", "asc", "desc" }, ro.getString("jskvar_sort_type"))){
                sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
            }
        }
        String add_query = "";
        // This is an optional hour filter in 'HH24' form, such as "13". It matches the tm values
        // that step 2 of getGraphList returns, so a user can drill from an hour bar down to its
        // events.
        if(ro.nullString("tm") == false) {
            add_query = " and to_char(apm_time,'HH24')=:tm ";
            db.set("tm",ro.getString("tm"));
        }
        // Each type reads its own set of columns: URL and method for AT, query details for DT,
        // class, file and content for EE, and message plus query for DE. With no sort requested,
        // rows are numbered newest first.
        if(ro.equals("apm_type", "AT")) {
            if(ro.nullString("jskvar_sort") == true) {
                db.query(" select row_number() over (order by apm_time desc ) as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }
        }else if(ro.equals("apm_type", "DT")) {
            if(ro.nullString("jskvar_sort") == true) {
                db.query(" select row_number() over (order by apm_time desc ) as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }
        }else if(ro.equals("apm_type", "EE")) {
            if(ro.nullString("jskvar_sort") == true) {
                db.query(" select row_number() over (order by apm_time desc ) as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }
        }else if(ro.equals("apm_type", "DE")) {
            if(ro.nullString("jskvar_sort") == true) {
                db.query(" select row_number() over (order by apm_time desc ) as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt "+add_query+" and apm_server=:apm_server ");
            }
        }
        // The paged form returns page j_page at 20 rows per page, using the zenterel_row numbering
        // built in the select.
        db.preparePage();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.setPage(ro.getPage("j_page"), 20);
        db.execute();
        return db.getDList();
    }
    
    @Override
    public DData getProgramsCount(RequestObject ro) throws Exception
    {
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        // Counts distinct groups, not events. The inner group by returns one row per distinct
        // combination, and the outer count(*) counts those rows. For example, five action warnings
        // from two program/method pairs give AT=2. Each type groups on the same columns that
        // getProgramsList uses for that type.
        db.query(" select 'AT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 ");
        db.query(" union all ");
        db.query(" select 'DT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) t1 ");
        db.query(" union all ");
        db.query(" select 'EE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) t1 ");
        db.query(" union all ");
        db.query(" select 'DE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) t1 ");
        db.prepare();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.execute();
        DList list = db.getDList();
        DData data = new DData();
        // As in getMonitorCount, each branch returns one row, so all four type codes are present
        // and a type with no events gets zero.
        while(list.next()) { data.set(list.getString("dtype"), list.getString("dcnt")); }
        return data;
    }

    @Override
    public DList getProgramsList(RequestObject ro) throws Exception
    {
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        // Unlike getDetailList, this method accepts any identifier, so a sort can name the
        // computed aliases a_max, a_min, a_avg and cnt.
        String sort = "";
        // sort column and direction go into the SQL text, so only plain identifiers and asc/desc are accepted
        if(ro.nullString("jskvar_sort") == false && ro.getString("jskvar_sort").matches("[A-Za-z0-9_]+") && ValidCheck.isRange(new String[]{ "", "asc", "desc" }, ro.getString("jskvar_sort_type"))){
            sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
        }
        if(ro.equals("apm_type", "AT")) {
            if(ro.nullString("jskvar_sort") == true) {
                // The timing types report the maximum, minimum and rounded average apm_elapsed,
                // plus the event count, for each program and method. The window and the final
                // order by use the same columns, so zenterel_row follows the row order.
                db.query(" select row_number() over (order by apm_program,apm_domethod ) as zenterel_row,apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server order by apm_program,apm_domethod ");
            }else {
                // The sorted form wraps the aggregate in subquery t1. Its output columns,
                // including the aliases, can then be named in the window's order by, which is not
                // possible for select-list aliases at the same query level.
                db.query(" select row_number() over ("+sort+") as zenterel_row, * from (select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 ");
            }
        }else if(ro.equals("apm_type", "DT")) {
            if(ro.nullString("jskvar_sort") == true) {
                // Service time warnings are grouped per program and query text, so the same SQL
                // run from two programs is listed twice.
                db.query(" select row_number() over (order by apm_program,apm_query ) as zenterel_row,apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server order by apm_program,apm_query ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,* from (select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) t1 ");
            }
        }else if(ro.equals("apm_type", "EE")) {
            if(ro.nullString("jskvar_sort") == true) {
                // Errors have no elapsed statistics, only an occurrence count for each class, file
                // and message combination.
                db.query(" select row_number() over (order by apm_class,apm_file,apm_msg ) as zenterel_row,apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server order by apm_class,apm_file,apm_msg ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,* from (select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) t1 ");
            }
        }else if(ro.equals("apm_type", "DE")) {
            if(ro.nullString("jskvar_sort") == true) {
                // Service errors are grouped per program, query and message, which keeps distinct
                // failures of the same query apart.
                db.query(" select row_number() over (order by apm_program,apm_query,apm_msg) as zenterel_row,apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server order by apm_program,apm_query,apm_msg ");
            }else {
                db.query(" select row_number() over ("+sort+") as zenterel_row,* from (select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) t1 ");
            }
        }
        // Paged 20 rows at a time from j_page, the same as getDetailList.
        db.preparePage();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.setPage(ro.getPage("j_page"), 20);
        db.execute();
        return db.getDList();
    }
    
    /**
     * Looks up events by their apm_key within one server, with no date range. It adds apm_map to
     * each type's columns and returns the first 100 rows, newest first.
     */
    @Override
    public DList getDetailInfoM(RequestObject ro) throws Exception
    {
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        if(ro.equals("apm_type", "AT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server ");
        }else if(ro.equals("apm_type", "DT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server ");
        }else if(ro.equals("apm_type", "EE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_key=:apm_key and apm_server=:apm_server ");
        }else if(ro.equals("apm_type", "DE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_key=:apm_key and apm_server=:apm_server ");
        }
        // A fixed first page of 100 rows caps the result, however many rows share the key.
        db.preparePage();
        db.set("apm_server",ro.getString("j_tab"));
        db.set("apm_key",ro.getString("apm_key"));
        db.setPage(1, 100);
        db.execute();
        return db.getDList();
    }

    /**
     * Lists the events behind one grouped row, with apm_key compared against a different
     * expression for each type. For AT it is program concatenated with method, for EE class
     * concatenated with file, and for DT and DE the program alone. A caller with program "P" and
     * method "M" therefore passes "PM" for AT.
     */
    @Override
    public DList getDetailInfoP(RequestObject ro) throws Exception
    {
        DataBase db = (ZenteRelCollector.watch_external)? getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms) : getDatabase();
        if(ro.equals("apm_type", "AT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_program||apm_domethod=:apm_key and apm_server=:apm_server ");
        }else if(ro.equals("apm_type", "DT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_program=:apm_key and apm_server=:apm_server ");
        }else if(ro.equals("apm_type", "EE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_class||apm_file=:apm_key and apm_server=:apm_server ");
        }else if(ro.equals("apm_type", "DE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_program=:apm_key and apm_server=:apm_server ");
        }
        // Like getDetailInfoM, this method has no date filter and returns only the newest 100
        // matching events.
        db.preparePage();
        db.set("apm_server",ro.getString("j_tab"));
        db.set("apm_key",ro.getString("apm_key"));
        db.setPage(1, 100);
        db.execute();
        return db.getDList();
    }

}
