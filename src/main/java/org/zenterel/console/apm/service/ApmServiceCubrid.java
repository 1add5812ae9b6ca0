/*
 * Runs the console's APM queries against the zenterel_apm table, using decode and (+) outer joins.
 * Each query method picks a connection and builds its SQL text in pieces with db.query. It then
 * calls prepare or preparePage, binds named parameters by name and executes, returning the rows as
 * a DList or folding them into a DData. The request supplies the server as j_tab, the date range
 * as sdt and edt, and a two-letter apm_type code (AT, DT, EE, DE) that each method maps to one
 * stored apm_type string. No state is kept between calls; each query method reads the collector's
 * static watch settings.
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
 * Every method reads zenterel_apm. Date filters compare to_char(apm_time,'YYYY-MM-DD') as text, so
 * sdt and edt must use that format. Between is inclusive, so sdt equal to edt covers one whole
 * day.
 */
public class ApmServiceCubrid extends ZenteRelService implements ApmService {
	/**
	 * Obtains the instance through ServiceFactory and returns it typed as ApmService, which is how
	 * ApmServiceFactory hands it out.
	 */
	public static ApmService getInstance() {
		return (ApmService) ServiceFactory.getInstance(ApmServiceCubrid.class);
	}
	
	/**
	 * Returns a DData mapping AT, DT, EE and DE to the number of events of that type on the server
	 * within the date range. count(*) yields one row per branch even with no matches, so all four
	 * keys are present, with 0 where nothing happened; values are kept as strings.
	 */
	public DData getMonitorCount(RequestObject ro) throws Exception {
		
		DataBase db;
		
		// With an external watch, queries go to the collector's named data source and DBMS;
		// otherwise they go to the framework's default database. Each query method below repeats
		// this choice.
		if(ZenteRelCollector.watch_external)
				db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else	db = getDatabase();
		
		// The four selects are joined by union all; :sdt, :edt and :apm_server appear in each
		// branch but are bound once by name after prepare.
		db.query(" select 'AT' dtype, count(*) dcnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'DT' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'EE' dtype, count(*) dcnt from zenterel_apm where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		db.query(" union all ");
		db.query(" select 'DE' dtype, count(*) dcnt from zenterel_apm where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ");
		
		db.prepare();
		db.set("apm_server", ro.getString("j_tab"));
		db.set("sdt",        ro.getString("sdt"));
		db.set("edt",        ro.getString("edt"));
		
		db.execute();
		
		DList list = db.getDList();
		DData data = new DData();
		
		// Each row's dtype label becomes the key, so the result's keys come from the query text,
		// not from the request.
		while(list.next()) {
			data.set(list.getString("dtype"), list.getString("dcnt"));
		}
		
		return data;
	}
	
	/**
	 * Returns per-bucket event counts for one apm_type, shaped for a graph. step 1 gives one row
	 * per day of the range, and step 2 one row per hour of the day sdt. Any other step value
	 * leaves the query text empty.
	 */
	public DList getGraphList(RequestObject ro) throws Exception {
		
		DataBase db;
		
		if(ZenteRelCollector.watch_external)
				db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else	db = getDatabase();
		
		if( "1".equals( ro.getString("step") ) ) {
			// Outer-joining the events onto the generated day list keeps days with no events:
			// their cnt is null, which decode turns into 0, while each matched event adds 1. With
			// two events on the middle day of a three-day range, the rows are last day 0, middle
			// day 2, first day 0, newest first.
			db.query(" select dt,sum(decode(cnt,1,1,0)) cnt from ");
			db.query(" ( ");
			db.query(" select * from ");
			// Events are reduced to their day text so they compare equal to the generated dt
			// strings.
			db.query(" (select 1 cnt,to_char(apm_time,'YYYY-MM-DD') apm_time from zenterel_apm where  to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a, ");
			// zenterel_copy serves as a number series, and tnum must run from 1 up to the span in
			// days. A three-day range keeps tnum 1 to 3 and yields sdt, sdt+1 and sdt+2.
			db.query(" (select to_char(to_date(:sdt,'YYYY-MM-DD')+tnum-1,'YYYY-MM-DD') dt from zenterel_copy where tnum<=to_date(:edt,'YYYY-MM-DD')-to_date(:sdt,'YYYY-MM-DD')+1) b ");
			db.query(" where a.apm_time(+)=b.dt ");
			db.query(" ) ");
			db.query(" group by dt order by dt desc ");
		} else if( "2".equals( ro.getString("step") ) ) {
			// tm is characters 12 and 13 of the 'YYYY-MM-DD HH24' label, which is the two-digit
			// hour.
			db.query("select substr(dt,0,10) dt ,substr(dt,12,2) tm,sum(decode(cnt,1,1,0)) cnt from ");
			db.query("( ");
			db.query(" select * from ");
			db.query(" (select 1 cnt,to_char(apm_time,'YYYY-MM-DD HH24') apm_time from zenterel_apm where  to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_type=:apm_type and apm_server=:apm_server) a, ");
			// Builds 24 hour labels from midnight of sdt by adding (tnum-1)*3600 seconds; tnum 3
			// adds 7200 seconds and gives hour 02. Events are bucketed by hour across sdt to edt,
			// but only those on sdt's date can match these labels.
			db.query(" (select to_char(to_timestamp(:sdt,'YYYY-MM-DD')+((tnum-1)*60*60),'YYYY-MM-DD HH24') dt, substr(to_char(to_timestamp(:sdt,'YYYY-MM-DD')+((tnum-1)*60*60),'YYYY-MM-DD HH24'),12,2) tm  from zenterel_copy where tnum<=24) b ");
			db.query(" where a.apm_time(+)=b.dt ");
			db.query(" ) ");
			// Rows come out in hour order, 00 through 23.
			db.query("group by dt order by tm asc");
		}
		
		// Maps the request's code to the stored type text; an unmatched code leaves :apm_type
		// unbound.
		if(ro.equals("apm_type", "AT"))      db.set("apm_type", "ACTION TIME WARNING");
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
	
	/**
	 * Returns one page of 20 raw events of the requested apm_type for the server and date range,
	 * with columns chosen per type. Without a sort request, rows are newest first.
	 */
	public DList getDetailList(RequestObject ro) throws Exception {
		
		DataBase db;
		
		if(ZenteRelCollector.watch_external)
				db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else	db = getDatabase();
		
		String sort = "";
		
		// Sorting is applied only when both the column and the direction appear in these lists. If
		// either check fails, sort stays empty and the sorted branch below runs with no order by.
		if(!ro.nullString("jskvar_sort")) {
			if( ValidCheck.isRange( new String[] {
						"apm_server",
						"apm_time","apm_url","apm_program","apm_domethod","apm_elapsed","apm_use_ip",
						"apm_query_params","apm_query","apm_query_key","apm_query_name",
						"apm_msg","apm_class","apm_file","apm_content" },
					ro.getString("jskvar_sort") )
				&&
				ValidCheck.isRange(new String[] {"","asc","desc"},
					ro.getString("jskvar_sort_type")) ) {
				// The column and direction are spliced into the SQL text, which is why both are
				// first checked against the fixed lists; an empty direction leaves the database's
				// default ascending order.
				sort = " order by "+ro.getString("jskvar_sort")+" "+ro.getString("jskvar_sort_type");
			}
		}
		
		String add_query = "";
		
		// tm narrows the result to one hour of the day. to_char gives a two-digit hour, so tm must
		// be zero-padded, for example 09 rather than 9.
		if(!ro.nullString("tm")) {
			add_query = " and to_char(apm_time,'HH24')=:tm ";
			db.set("tm", ro.getString("tm"));
		}
		
		// Each type has two forms that differ only in ordering: newest first when jskvar_sort is
		// absent, or the validated sort otherwise.
		if(ro.equals("apm_type", "AT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm ")
					.append(" where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server order by apm_time desc ")
					.toString()
				);
			} else {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed from zenterel_apm ")
					.append(" where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server ")
					.append(sort)
					.toString()
				);
			}
		} else if(ro.equals("apm_type", "DT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm ")
					.append(" where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server order by apm_time desc ")
					.toString()
				);
			} else {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm ")
					.append(" where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server ")
					.append(sort)
					.toString()
				);
			}
		} else if(ro.equals("apm_type", "EE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm ")
					.append(" where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server order by apm_time desc ")
					.toString()
				);
			} else {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_msg,apm_class,apm_file,apm_content from zenterel_apm ")
					.append(" where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server ")
					.append(sort)
					.toString()
				);
			}
		} else if(ro.equals("apm_type", "DE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm ")
					.append(" where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server order by apm_time desc ")
					.toString()
				);
			} else {
				db.query(new StringBuilder()
					.append(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query from zenterel_apm ")
					.append(" where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt ")
					.append(add_query)
					.append(" and apm_server=:apm_server ")
					.append(sort)
					.toString()
				);
			}
		}
		
		// preparePage is used instead of prepare so that setPage can limit the result; j_page
		// picks the page, at 20 rows each.
		db.preparePage();
		
		db.set("apm_server", ro.getString("j_tab"));
		
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));
		
		db.setPage(ro.getPage("j_page"), 20);
		db.execute();
		
		return db.getDList();
	}
	
	/**
	 * Returns a DData mapping AT, DT, EE and DE to the number of distinct groups rather than
	 * events, using the same grouping keys as getProgramsList. Three AT events where two share
	 * apm_program and apm_domethod give AT = 2.
	 */
	public DData getProgramsCount(RequestObject ro) throws Exception {
		
		DataBase db;
		
		if(ZenteRelCollector.watch_external)
				db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else	db = getDatabase();
		
		db.query(" select 'AT' dtype, count(*) dcnt from (select 1 cnt from zenterel_apm where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server group by apm_program,apm_domethod,apm_server) t1 ");
		db.query(" union all ");
		// DT and DE group on the apm_query text, so one program running different statements
		// counts once per statement.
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
		
		while(list.next()) {
			data.set( list.getString("dtype"), list.getString("dcnt") );
		}
		
		return data;
	}
	
	/**
	 * Returns one page of 20 groups for the requested apm_type with their event count. For the two
	 * time-warning types it also returns the max, min and rounded average of apm_elapsed; elapsed
	 * values 100, 150 and 201 give a_max 201, a_min 100 and a_avg 150.
	 */
	public DList getProgramsList(RequestObject ro) throws Exception {
		
		DataBase db;
		
		if(ZenteRelCollector.watch_external)
			db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else
			db = getDatabase();
		
		String sort = "";
		
		// only columns of the grouped result may be used for ordering
		if(!ro.nullString("jskvar_sort")) {
			if( ValidCheck.isRange( new String[] {
						"apm_server",
						"apm_program","apm_domethod","apm_query",
						"apm_class","apm_file","apm_msg",
						"a_max","a_min","a_avg","cnt" },
					ro.getString("jskvar_sort") )
				&&
				ValidCheck.isRange(new String[] {"","asc","desc"},
					ro.getString("jskvar_sort_type")) ) {
				sort = new StringBuilder()
					.append(" order by ")
					.append(ro.getString("jskvar_sort"))
					.append(" ")
					.append(ro.getString("jskvar_sort_type"))
					.toString();
			}
		}
		
		// Without a sort request, groups are ordered by their grouping columns.
		if(ro.equals("apm_type", "AT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm ")
					.append(" where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_program,apm_domethod,apm_server order by apm_program,apm_domethod ")
				.toString());
			} else {
				// The grouped query is wrapped in an outer select so the order by applies to its
				// output columns, including the aliases a_max, a_min, a_avg and cnt.
				db.query(new StringBuilder()
					.append(" select * from ")
					.append("(select apm_server,apm_program,apm_domethod,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm ")
					.append(" where apm_type='ACTION TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_program,apm_domethod,apm_server) ")
					.append(sort)
					.toString());
			}
		} else if(ro.equals("apm_type", "DT")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm ")
					.append(" where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_program,apm_query,apm_server order by apm_program,apm_query ")
				.toString());
			} else {
				db.query(new StringBuilder()
					.append(" select * from ")
					.append("(select apm_server,apm_program,apm_query,max(apm_elapsed) a_max, min(apm_elapsed) a_min, round(avg(apm_elapsed)) a_avg, count(*) cnt from zenterel_apm ")
					.append(" where apm_type='SERVICE TIME WARNING' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_program,apm_query,apm_server) ")
					.append(sort)
					.toString());
			}
		} else if(ro.equals("apm_type", "EE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm ")
					.append(" where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_class,apm_file,apm_msg,apm_server order by apm_class,apm_file,apm_msg ")
				.toString());
			} else {
				db.query(new StringBuilder()
					.append(" select * from ")
					.append("(select apm_server,apm_class,apm_file,apm_msg,count(*) cnt from zenterel_apm ")
					.append(" where apm_type='APPLICATION ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_class,apm_file,apm_msg,apm_server) ")
					.append(sort)
					.toString());
			}
		} else if(ro.equals("apm_type", "DE")) {
			if(ro.nullString("jskvar_sort")) {
				db.query(new StringBuilder()
					.append(" select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm ")
					.append(" where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_program,apm_query,apm_msg,apm_server order by apm_program,apm_query,apm_msg ")
				.toString());
			} else {
				db.query(new StringBuilder()
					.append(" select * from ")
					.append("(select apm_server,apm_program,apm_query,apm_msg,count(*) cnt from zenterel_apm ")
					.append(" where apm_type='SERVICE ERROR' and to_char(apm_time,'YYYY-MM-DD') between :sdt and :edt and apm_server=:apm_server ")
					.append(" group by apm_program,apm_query,apm_msg,apm_server) ")
					.append(sort)
					.toString());
			}
		}
		
		// Paging works as in getDetailList, with 20 groups per page.
		db.preparePage();
		
		db.set("apm_server", ro.getString("j_tab"));
		
		db.set("sdt", ro.getString("sdt"));
		db.set("edt", ro.getString("edt"));
		
		db.setPage(ro.getPage("j_page"), 20);
		db.execute();
		
		return db.getDList();
	}
	
	/**
	 * Returns the stored rows, newest first, that have the given apm_key and apm_type on the
	 * server, capped at the first 100 by setPage(1, 100). No date filter applies, and apm_map is
	 * selected for all four types.
	 */
	public DList getDetailInfoM(RequestObject ro) throws Exception {
		
		DataBase db;
		
		if(ZenteRelCollector.watch_external)
				db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else	db = getDatabase();
		
		if(ro.equals("apm_type", "AT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		} else if(ro.equals("apm_type", "DT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		} else if(ro.equals("apm_type", "EE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		} else if(ro.equals("apm_type", "DE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_key=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}
		
		db.preparePage();
		
		db.set("apm_server", ro.getString("j_tab"));
		
		db.set("apm_key", ro.getString("apm_key"));
		
		db.setPage(1, 100);
		db.execute();
		
		return db.getDList();
	}
	
	/**
	 * Works like getDetailInfoM, but apm_key is matched against the group a row belongs to rather
	 * than its own key: apm_program plus apm_domethod for AT, apm_class plus apm_file for EE, and
	 * apm_program alone for DT and DE.
	 */
	public DList getDetailInfoP(RequestObject ro) throws Exception {
		
		DataBase db;
		
		if(ZenteRelCollector.watch_external)
				db = getDatabase(ZenteRelCollector.watch_ds_name, ZenteRelCollector.watch_dbms);
		else	db = getDatabase();
		
		if(ro.equals("apm_type", "AT")) {
			// The two columns are joined with no separator, so the caller must send them
			// concatenated; program a with method b matches key ab.
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_url,apm_program,apm_domethod,apm_use_ip,apm_elapsed,apm_map from zenterel_apm where apm_type='ACTION TIME WARNING' and apm_program||apm_domethod=:apm_key and apm_server=:apm_server order by apm_time desc ");
		} else if(ro.equals("apm_type", "DT")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_elapsed,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_use_ip from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_program=:apm_key and apm_server=:apm_server order by apm_time desc ");
		} else if(ro.equals("apm_type", "EE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_query_key,apm_msg,apm_class,apm_file,apm_content,apm_map,apm_use_ip from zenterel_apm where apm_type='APPLICATION ERROR' and apm_class||apm_file=:apm_key and apm_server=:apm_server order by apm_time desc ");
		} else if(ro.equals("apm_type", "DE")) {
			db.query(" select apm_key,apm_server,to_char(apm_time,'YYYY-MM-DD HH24:MI:SS') apm_time,apm_program,apm_msg,apm_query_key,apm_query_name,apm_query_params,apm_query,apm_map,apm_use_ip from zenterel_apm where apm_type='SERVICE ERROR' and apm_program=:apm_key and apm_server=:apm_server order by apm_time desc ");
		}
		
		db.preparePage();
		
		db.set("apm_server", ro.getString("j_tab"));
		
		db.set("apm_key", ro.getString("apm_key"));
		
		// Only the first page of up to 100 rows is returned, so older matches beyond that cannot
		// be reached through this method.
		db.setPage(1, 100);
		db.execute();
		
		return db.getDList();
	}
}
