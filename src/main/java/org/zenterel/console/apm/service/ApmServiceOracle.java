/*
 * Reads application-performance events from zenterel_apm for the console: four summary counts, a
 * per-day or per-hour graph series, paged event and grouped-program lists, and lookups of single
 * events or groups. Each method picks a database connection, builds SQL text with query calls,
 * prepares it (preparePage for paged lists), binds request values, executes, and returns the rows
 * as a DList or folded into a DData. The two-letter codes AT, DT, EE and DE name the four event
 * types throughout, either as output keys or as the request's apm_type. The class keeps no fields,
 * so calls share no state.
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
 * APM queries written in Oracle SQL: to_char, decode and (+) outer joins. Every method reads
 * zenterel_apm for one server, given by the j_tab request value.
 */
public class ApmServiceOracle extends ZenteRelService implements ApmService{
	/**
	 * Obtains the instance for this class from ServiceFactory and casts it to ApmService.
	 */
	public static ApmService getInstance() {return (ApmService)ServiceFactory.getInstance(ApmServiceOracle.class);}
	/**
	 * Counts events of each type in the day range for server j_tab with one union-all statement of
	 * four count(*) rows, then folds them into a DData keyed by dtype. Each branch has no group
	 * by, so it returns exactly one row even when the count is zero, and all four keys AT, DT, EE
	 * and DE are always set, with counts held as strings.
	 */
	public DData getMonitorCount(RequestObject ro) throws Exception {
		DataBase db;
		// The external flag and data source names are static fields on ZenteRelCollector, so each
		// query reads whichever database the collector is set to at call time.
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();
		// apm_time becomes a zero-padded YYYY-MM-DD string and is compared as text, so sdt and edt
		// must use the same format; in that format text order matches date order, and between
		// keeps both ends.
		db.query(" select 'AT' dtype, count(*) dcnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'DT' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'EE' dtype, count(*) dcnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'DE' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");

		db.prepare();
		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt",ro.getString("sdt"));
		db.set("edt",ro.getString("edt"));
		db.execute();

		DList list = db.getDList();
		DData data = new DData();
		while(list.next()) {
			data.set(list.getString("dtype"), list.getString("dcnt"));
		}
		return 	data;
	}
	/**
	 * Returns a count series for one apm_type. Step "1" gives one row per day from sdt to edt,
	 * newest first, and step "2" gives 24 hourly rows for the day sdt, earliest first. The series
	 * rows come from zenterel_copy and are outer-joined to the events, so empty buckets still
	 * appear. Only step values "1" and "2" build a query.
	 */
	public DList getGraphList(RequestObject ro) throws Exception {
		DataBase db;
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();
		// zenterel_copy supplies sequence numbers so that days/hours without events still appear with a zero count
		if("1".equals(ro.getString("step"))) {
			// Rows from a carry cnt 1, while a day in b with no event joins to a null cnt, and
			// decode maps 1 to 1 and anything else, null included, to 0. A day with 3 events
			// yields 3 joined rows summing to 3; a day with none yields one row summing to 0.
			db.query(" select dt,sum(decode(cnt,1,1,0)) cnt from ");
			db.query(" ( ");
			db.query(" select * from ");
			db.query(" (select 1 cnt,to_char(apm_time,'YYYY-MM-DD') apm_time from zenterel_apm where  to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a, ");
			// Builds one row per day from sdt to edt inclusive. If edt is 3 days after sdt, tnum
			// runs 1..4. Days beyond the largest tnum in zenterel_copy get no row.
			db.query(" (select to_char(to_date(:sdt,'YYYY-MM-DD')+tnum-1,'YYYY-MM-DD') dt from zenterel_copy where tnum<=to_date(:edt,'YYYY-MM-DD')-to_date(:sdt,'YYYY-MM-DD')+1) b ");
			// The (+) on a makes this an Oracle left outer join that keeps every b row; events
			// whose day has no b row drop out.
			db.query(" where a.apm_time(+)=b.dt ");
			db.query(" ) ");
			db.query(" group by dt order by dt desc ");			
		}else if("2".equals(ro.getString("step"))) {
			// In Oracle substr from position 0 acts like position 1, so dt keeps the first 10
			// characters, the day, and tm takes characters 12 and 13, the hour after the space.
			db.query("select substr(dt,0,10) dt ,substr(dt,12,2) tm,sum(decode(cnt,1,1,0)) cnt from ");
			db.query("( ");
			db.query(" select * from ");
			// Events are bucketed to the hour. The filter still spans sdt to edt, but b holds only
			// hours of the day sdt, so events on later days find no bucket and are not counted.
			db.query(" (select 1 cnt,to_char(apm_time,'YYYY-MM-DD HH24') apm_time from zenterel_apm where  to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a, ");
			// (tnum-1)/24 adds whole hours as fractions of a day: tnum 1 gives hour 00 and tnum 13
			// adds 12/24, giving hour 12. With fewer than 24 tnum values in zenterel_copy the
			// series comes out shorter.
			db.query(" (select to_char(to_date(:sdt,'YYYY-MM-DD')+(tnum-1)/24,'YYYY-MM-DD HH24') dt, substr(to_char(to_date(:sdt,'YYYY-MM-DD')+(tnum-1)/24,'YYYY-MM-DD HH24'),12,2) tm  from zenterel_copy where tnum<=24) b ");
			db.query(" where a.apm_time(+)=b.dt ");
			db.query(") ");
			// tm is a two-digit hour string, so ascending text order is also time order.
			db.query("group by dt order by tm asc");	
		}

		// Translates the two-letter request code into the apm_type value stored in zenterel_apm.
		if(ro.equals("apm_type","AT")) {
			db.set("apm_type", "ACTION TIME WARNING");
		}else if(ro.equals("apm_type","DT")) {
			db.set("apm_type", "SERVICE TIME WARNING");			
		}else if(ro.equals("apm_type","EE")) { 
			db.set("apm_type", "APPLICATION ERROR");
		}else if(ro.equals("apm_type","DE")) {
			db.set("apm_type", "SERVICE ERROR");
		}
		db.prepare();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt",ro.getString("sdt"));
		db.set("edt",ro.getString("edt"));

		db.execute();

		return db.getDList();
	}

	/**
	 * Returns one page of raw events of the requested apm_type for server j_tab and the day range,
	 * optionally narrowed to one hour of the day by tm. Each type selects its own columns. With no
	 * jskvar_sort the rows are newest first; otherwise the sort text built below takes the place
	 * of that order. An apm_type outside the four codes builds no query.
	 */
	public DList getDetailList(RequestObject ro) throws Exception {
		DataBase db;
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();

		String sort = "";
		// sort is filled only when isRange accepts both the column and the direction, and an empty
		// direction leaves the SQL default of ascending. If jskvar_sort is given but rejected,
		// sort stays empty and the else branches below append nothing, so the page has no order
		// by.
		if(!ro.nullString("jskvar_sort") && 
				ValidCheck.isRange(new String[]{"apm_server","apm_time","apm_url","apm_program","apm_domethod","apm_elapsed","apm_use_ip","apm_query_params","apm_query","apm_query_key","apm_query_name","apm_msg","apm_class","apm_file","apm_content"},ro.getString("jskvar_sort")) &&
				ValidCheck.isRange(new String[]{"","asc","desc"},ro.getString("jskvar_sort_type"))) {
			sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
		}
		
		String add_query = "";
		// tm is compared as text with the HH24 hour, so it must be two digits such as "09", the
		// form getGraphList returns in its tm column. It is bound here before the query text
		// exists, and add_query is spliced into every branch below.
		if(!ro.nullString("tm")) {
			add_query = " and to_char(apm_time,'HH24')=:tm " ;
			db.set("tm",ro.getString("tm"));
		}
		if(ro.equals("apm_type", "AT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server order by apm_time desc ").toString());
			}else {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server ")
				.append(sort).toString());	
			}

		}else if(ro.equals("apm_type","DT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server order by apm_time desc ").toString());
			}else {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server ")
				.append(sort).toString());		
			}

		}else if(ro.equals("apm_type","EE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server order by apm_time desc ").toString());
			}else {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server ")
				.append(sort).toString());	
			}
			
		}else if(ro.equals("apm_type","DE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server order by apm_time desc ").toString());		
			}else {
				db.query(new StringBuilder(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
				.append(add_query)
				.append(" and apm_server=:apm_server ")
				.append(sort).toString());		
			}
		}

		db.preparePage();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt",ro.getString("sdt"));
		db.set("edt",ro.getString("edt"));

		// Pages hold 20 rows, and j_page picks which page through getPage.
		db.setPage(ro.getPage("j_page"),20);

		db.execute();

		return db.getDList();
	}
	/**
	 * Counts groups rather than events: each branch groups by the same columns getProgramsList
	 * uses for that type and counts the groups, so each value equals the row total of that type's
	 * program list. For example, five AT events spread over two program and method pairs give AT a
	 * count of 2. Empty groups still yield a 0 row, so all four keys are set in the returned
	 * DData.
	 */
	public DData getProgramsCount(RequestObject ro) throws Exception { 
		DataBase db;
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();
		db.query(" select 'AT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 ");
		db.query(" union all ");
		db.query(" select 'DT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) t1 ");
		db.query(" union all ");
		db.query(" select 'EE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) t1 ");
		db.query(" union all ");
		db.query(" select 'DE' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) t1 ");

		db.prepare();
		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt",ro.getString("sdt"));
		db.set("edt",ro.getString("edt"));
		db.execute();

		DList list = db.getDList();
		DData data = new DData();
		while(list.next()) {
			data.set(list.getString("dtype"), list.getString("dcnt"));
		}
		return 	data;
	}	
	
	/**
	 * Returns one page of 20 grouped rows for the requested apm_type: AT groups by program and
	 * method, DT by program and query, EE by class, file and message, and DE by program, query and
	 * message. The two time-warning types also report max, min and average apm_elapsed, and all
	 * four report the event count cnt.
	 */
	public DList getProgramsList(RequestObject ro) throws Exception {
		DataBase db;
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();
		
		String sort = "";
		// The accepted names include the computed aliases a_max, a_min, a_avg and cnt as well as
		// grouped columns. When jskvar_sort is given but rejected, the wrapped query below gets no
		// order by, while with no jskvar_sort the grouping columns set the order.
		if(!ro.nullString("jskvar_sort") &&
				ValidCheck.isRange(new String[]{"apm_server","apm_program","apm_domethod","apm_query","apm_class","apm_file","apm_msg","a_max","a_min","a_avg","cnt"},ro.getString("jskvar_sort")) &&
				ValidCheck.isRange(new String[]{"","asc","desc"},ro.getString("jskvar_sort_type"))) {
			sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
		}
		
		if(ro.equals("apm_type", "AT")) {
			if(ro.nullString("jskvar_sort")) {
				// round with no precision gives a whole number, so elapsed values 100 and 105
				// average 102.5 and report 103.
				db.query(" select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server order by apm_program,apm_domethod ");
			}else {
				// Wrapping the grouped query in a subselect turns its aliases into plain columns,
				// so the appended order by can name a_max or cnt directly.
				db.query(new StringBuilder(" select * from ")
						.append("(select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) ")
						.append(sort).toString());
			}
			
		}else if(ro.equals("apm_type","DT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(" select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server order by apm_program,apm_query ");
			}else {
				db.query(new StringBuilder(" select * from ")
						.append("(select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_server) ")
						.append(sort).toString());	
			}
			
		}else if(ro.equals("apm_type","EE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(" select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server order by apm_class,apm_file,apm_msg ");	
			}else {
				db.query(new StringBuilder(" select * from ")
						.append("(select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_class,apm_file,apm_msg,apm_server) ")
						.append(sort).toString());	
			}

		}else if(ro.equals("apm_type","DE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(" select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server order by apm_program,apm_query,apm_msg ");	
			}else {
				db.query(new StringBuilder(" select * from ")
						.append("(select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_query,apm_msg,apm_server) ")
						.append(sort).toString());	
			}
				
		}

		db.preparePage();

		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt",ro.getString("sdt"));
		db.set("edt",ro.getString("edt"));

		db.setPage(ro.getPage("j_page"),20);

		db.execute();

		return db.getDList();
	}
	/**
	 * Fetches the events whose apm_key equals the request's apm_key for the given type and server,
	 * with no date filter, newest first. The page is fixed at page 1 of 100 rows, so at most 100
	 * rows come back. Unlike the list queries, each select here includes apm_map and
	 * apm_query_key.
	 */
	public DList getDetailInfoM(RequestObject ro) throws Exception {		
		DataBase db;
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();
		if(ro.equals("apm_type", "AT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type","DT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type","EE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type","DE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}

		db.preparePage();
		db.set("apm_server", ro.getString("j_tab"));
		db.set("apm_key", ro.getString("apm_key"));

		db.setPage(1,100);

		db.execute();

		return db.getDList();
	}
	/**
	 * Fetches up to 100 events of one program-level group, newest first, matching the request's
	 * apm_key against a value built per type: AT joins program and method with no separator, EE
	 * joins class and file, and DT and DE use the program alone. For example, program "p" with
	 * method "m" matches an apm_key of "pm", so the caller must build apm_key the same way for the
	 * type it asks for.
	 */
	public DList getDetailInfoP(RequestObject ro) throws Exception {		
		DataBase db;
		if(ZenteRelCollector.watch_external) 	db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else db = getDatabase();
		
		if(ro.equals("apm_type", "AT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_program||apm_domethod=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type","DT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_program=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type","EE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_class||apm_file=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}else if(ro.equals("apm_type","DE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_program=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}

		db.preparePage();
		db.set("apm_server", ro.getString("j_tab"));
		db.set("apm_key", ro.getString("apm_key"));
		db.setPage(1,100);

		db.execute();

		return db.getDList();
	}
}
