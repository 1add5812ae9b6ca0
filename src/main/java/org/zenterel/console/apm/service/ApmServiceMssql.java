/*
 * Reads monitoring records from zenterel_apm for one server, given in request field j_tab, and an
 * inclusive day range sdt to edt, using SQL Server syntax. The results are totals per type, chart
 * series by day or hour, paged event lists, per-group summaries, and the rows behind one key or
 * one group. Every method picks its database the same way, appends SQL text with query(), calls
 * prepare() or preparePage(), binds the named parameters with set(), executes and reads the
 * result. The class holds no fields. Days are compared as text: apm_time is converted with style
 * 20 to yyyy-mm-dd hh:mi:ss and its first ten characters are checked against sdt and edt, so both
 * must be sent as yyyy-mm-dd.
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
 * Monitoring queries against the zenterel_apm table, written in SQL Server syntax. The request codes
 * AT, DT, EE and DE stand for the apm_type values 'ACTION TIME WARNING', 'SERVICE TIME WARNING',
 * 'APPLICATION ERROR' and 'SERVICE ERROR'. Every method uses that same mapping.
 */
public class ApmServiceMssql extends ZenteRelService implements ApmService {
    /**
     * Returns the instance that ServiceFactory keeps for this class, cast to the ApmService
     * interface so callers work through that type.
     */
    public static ApmService getInstance() {
        return (ApmService) ServiceFactory.getInstance(ApmServiceMssql.class);
    }

    /**
     * Returns a DData that maps each of AT, DT, EE and DE to its number of matching events, as a
     * string. count(*) without group by yields one row even when nothing matches, so all four keys
     * are always present and an empty range gives "0" for each. Both bounds are inclusive: an
     * event whose day text equals edt is counted.
     */
    @Override
    public DData getMonitorCount(RequestObject ro) throws Exception {
        DataBase db;
        // When ZenteRelCollector.watch_external is set, monitoring data is read from the data source
        // and DBMS configured in ZenteRelCollector. Otherwise the service's default database is
        // used.
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        // Four single-row selects are joined with union all. Each tags its row with its short code
        // in dtype, so the loop below can key the result by it.
        db.query(" select 'AT' dtype, count(*) dcnt from zenterel_apm where apm_type='ACTION TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server ");
        db.query(" union all ");
        db.query(" select 'DT' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server ");
        db.query(" union all ");
        db.query(" select 'EE' dtype, count(*) dcnt from zenterel_apm where apm_type='APPLICATION ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server ");
        db.query(" union all ");
        db.query(" select 'DE' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server ");
        // The names :apm_server, :sdt and :edt each appear four times in the text, but each is set
        // once by name.
        db.prepare();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.execute();
        DList list = db.getDList();
        DData data = new DData();
        // Each row becomes one key/value pair. A repeated dtype would overwrite the earlier value,
        // but each code comes from exactly one select.
        while (list.next()) {
            data.set(list.getString("dtype"), list.getString("dcnt"));
        }
        return data;
    }

    /**
     * Builds a chart series of event counts for one apm_type code. With step 1 there is one row
     * per day from sdt to edt, newest first. With step 2 there is one row per hour of the sdt day,
     * 00 to 23, oldest first. The right join onto a generated series keeps slots that have no
     * events, and their count is 0.
     */
    @Override
    public DList getGraphList(RequestObject ro) throws Exception {
        DataBase db;
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        if ("1".equals(ro.getString("step"))) {
            // sum(case when c.cnt = 1 ...) counts only joined events. A day with no match carries
            // a null cnt from the right join and adds 0, while a day with three warnings sums to
            // 3.
            db.query("  select substring(CONVERT(nvarchar,c.dt,20),1,10) dt,sum(case when c.cnt = 1 then 1 else 0 end) cnt from  ");
            db.query("  (  ");
            db.query("  select * from  ");
            // Each event is cut to its day text so it can be matched against the day series below.
            // The constant 1 marks a real event row.
            db.query("  (select 1 cnt,substring(CONVERT(nvarchar,apm_time,20),1,10) apm_time from zenterel_apm (nolock) where  substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a right join  ");
            // Builds one row per day from sdt through edt using consecutive tnum values, since
            // adding an integer to a datetime adds days. For an sdt two days before edt, the bound
            // is 3, so dt takes the values sdt, sdt+1 and sdt+2. This only works if zenterel_copy
            // holds tnum values up to the day count.
            db.query("  (select CONVERT(datetime,:sdt+' 00:00:00',20)+tnum-1 dt from zenterel_copy (nolock) where tnum<=CONVERT(datetime,:edt+' 00:00:00',20)-CONVERT(datetime,:sdt+' 00:00:00',20)+1) b  ");
            db.query("  on (a.apm_time=b.dt) ");
            db.query("  ) c ");
            // Grouping on the generated day rather than on events gives exactly one row per day in
            // the series.
            db.query("  group by c.dt order by c.dt desc  ");
        } else if ("2".equals(ro.getString("step"))) {
            db.query("select substring(CONVERT(nvarchar,c.dt,20),1,10) dt, substring(CONVERT(nvarchar,c.dt,20),12,2) tm, sum(case when c.cnt = 1 then 1 else 0 end) cnt from  ");
            db.query("(  ");
            db.query("select * from  ");
            // Events are cut to their first 13 characters, yyyy-mm-dd hh, to match the hour slots.
            // The filter still spans sdt to edt, but only hours of the sdt day exist in the series
            // below, so events on later days find no slot.
            db.query("(select 1 cnt,substring(CONVERT(nvarchar,apm_time,20),1,13) apm_time from zenterel_apm (nolock) where substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server");
            db.query(") a right join  ");
            db.query("(");
            // dateadd adds tnum-1 hours to sdt at midnight. In SQL Server, substring from position
            // 0 with length 14 returns the first 13 characters, the same yyyy-mm-dd hh shape as
            // the event side, and characters 12-13 give the hour as tm. For tnum 1, tm is 00; for
            // tnum 24, it is 23.
            db.query("select substring(convert(nvarchar,dateadd(hh,(tnum-1),CONVERT(datetime,:sdt+' 00:00:00',20)),20),0,14) dt,");
            // tnum<=24 limits the series to 24 hour slots, which needs zenterel_copy to hold tnum
            // values 1 through 24.
            db.query("substring(convert(nvarchar,dateadd(hh,(tnum-1),CONVERT(datetime,:sdt+' 00:00:00',20)),20),12,2) tm from zenterel_copy (nolock) where tnum<=24");
            db.query(") b  ");
            db.query("on (a.apm_time=b.dt) ");
            db.query(") c ");
            // tm is computed from the grouped c.dt, so it may appear in the select list without
            // its own group by entry.
            db.query("group by c.dt order by c.dt asc");
        }
        // The request code is turned into the stored apm_type text for the :apm_type parameter,
        // which both step queries use.
        if (ro.equals("apm_type", "AT")) {
            db.set("apm_type", "ACTION TIME WARNING");
        } else if (ro.equals("apm_type", "DT")) {
            db.set("apm_type", "SERVICE TIME WARNING");
        } else if (ro.equals("apm_type", "EE")) {
            db.set("apm_type", "APPLICATION ERROR");
        } else if (ro.equals("apm_type", "DE")) {
            db.set("apm_type", "SERVICE ERROR");
        }
        db.prepare();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.execute();
        return db.getDList();
    }

    /**
     * Returns one page of 20 single events of one apm_type for the server and day range. It can be
     * limited to one hour of the day by tm. The columns differ by type, for example URL, method
     * and elapsed time for AT, and message, class, file and content for EE. Each row is numbered
     * in zenterel_row by the chosen order, newest first by default.
     */
    @Override
    public DList getDetailList(RequestObject ro) throws Exception {
        DataBase db;
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        // over ( ) needs an order by, so a sort that is not taken orders by nothing in particular.
        String sort = " order by (select null) ";
        // The sort column is only taken from this fixed list of apm_ columns, and the direction
        // only from empty, asc or desc. Anything else keeps the sort above. An empty direction
        // falls back to the SQL default, which is ascending.
        if (!ro.nullString("jskvar_sort")) {
            // sort is replaced only when both checks pass. A column outside the list, or a
            // direction such as DESC in capitals, keeps the no-order sort.
            if (
                    ValidCheck.isRange(new String[]{"apm_server", "apm_time", "apm_url", "apm_program", "apm_domethod", "apm_elapsed", "apm_use_ip", "apm_query_params", "apm_query", "apm_query_key", "apm_query_name", "apm_msg", "apm_class", "apm_file", "apm_content"}, ro.getString("jskvar_sort"))
                            &&
                            ValidCheck.isRange(new String[]{"", "asc", "desc"}, ro.getString("jskvar_sort_type"))
            ) {
                sort = new StringBuilder(" order by ")
                        .append(ro.getString("jskvar_sort"))
                        .append(" ")
                        .append(ro.getString("jskvar_sort_type"))
                        .toString();
            }
        }
        // add_query stays empty when tm is absent, so the same query text serves both with and
        // without the hour filter.
        String add_query = "";
        // tm is compared with characters 12-13 of the style-20 time, which are the two-digit hour.
        // It must therefore be zero-padded: 09 matches events from 09:00:00 to 09:59:59, while 9
        // matches none.
        if (!ro.nullString("tm")) {
            add_query = " and substring(CONVERT(nvarchar,apm_time,20),12,2)=:tm ";
            db.set("tm", ro.getString("tm"));
        }
        if (ro.equals("apm_type", "AT")) {
            // The default branch runs only when jskvar_sort is absent. When jskvar_sort is present
            // but failed the check above, the other branch still runs, with the no-order sort.
            if (ro.nullString("jskvar_sort")) {
                db.query(
                        new StringBuilder(" select row_number() over (order by apm_time desc ) as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm (nolock) where apm_type='ACTION TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                                .append(add_query)
                                .append(" and apm_server=:apm_server ").toString()
                );
            } else {
                db.query(
                        new StringBuilder(" select row_number() over (")
                                .append(sort).append(") as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm (nolock) where apm_type='ACTION TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                                .append(add_query)
                                .append(" and apm_server=:apm_server ").toString()
                );
            }
        } else if (ro.equals("apm_type", "DT")) {
            if (ro.nullString("jskvar_sort")) {
                db.query(
                        new StringBuilder(" select row_number() over (order by apm_time desc ) as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm (nolock) where apm_type='SERVICE TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                                .append(add_query)
                                .append(" and apm_server=:apm_server ").toString()
                );
            } else {
                db.query(
                        new StringBuilder(" select row_number() over (")
                                .append(sort).append(") as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm (nolock) where apm_type='SERVICE TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                                .append(add_query)
                                .append(" and apm_server=:apm_server ").toString()
                );
            }
        } else if (ro.equals("apm_type", "EE")) {
            if (ro.nullString("jskvar_sort")) {
                db.query(new StringBuilder(" select row_number() over (order by apm_time desc ) as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm (nolock) where apm_type='APPLICATION ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                        .append(add_query)
                        .append(" and apm_server=:apm_server ").toString()
                );
            } else {
                db.query(new StringBuilder(" select row_number() over (")
                        .append(sort)
                        .append(") as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm (nolock) where apm_type='APPLICATION ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                        .append(add_query)
                        .append(" and apm_server=:apm_server ").toString()
                );
            }
        } else if (ro.equals("apm_type", "DE")) {
            if (ro.nullString("jskvar_sort")) {
                db.query(new StringBuilder(" select row_number() over (order by apm_time desc ) as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm (nolock) where apm_type='SERVICE ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                        .append(add_query)
                        .append(" and apm_server=:apm_server ").toString()
                );
            } else {
                db.query(new StringBuilder(" select row_number() over (")
                        .append(sort)
                        .append(") as zenterel_row, apm_key,apm_server,convert(nvarchar,apm_time,20) apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm (nolock) where apm_type='SERVICE ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt ")
                        .append(add_query)
                        .append(" and apm_server=:apm_server ").toString()
                );
            }
        }
        db.preparePage();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        // The page number comes from j_page, and each page holds 20 rows.
        db.setPage(ro.getPage("j_page"), 20);
        db.execute();

        return db.getDList();
    }

    /**
     * Returns, per type code, the number of distinct groups rather than events. Action time
     * warnings are grouped by program and method, service time warnings by program and query,
     * application errors by class, file and message, and service errors by program, query and
     * message. Each inner query yields one row per group and the outer count(*) counts them, so
     * three warnings on the same program and method count as 1.
     */
    @Override
    public DData getProgramsCount(RequestObject ro) throws Exception {
        DataBase db;
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        // These groupings are the same ones getProgramsList uses, so each count equals the number
        // of rows that method pages through for the same code.
        db.query(" select 'AT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 ");
        db.query(" union all ");
        db.query(" select 'DT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) t1 ");
        db.query(" union all ");
        db.query(" select 'EE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='APPLICATION ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) t1 ");
        db.query(" union all ");
        db.query(" select 'DE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) t1 ");
        db.prepare();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.execute();
        DList list = db.getDList();
        DData data = new DData();
        while (list.next()) {
            data.set(list.getString("dtype"), list.getString("dcnt"));
        }
        return data;
    }

    /**
     * Returns one page of 20 groups of one apm_type, with the same groupings as getProgramsCount.
     * Time warnings carry max, min and rounded average apm_elapsed plus the event count, while
     * errors carry only the count. By default, rows are numbered by the grouping columns; with a
     * sort request, the column and direction come from jskvar_sort and jskvar_sort_type.
     */
    @Override
    public DList getProgramsList(RequestObject ro) throws Exception {
        DataBase db;
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        String sort = " order by (select null) ";
        // only plain column names and a known direction are put into the order by clause
        if (!ro.nullString("jskvar_sort")
                && ro.getString("jskvar_sort").matches("[A-Za-z0-9_]+")
                && ValidCheck.isRange(new String[]{"", "asc", "desc"}, ro.getString("jskvar_sort_type"))) {
            sort = new StringBuilder(" order by ")
                    .append(ro.getString("jskvar_sort"))
                    .append(" ")
                    .append(ro.getString("jskvar_sort_type"))
                    .toString();
        }
        if (ro.equals("apm_type", "AT")) {
            if (ro.nullString("jskvar_sort")) {
                // If apm_elapsed is an integer column, SQL Server's avg already returns a
                // truncated integer before round sees it; for example, 10 and 15 give 12.
                db.query(" select row_number() over (order by apm_program,apm_domethod ) as zenterel_row, apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed),0) a_avg, count(*) cnt from zenterel_apm (nolock) where apm_type='ACTION TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server ");
            } else {
                // The aggregate is wrapped in derived table a so the over() order can name the
                // aliases a_max, a_min, a_avg and cnt. An over() order in the same select as the
                // aggregation cannot refer to select-list aliases.
                db.query(
                        new StringBuilder(" select row_number() over (")
                                .append(sort)
                                .append(") as zenterel_row, a.* from ( select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed),0) a_avg, count(*) cnt from zenterel_apm (nolock) where apm_type='ACTION TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server ) a ")
                                .toString()
                );
            }
        } else if (ro.equals("apm_type", "DT")) {
            if (ro.nullString("jskvar_sort")) {
                db.query(" select row_number() over (order by apm_program,apm_query ) as zenterel_row, apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed),0) a_avg, count(*) cnt from zenterel_apm (nolock) where apm_type='SERVICE TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server ");
            } else {
                db.query(
                        new StringBuilder(" select row_number() over (")
                                .append(sort)
                                .append(") as zenterel_row, a.* from ( select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed),0) a_avg, count(*) cnt from zenterel_apm (nolock) where apm_type='SERVICE TIME WARNING' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server ) a ")
                                .toString()
                );
            }
        } else if (ro.equals("apm_type", "EE")) {
            if (ro.nullString("jskvar_sort")) {
                db.query(" select row_number() over (order by apm_class,apm_file,apm_msg ) as zenterel_row, apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm (nolock) where apm_type='APPLICATION ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server ");
            } else {
                db.query(
                        new StringBuilder(" select row_number() over (")
                                .append(sort)
                                .append(") as zenterel_row, a.* from ( select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm (nolock) where apm_type='APPLICATION ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server ) a ")
                                .toString()
                );
            }
        } else if (ro.equals("apm_type", "DE")) {
            if (ro.nullString("jskvar_sort")) {
                db.query(" select row_number() over (order by apm_program,apm_query,apm_msg) as zenterel_row, apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm (nolock) where apm_type='SERVICE ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server ");
            } else {
                db.query(
                        new StringBuilder(" select row_number() over (")
                                .append(sort)
                                .append(") as zenterel_row, a.* from ( select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm (nolock) where apm_type='SERVICE ERROR' and substring(CONVERT(nvarchar,apm_time,20),1,10) between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server ) a ")
                                .toString()
                );
            }
        }
        // When jskvar_sort was present but rejected, the wrapped query above still runs, ordered
        // by nothing in particular.
        db.preparePage();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("sdt", ro.getString("sdt"));
        db.set("edt", ro.getString("edt"));
        db.setPage(ro.getPage("j_page"), 20);
        db.execute();
        return db.getDList();
    }

    /**
     * Returns the stored rows that carry the given apm_key, for the given type and server, newest
     * first, including apm_map and apm_use_ip with the detail columns. No day range applies here.
     */
    @Override
    public DList getDetailInfoM(RequestObject ro) throws Exception {
        DataBase db;
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        if (ro.equals("apm_type", "AT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm (nolock) where apm_type='ACTION TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server ");
        } else if (ro.equals("apm_type", "DT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm (nolock) where apm_type='SERVICE TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server ");
        } else if (ro.equals("apm_type", "EE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm (nolock) where apm_type='APPLICATION ERROR' and apm_key=:apm_key and apm_server=:apm_server ");
        } else if (ro.equals("apm_type", "DE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm (nolock) where apm_type='SERVICE ERROR' and apm_key=:apm_key and apm_server=:apm_server ");
        }
        db.preparePage();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("apm_key", ro.getString("apm_key"));
        // The page is fixed at 1 with 100 rows, so matches beyond the 100 newest are not returned.
        db.setPage(1, 100);
        db.execute();
        return db.getDList();
    }

    /**
     * Returns the events behind one group, newest first, up to 100 rows and with no day range.
     * Here apm_key is not the row key but a group value compared with columns: program followed by
     * method for AT, class followed by file for EE, and program alone for DT and DE. For program X
     * and method list, the caller must send Xlist. For DT and DE, every query and message of that
     * program is returned.
     */
    @Override
    public DList getDetailInfoP(RequestObject ro) throws Exception {
        DataBase db;
        if (ZenteRelCollector.watch_external) {
            db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
        } else {
            db = getDatabase();
        }
        if (ro.equals("apm_type", "AT")) {
            // apm_program+apm_domethod joins the two strings with no separator, so program ab with
            // method c and program a with method bc both match abc.
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm (nolock) where apm_type='ACTION TIME WARNING' and apm_program+apm_domethod=:apm_key and apm_server=:apm_server ");
        } else if (ro.equals("apm_type", "DT")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm (nolock) where apm_type='SERVICE TIME WARNING' and apm_program=:apm_key and apm_server=:apm_server ");
        } else if (ro.equals("apm_type", "EE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm (nolock) where apm_type='APPLICATION ERROR' and apm_class+apm_file=:apm_key and apm_server=:apm_server ");
        } else if (ro.equals("apm_type", "DE")) {
            db.query(" select row_number() over (order by apm_time desc) as zenterel_row, apm_key,apm_server,CONVERT(nvarchar,apm_time,20) apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm (nolock) where apm_type='SERVICE ERROR' and apm_program=:apm_key and apm_server=:apm_server ");
        }
        db.preparePage();
        db.set("apm_server", ro.getString("j_tab"));
        db.set("apm_key", ro.getString("apm_key"));
        db.setPage(1, 100);
        db.execute();
        return db.getDList();
    }

}
