package org.zenterel.console.are;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JCache;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.hs.FileInfoBean;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.PropertiesBean;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;
import org.zenterel.utils.DateUtils;

/**
 * Console pages for upload storage and status, and for the data cache. Each handler builds a full
 * HTML page into a Txt and prints it.
 */
@Control(40)
public class AreAction extends SystemChannel
{
	/**
	 * Replaces the five characters &, <, >, " and ' with entities and copies everything else
	 * unchanged. A null input becomes the text "null" through String.valueOf. For example, a<b
	 * becomes a&lt;b.
	 */
	private static String escapeHtml(String s)
	{
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0; i<v.length(); i++)
		{
			char c = v.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Lists every upload directory key from the fileupload properties with its path, configured
	 * storage and max sizes, and measured size on disk. The sizes on disk are also summed into one
	 * total.
	 */
	@Link("/jstarkconsole/are/are_fileupload_storage.do")
	public void doAreFileuploadStorage() throws Exception
	{
		// FILEUPLOAD properties 에 처리를 함..

		JConfigEx.getInstance("fileupload");
		PropertiesBean pomap = (PropertiesBean) JConfigEx.properties_map.get("fileupload");

		ConcurrentHashMap<String,String> list = pomap.pmap;

		String[] name;
		String[] value;

		int rt = 0;
		String k;

		Set<String> set2 = list.keySet();
		Iterator<String> keys2 = set2.iterator();
		if(keys2!=null)
		{
			while(keys2.hasNext())
			{
				k = keys2.next();
				if(k.indexOf(".upload_dir")>-1)
					rt++;
			}
		}

		name = new String[rt];
		value = new String[rt];

		String d_name = "";
		String d_value = "";

		// The second pass must pick out exactly the keys the first pass counted, because k2
		// indexes arrays sized to rt. Any key containing ".upload_dir" anywhere counts, not only
		// as a suffix.
		Set<String> set = list.keySet();
		Iterator<String> keys = set.iterator();
		int k2=0;
		if(keys!=null)
		{
			while(keys.hasNext())
			{
				k = keys.next();

				if(k.indexOf(".upload_dir")>-1)
				{
					name[k2]=k;
					value[k2]=list.get( name[k2] );
					k2++;
				}
			}
		}

		// The map iterates in no fixed order, so the pairs are sorted ascending by name. Each swap
		// moves the value with its name so the two arrays stay aligned. With zero or one entry the
		// outer loop never runs.
		for(int i=0; i<name.length-1;i++)
		{
			for(int ii=i+1; ii<name.length;ii++)
			{
				if( name[i].compareTo(name[ii])>0 )
				{
					d_name=name[i];
					d_value=value[i];
					name[i]=name[ii];
					value[i]=value[ii];
					name[ii]=d_name;
					value[ii]=d_value;
				}
			}
		}

		// This total is the sum of the measured directory sizes, not of the configured
		// storage_size values.
		long storage_size = 0;
		DList dlist = new DList();

		for(int i=0;i<name.length;i++)
		{
			DData ddata2 = new DData();
			ddata2.set("name", name[i]);
			ddata2.set("value", value[i]);

			// The stored path is converted before it is measured. The Value column shows the same
			// converted form.
			long dir_size = CoreUtils.getDirSize( CoreUtils.toConvertPath(value[i]) );
			storage_size+=dir_size;

			ddata2.set("size", FileInfoUtils.convertFileSize(dir_size));

			dlist.add(ddata2);
		}

		JConfigEx confex = JConfigEx.getInstance("fileupload");

		Txt txt = new Txt();

		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
			txt.a("<head>");
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");

			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
			txt.a("    };");

			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");

			// The tab codes A and B here must match the codes in tablist, or a tab click leads
			// nowhere.
			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_storage.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_status.do\");");
			txt.a("        }");
			txt.a("    };");

			txt.a( getScript() );

			txt.a("</script>");
			txt.a("</head>");

			txt.a("<body>");
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");

			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");

			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","D");
			txt.a( getCate() );
			txt.a("</div>");
			txt.a("<div class=\"jskui_main\">");
			// j_tab is set on ro just before ro is handed to getTabList, and it names this page's
			// own tab code.
			ro.set("j_tab","A");

			DList tablist = new DList();
			tablist.add(new String[]{"Storage","A"} );
			tablist.add(new String[]{"Status","B"} );

			txt.a( HtmlUtils.getTabList(ro, tablist, true, 130) );

			txt.a("    <div class=\"jskui_group jskui_right\">");
			txt.a( "FileUpload Storage Total Size : " + FileInfoUtils.convertFileSize(storage_size));
			txt.a("    </div>");

			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");
			txt.a("    <th>Name</th>");
			txt.a("    <th>Value</th>");
			txt.a("    <th>Storage</th>");
			txt.a("    <th>Max</th>");
			txt.a("    <th width=\"120\">Size</th>");
			txt.a("    </tr>");

			while( dlist.next() )
			{
				String key = dlist.getString("name");
				// Both replace calls strip every occurrence, not just a prefix or suffix. For
				// example, "UPLOAD.images.upload_dir" becomes "images", which is then looked up as
				// "UPLOAD.images.storage_size" and "UPLOAD.images.max_size".
				key = key.replace("UPLOAD.","");
				key = key.replace(".upload_dir","");

				long s_size = confex.getLong("fileupload", "UPLOAD." + key + ".storage_size");

				String str_size = FileInfoUtils.convertFileSize(s_size);

				long m_size = confex.getLong("fileupload", "UPLOAD." + key + ".max_size");
				String max_size = FileInfoUtils.convertFileSize(m_size);

				txt.a("    <tr>");
				txt.a("       <td>" + dlist.i + "</td>");
				txt.a("       <td class=\"jskui_left\">" + key + "</td>");
				txt.a("       <td class=\"jskui_left\">" + CoreUtils.toConvertPath(dlist.getString("value")) + "</td>");
				txt.a("       <td class=\"jskui_right\">" + str_size + "</td>");
				txt.a("       <td class=\"jskui_right\">" + max_size + "</td>");
				txt.a("       <td class=\"jskui_right\">" + dlist.getString("size") + "</td>");
				txt.a("    </tr>");
			}

			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");

			txt.a("</div>");

			txt.a("</form>");
			txt.a("</body>");

		txt.a("</html>");

		toPrint(txt);
	}

	/**
	 * Lists every transfer in file_io_table with a progress bar, sizes, rate and times. Action
	 * type 0 counts as an upload, and any other value as a download.
	 */
	@Link("/jstarkconsole/are/are_fileupload_status.do")
	public void doAreFileuploadStatus() throws Exception
	{
		ConcurrentHashMap<String,FileInfoBean> list = FileInfoUtils.file_io_table;

		Set<String> set = list.keySet();
		Iterator<String> keys = set.iterator();
		FileInfoBean ufclass;
		String name;

		DList dlist = new DList();

		if(keys!=null)
		{
			StringBuilder msg = new StringBuilder();

			while(keys.hasNext())
			{
				name = keys.next();
				ufclass = list.get(name);

				// The builder is reused for every entry. delete clamps an end past the length, so
				// passing the capacity clears the whole contents.
				msg.delete(0, msg.capacity() );

				String current = FileInfoUtils.convertFileSize(ufclass.current);
				String total = FileInfoUtils.convertFileSize(ufclass.total);

				int percent = FileInfoUtils.getPercent(ufclass.total, ufclass.current);
				String rate = FileInfoUtils.getRate(ufclass.starttime, ufclass.current);

				String time1 = FileInfoUtils.getTimeElapsed(ufclass.starttime);
				String time2 = FileInfoUtils.getTimeEstimated(ufclass.total, ufclass.starttime, ufclass.current);

				String bar_color;
				String ing_nm;

				// action type 0 is an upload, anything else a download
				if(ufclass.actiontype==0)
				{
					bar_color = "#B0E000";
					ing_nm = "Uploading...";
				}
				else
				{
					bar_color = "#63A0F3";
					ing_nm = "Downloading...";
				}

				// The file name is escaped before it goes into the page. The head is later written
				// out as is, with no further escaping.
				String head = "<br />File : " + escapeHtml(ufclass.filename) + " " + ing_nm + "<br />";
				// The two cells split the bar by percent. For example, 30 gives a 30% coloured
				// cell and a 70% empty cell, so percent is expected to stay within 0 to 100.
				msg.append("<table height='20px' width='400px' bgcolor='#eeeeee' "
	                      +"style='border:1px solid #cccccc;padding:0px'>"
	                      +"<tr>"
	                        +"<td bgcolor='"+bar_color+"' width='"+ percent +"%' "
	                             +"style='padding:0px;border:0px'>"
	                        +"</td>"
	                        +"<td width='"+ (100 - percent) +"%' "
	                            +"style='padding:0px;border:0px'>"
	                        +"</td>"
	                      +"</tr>"
	                    +"</table></center>");
				if(ufclass.actiontype==0)
	                msg.append("Upload : " + current + " from " + total + ". (" + percent + "%) (Speed : " + rate + ")" +"<br />");
				else
					msg.append("Download : " + current + " from " + total + ". (" + percent + "%) (Speed : " + rate + ")" +"<br />");

				msg.append("Time : " + time1 + " from " + time2 + "<br />&nbsp;");

				DData ddata = new DData();
				ddata.set("name", ufclass.fileid);
				ddata.set("filepath", ufclass.filepath);
				ddata.set("head", head);
				ddata.set("msg",msg.toString());
				dlist.add(ddata);
			}
		}

		Txt txt = new Txt();

		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
			txt.a("<head>");
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");

			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
			txt.a("    };");

			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");

			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_storage.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_status.do\");");
			txt.a("        }");
			txt.a("    };");

			txt.a( getScript() );

			txt.a("</script>");
			txt.a("</head>");

			txt.a("<body>");
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");

			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");

			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","D");
			txt.a( getCate() );
			txt.a("</div>");
			txt.a("<div class=\"jskui_main\">");
			// This page sets tab B, while the storage page sets A for the same two-entry tab list.
			ro.set("j_tab","B");

			DList tablist = new DList();
			tablist.add(new String[]{"Storage","A"} );
			tablist.add(new String[]{"Status","B"} );

			txt.a( HtmlUtils.getTabList(ro, tablist, true, 130) );

			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");
			txt.a("    <th>Name</th>");
			txt.a("    <th width=\"450\">Value</th>");
			txt.a("    </tr>");

			while( dlist.next() )
			{
				txt.a("    <tr>");
				txt.a("       <td>" + dlist.i + "</td>");
				// The file id is shown under the "Session ID" label. Both the id and the path are
				// escaped on output.
				txt.a("       <td class=\"jskui_left\">Session ID : " + escapeHtml(dlist.getString("name"))+ "<br />Path : " + escapeHtml(dlist.getString("filepath")) + "</td>");
				txt.a("       <td class=\"jskui_left\">" + dlist.getString("head") + CoreUtils.reHtml(dlist.getString("msg")) + "</td>");
				txt.a("    </tr>");
			}

			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");

			txt.a("</div>");

			txt.a("</form>");
			txt.a("</body>");

		txt.a("</html>");

		toPrint(txt);
	}

	/**
	 * Lists the data cache entries and deletes one when its key is posted back to this page.
	 */
	@Link("/jstarkconsole/are/are_data_cache.do")
	public void doAreDataCache() throws Exception
	{
		// A deletion runs only when the request is inside and posted, and del_key is not null. It
		// happens before getTable is read, so the listing already leaves out the removed entry.
		if( ro.isInsideRequest()==true && ro.isPost()==true )
		{
			if(! ro.nullString("del_key") )
			{
				// 캐시 삭제함..
				JCache.remove( ro.getString("del_key") );
			}
		}

		DList list = JCache.getTable();
		
		// The rows are sorted ascending by key, so the No. column and the row order follow the
		// key.
		list.setSort("key", "asc");
		
		Txt txt = new Txt();

		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
			txt.a("<head>");
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");

			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
			txt.a("    };");

			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");
			
			// The confirm callback is passed with no argument, so the key waits in v_key until
			// fn_delete_cache_save copies it into the hidden del_key field and posts the form back
			// to this same page.
			txt.a("    var v_key;");

			txt.a("    function fn_delete_cache(key)");
			txt.a("    {");
			txt.a("        v_key=key;");
			txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_cache_save);");
			txt.a("    };");
			txt.a("    function fn_delete_cache_save()");
			txt.a("    {");
			txt.a("        jskfn.getId(\"del_key\").value=v_key;");
			txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");");
			txt.a("        jskfn_document(document.jskform);");
			txt.a("    };");

			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_cache.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"C\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_revision_cache.do\");");
			txt.a("        }");
			txt.a("    };");

			txt.a( getScript() );

			txt.a("</script>");
			txt.a("</head>");

			txt.a("<body>");
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");

			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","E");
			txt.a( getCate() );
			txt.a("</div>");
			txt.a("<div class=\"jskui_main\">");
			ro.set("j_tab","A");

			DList tablist = new DList();
			tablist.add(new String[]{"Data Cache","A"} );
			tablist.add(new String[]{"Query Cache","B"} );
			tablist.add(new String[]{"Revision Cache","C"} );

			txt.a( HtmlUtils.getTabList(ro, tablist, true, 130) );

			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"50\">No.</th>");
			txt.a("    <th>Cache ID</th>");
			txt.a("    <th width=\"150\">Last Time</th>");
			txt.a("    <th width=\"50\">Cnt</th>");
			txt.a("    <th width=\"80\">Type</th>");
			txt.a("    <th width=\"50\">Del</th>");
			txt.a("    </tr>");

			while( list.next() )
			{
				txt.a("    <tr>");
				txt.a("       <td>" + list.i + "</td>");
				txt.a("       <td class=\"jskui_left\">" + list.getString("id") + "</td>");
				txt.a("       <td>" + DateUtils.getTime("", list.getLong("time")) + "</td>");
				txt.a("       <td>" + list.getString("cnt") + "</td>");
				// The flags are checked separately. An entry with both set shows "DDataDList", and
				// one with neither shows an empty cell.
				txt.a("       <td>"+ (list.getBoolean("data")?"DData":"")+(list.getBoolean("list")?"DList":"") + "</td>");
				txt.a("       <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_cache('"+list.getString("key")+"'); return false;\">Delete</button></td>");
				txt.a("    </tr>");
			}

			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");

			txt.a("</div>");

			txt.a("</form>");
			txt.a("</body>");

		txt.a("</html>");

		toPrint(txt);
	}
}
