/*
 * Serves the APM console's read queries against the zenterel_apm event table in MariaDB SQL. Every
 * query is scoped to one server, taken from request field j_tab, and all but the two detail-info
 * lookups are also limited to a day range sdt..edt. Each method follows the same sequence: pick a
 * database, append SQL fragments with query, call prepare or preparePage, bind named parameters,
 * execute, and read the DList. The codes AT, DT, EE and DE stand for the apm_type values ACTION
 * TIME WARNING, SERVICE TIME WARNING, APPLICATION ERROR and SERVICE ERROR. Count methods fold rows
 * into a DData keyed by those codes, while list methods return the rows themselves.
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
 * APM queries over zenterel_apm written for MariaDB SQL (date_format, str_to_date, DATE_ADD).
 */
public class ApmServiceMariadb extends ZenteRelService implements ApmService {
	
	/**
	 * Obtains the instance from ServiceFactory by this class and casts it to the ApmService
	 * interface that callers use.
	 */
	public static ApmService getInstance(){
		return (ApmService) ServiceFactory.getInstance(ApmServiceMariadb.class);
	}
	
	public DData getMonitorCount(RequestObject ro) throws Exception {
		DataBase db;
		
		// When the collector is configured to keep its data elsewhere, the query goes to that
		// named datasource and DBMS; otherwise it goes to this service's default database.
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}
		
		// Each of the four branches has count(*) without GROUP BY, so each yields exactly one row
		// even when nothing matches, and the result always has four rows. The day filter compares
		// 'YYYY-MM-DD' strings with BETWEEN, so sdt and edt must use the same zero-padded form to
		// compare in date order.
		db.query(" select 'AT' dtype, count(*) dcnt from zenterel_apm where apm_type='ACTION TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'DT' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'EE' dtype, count(*) dcnt from zenterel_apm where apm_type='APPLICATION ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'DE' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server ");
		
		// Parameters are bound only after prepare, and the same order is kept in every method
		// here.
		db.prepare();
		
		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));

		db.execute();
		
		DList list = db.getDList();
		DData data = new DData();
		// Each row becomes one key/value pair, so 3 matching action-time warnings give data AT =
		// "3". Counts stay strings, as getString returns them.
		while(list.next()){
			data.set(list.getString("dtype"), list.getString("dcnt"));
		}
		
		return data;
	}
	
	public DList getGraphList(RequestObject ro) throws Exception {
		DataBase db;
		
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}

		// step 1: counts per day, step 2: counts per hour
		if("1".equals(ro.getString("step"))){
			// Subquery a emits one row per matching event, with cnt 1 and its day. After the right
			// join, a slot with no event carries a null cnt, so the CASE adds 0 for it and 1 for
			// each joined event.
			db.query(" select date_format(dt,'%Y-%m-%d') dt,sum(case when t1.cnt = 1 then 1 else 0 end) cnt from ");
			db.query(" ( ");
			db.query(" select * from ");
			db.query(" (select 1 cnt,date_format(apm_time,'%Y-%m-%d') apm_time from zenterel_apm where date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a right join ");
			// b supplies one row per qualifying tnum of zenterel_copy, and the right join keeps
			// every b row, so a slot with no matching event still appears and counts 0.
			// zenterel_copy therefore needs at least as many tnum rows as slots in the requested
			// range.
			db.query(" (select date_format(DATE_ADD(str_to_date(date_format(concat(:sdt,' 00:00:00'),'%Y-%m-%d %T'),'%Y-%m-%d'), INTERVAL tnum-1 DAY),'%Y-%m-%d') dt from zenterel_copy where tnum<=DATEDIFF(str_to_date(date_format(concat(:edt,' 00:00:00'),'%Y-%m-%d %T'),'%Y-%m-%d'),str_to_date(date_format(concat(:sdt,' 00:00:00'),'%Y-%m-%d %T'),'%Y-%m-%d'))+1) b ");
			// Both sides are 'YYYY-MM-DD' strings, so the join is on the day text. For example,
			// with sdt on day D and edt on D+2, DATEDIFF is 2, tnum runs 1..3, and b holds D, D+1
			// and D+2.
			db.query("  on (a.apm_time=b.dt) ");
			db.query(" ) t1 ");
			// Days come back newest first.
			db.query(" group by dt order by dt desc ");
		}else if("2".equals(ro.getString("step"))){
			// In the hourly view, dt is the 'YYYY-MM-DD' prefix of the slot and tm is its
			// two-digit hour.
			db.query("select substr(c.dt,1,10) dt ,substr(dt,12,2) tm,sum(case when c.cnt = 1 then 1 else 0 end) cnt from ");
			db.query("( ");
			db.query("select * from ");
			// Each event time is cut to its first 13 characters, 'YYYY-MM-DD HH', so it matches an
			// hourly slot of b by text.
			db.query("(select 1 cnt,substr(date_format(apm_time,'%Y-%m-%d %T'),1,13) apm_time from zenterel_apm where date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server ");
			db.query(") a right join  ");
			db.query("(");
			// tnum 1..24 adds 0..23 hours to midnight of sdt, giving 24 slots; tnum 1 yields hour
			// "00" and tnum 24 yields "23". Every slot lies on the sdt day, so events from later
			// days in the range find no slot in b and are not counted.
			db.query("  select substr(date_format(DATE_ADD(str_to_date(date_format(concat(:sdt,' 00:00:00'),'%Y-%m-%d %T'),'%Y-%m-%d %T'), INTERVAL tnum-1 HOUR ),'%Y-%m-%d %T'),1,13) dt, substr(date_format(DATE_ADD( str_to_date(date_format(concat(:sdt,' 00:00:00'),'%Y-%m-%d %T'),'%Y-%m-%d %T'), INTERVAL tnum-1 HOUR ),'%Y-%m-%d %T'),12,2) tm from zenterel_copy where tnum<=24 ");
			db.query(") b ");
			db.query("on (a.apm_time=b.dt) ");
			db.query(") c ");
			// Each slot is a distinct hour, and the ascending tm order lists 00 through 23.
			db.query(" group by c.dt order by c.tm asc");			
		}
		
		// The two-letter code from the request is turned into the stored apm_type text. In this
		// method the value is bound before prepare, unlike the other parameters.
		if(ro.equals("apm_type", "AT")){
			db.set("apm_type", "ACTION TIME WARNING");
		}else if(ro.equals("apm_type", "DT")){
			db.set("apm_type", "SERVICE TIME WARNING");
		}else if(ro.equals("apm_type", "EE")){
			db.set("apm_type", "APPLICATION ERROR");
		}else if(ro.equals("apm_type", "DE")){
			db.set("apm_type", "SERVICE ERROR");
		}

		db.prepare();
		
		// The same sdt value feeds every :sdt occurrence, on both sides of the join.
		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));

		db.execute();
		
		return db.getDList();
	}
	
	public DList getDetailList(RequestObject ro) throws Exception {
		DataBase db;
		
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}

		// Stays empty unless the requested sort passes both checks below.
		String sort = "";
		// The column must be one of the listed names and the direction must be empty, asc or desc.
		// Any other value leaves sort empty.
		if(!ro.nullString("jskvar_sort") && ValidCheck.isRange(new String[]{"apm_server","apm_time","apm_url","apm_program","apm_domethod","apm_elapsed","apm_use_ip","apm_query_params","apm_query","apm_query_key","apm_query_name","apm_msg","apm_class","apm_file","apm_content"}, ro.getString("jskvar_sort")) && ValidCheck.isRange(new String[]{"","asc","desc"}, ro.getString("jskvar_sort_type"))){
			sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
		}

		String add_query = "";
		// tm is compared with characters 12-13 of the formatted time, the two-digit hour, so a
		// value such as "09" keeps only events logged in that hour on any day of the range.
		if(!ro.nullString("tm")){
			add_query = " and substr(date_format(apm_time,'%Y-%m-%d %T'),12,2)=:tm ";
			db.set("tm", ro.getString("tm"));
		}
		
		
		// Each type selects its own column set. With no sort requested, rows come newest first.
		if(ro.equals("apm_type", "AT")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm where apm_type='ACTION TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server order by apm_time desc ");
			}else{
				// A sort that failed the checks appends an empty string here, so the query then
				// has no ORDER BY at all rather than the apm_time default.
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm where apm_type='ACTION TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server "+sort);
			}
		}else if(ro.equals("apm_type", "DT")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server order by apm_time desc ");
			}else{
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server "+sort);
			}
		}else if(ro.equals("apm_type", "EE")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm where apm_type='APPLICATION ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server order by apm_time desc ");
			}else{
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm where apm_type='APPLICATION ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server "+sort);
			}
		}else if(ro.equals("apm_type", "DE")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server order by apm_time desc ");
			}else{
				db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt "+add_query+" and apm_server=:apm_server "+sort);
			}
		}
		
		// This method prepares a paged query; preparePage is used here with setPage, while the
		// count methods use plain prepare.
		db.preparePage();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));

		// The page number comes from j_page and each page holds 20 rows.
		db.setPage(ro.getPage("j_page"), 20);
		
		db.execute();
		
		return db.getDList();
	}
	
	public DData getProgramsCount(RequestObject ro) throws Exception {
		DataBase db;
		
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}
		
		// Each inner query groups the matching events, and the outer count(*) counts the groups,
		// not the events. For example, AT events for (p1,GET), (p1,GET) and (p2,POST) form two
		// groups, so AT is "2". The grouping keys differ by type and match those in
		// getProgramsList.
		db.query(" select 'AT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 ");
		db.query(" union all ");
		db.query(" select 'DT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) t1 ");
		db.query(" union all ");
		db.query(" select 'EE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='APPLICATION ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) t1 ");
		db.query(" union all ");
		db.query(" select 'DE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) t1 ");
		
		db.prepare();
		
		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));

		db.execute();
		
		DList list = db.getDList();
		DData data = new DData();
		// Rows fold into the DData the same way as in getMonitorCount, one code per count.
		while(list.next()){
			data.set(list.getString("dtype"), list.getString("dcnt"));
		}
		
		return data;
	}
	
	public DList getProgramsList(RequestObject ro) throws Exception {
		DataBase db;
		
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}

		String sort = "";
		// only columns of the result set may be used for sorting
		if(!ro.nullString("jskvar_sort") && ValidCheck.isRange(new String[]{"apm_server","apm_program","apm_domethod","apm_query","apm_class","apm_file","apm_msg","a_max","a_min","a_avg","cnt"}, ro.getString("jskvar_sort")) && ValidCheck.isRange(new String[]{"","asc","desc"}, ro.getString("jskvar_sort_type"))){
			sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
		}
		
		// Each type groups on its own key: program and method for AT, program and query for DT,
		// class, file and message for EE, and program, query and message for DE. Elapsed max, min
		// and rounded average appear only for the two time-warning types.
		if(ro.equals("apm_type", "AT")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server order by apm_program,apm_domethod ");
			}else{
				// Wrapping the grouped query as t1 lets the ORDER BY name the aliases a_max,
				// a_min, a_avg and cnt as plain columns.
				db.query(" select * from (select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 "+sort);
			}	
		}else if(ro.equals("apm_type", "DT")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server order by apm_program,apm_query ");
			}else{
				db.query(" select * from (select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) t1 "+sort);
			}
		}else if(ro.equals("apm_type", "EE")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm where apm_type='APPLICATION ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server order by apm_class,apm_file,apm_msg ");
			}else{
				db.query(" select * from (select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm where apm_type='APPLICATION ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) t1 "+sort);
			}
		}else if(ro.equals("apm_type", "DE")){
			if(ro.nullString("jskvar_sort")){
				db.query(" select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm where apm_type='SERVICE ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server order by apm_program,apm_query,apm_msg ");
			}else{
				db.query(" select * from (select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm where apm_type='SERVICE ERROR' and date_format(apm_time,'%Y-%m-%d') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) t1 "+sort);
			}
		}
		
		db.preparePage();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));

		// Pages of 20 grouped rows are chosen from j_page, as in getDetailList.
		db.setPage(ro.getPage("j_page"), 20);
		
		db.execute();
		
		return db.getDList();
	}
	
	public DList getDetailInfoM(RequestObject ro) throws Exception {
		DataBase db;
		
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}
		
		// The lookup is by apm_key and server with no date range, and it adds apm_map to the
		// columns the list views show.
		if(ro.equals("apm_type", "AT")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type", "DT")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type", "EE")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type", "DE")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}
		
		db.preparePage();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("apm_key", ro.getString("apm_key"));
		
		// Only the first page of up to 100 rows is fetched, and no page number is read from the
		// request.
		db.setPage(1, 100);
		
		db.execute();
		
		return db.getDList();
	}
	
	public DList getDetailInfoP(RequestObject ro) throws Exception {
		DataBase db;
		
		if(ZenteRelCollector.watch_external){
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		}else{
			db = getDatabase();
		}
		
		// Here apm_key identifies a program row from the programs list, not one event. AT matches
		// it against CONCAT(apm_program,apm_domethod), EE against CONCAT(apm_class,apm_file), and DT and DE
		// against apm_program alone.
		if(ro.equals("apm_type", "AT")){
			// The caller must pass program and method joined with no separator, so two different
			// pairs with the same joined text return each other's events.
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and CONCAT(apm_program,apm_domethod)=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type", "DT")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_program=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type", "EE")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and CONCAT(apm_class,apm_file)=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type", "DE")){
			db.query(" select apm_key,apm_server,date_format(apm_time,'%Y-%m-%d %T') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_program=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}
		
		db.preparePage();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("apm_key", ro.getString("apm_key"));
		
		// Up to 100 rows are returned, newest first, so a program with more events shows only its
		// latest 100.
		db.setPage(1, 100);
		
		db.execute();
		
		return db.getDList();
	}
}
