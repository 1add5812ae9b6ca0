package org.zenterel.console.apm;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

@Control(40)
public class ApmAction extends SystemChannel
{
	@Link("/jstarkconsole/apm/apm_programs_list.do")
	public void doApmProgramsList() throws Exception
	{
		setParamSet("ApmAction.doApmPrograms");
		setParam(new String[]{"apm_type","j_tab","sdt","edt"});
		ApmService service = ApmServiceFactory.getInstance();
		DList list = service.getProgramsList(ro);
		Txt txt = new Txt();
		
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		// The try/catch keeps the rest of onload running when there is no parent frame or the
		// parent lacks this function.
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_resizable_table_init(\"jskid_scroll_th\",true);");
		txt.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");
		txt.a("        jskfn_scroll_td_resize();");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		// Errors thrown by the reporter are swallowed so the error handler cannot raise a second
		// error.
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    window.onresize = function()");
		txt.a("    {");
		txt.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");
		txt.a("    };");

		txt.a("    var jskvar_sort=\""+js(ro.getString("jskvar_sort"))+"\";");
		// An absent sort type starts as asc, so the first header click sorts descending.
		txt.a("    var jskvar_sort_type=\""+js(ro.getString("jskvar_sort_type","asc"))+"\";");
		txt.a("    function fn_sort(column)");
		txt.a("    {");
		txt.a("        if(jskvar_sort_type==\"asc\")");
		txt.a("        {");
		txt.a("            jskvar_sort_type=\"desc\";");
		txt.a("        }");
		txt.a("        else");
		txt.a("        {");
		txt.a("            jskvar_sort_type=\"asc\";");
		txt.a("        }");
		// Every click flips the direction, even when a different column is chosen. The current
		// page number is kept, so re-sorting stays on the same page.
		txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab="+js(ro.getString("j_tab"))+"&apm_type="+js(ro.getString("apm_type"))+"&sdt="+js(ro.getString("sdt"))+"&edt="+js(ro.getString("edt"))+"&jskvar_sort=\"+column+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page="+js(ro.getString("j_page"))+"\";");
		txt.a("    };");

		txt.a("    function fn_view(apm_key)");
		txt.a("    {");
		// The popup is sized 100 px smaller than the screen in each dimension.
		txt.a("        var i_screen_with=window.screen.width-100;");
		txt.a("        var i_screen_height=window.screen.height-100;");
		// The key is encoded before it is appended as the last query parameter of the popup URL.
		txt.a("        apm_key=encodeURI(apm_key);");
		txt.a("        jskfn_popup_middle(\"apm_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_view_information.do\")+\"?gtype=p&j_tab="+js(ro.getString("j_tab"))+"&apm_type="+js(ro.getString("apm_type"))+"&apm_key=\"+apm_key, i_screen_with, i_screen_height, 1, 1);");
		txt.a("    };");

		txt.a("    function fn_page(page_no)");
		txt.a("    {");
		// Paging keeps the current sort column and direction. Both were written into the script
		// when the page was rendered.
		txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab="+js(ro.getString("j_tab"))+"&apm_type="+js(ro.getString("apm_type"))+"&sdt="+js(ro.getString("sdt"))+"&edt="+js(ro.getString("edt"))+"&jskvar_sort=\"+jskvar_sort+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page=\"+page_no;");
		txt.a("    };");
		
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body class=\"jskui_body_white\">");
		

		// the table's columns depend on the APM type
		if(ro.equals("apm_type","DT"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			// Each header re-renders the page through fn_sort. HtmlUtils.sort is given the column
			// name, which must match the name passed to fn_sort.
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_avg'); return false;\">Avg(ms)"+HtmlUtils.sort(ro,"a_avg")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_max'); return false;\">Max(ms)"+HtmlUtils.sort(ro,"a_max")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_min'); return false;\">Min(ms)"+HtmlUtils.sort(ro,"a_min")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_program'); return false;\">Program"+HtmlUtils.sort(ro,"apm_program")+"</a></th>");
			txt.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query"+HtmlUtils.sort(ro,"apm_query")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			// The header and body are separate tables, so the header stays in place while the body
			// scrolls. The onscroll handler keeps the header's horizontal position in step with
			// the body.
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			// Each row is built from the current cursor position. Only the fields that this
			// branch's header declares are read.
			while(list.next())
			{
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_program")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_avg")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_max")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_min")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_program"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_query"))+"</td>");
				txt.a("        </tr>");
			}
		}
		if(ro.equals("apm_type","AT"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_avg'); return false;\">Avg(ms)"+HtmlUtils.sort(ro,"a_avg")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_max'); return false;\">Max(ms)"+HtmlUtils.sort(ro,"a_max")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_min'); return false;\">Min(ms)"+HtmlUtils.sort(ro,"a_min")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"500\"><a onclick=\"fn_sort('apm_program'); return false;\">Program"+HtmlUtils.sort(ro,"apm_program")+"</a></th>");
			txt.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_domethod'); return false;\">doMethod"+HtmlUtils.sort(ro,"apm_domethod")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				// The view key is program and doMethod joined with no separator, so "ab"+"c" and
				// "a"+"bc" both give the key "abc".
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_program")+list.getString("apm_domethod")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_avg")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_max")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_min")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_program"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_domethod"))+"</td>");
				txt.a("        </tr>");
			}
		}
		else if(ro.equals("apm_type","EE"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_class'); return false;\">Class"+HtmlUtils.sort(ro,"apm_class")+"</a></th>");
			txt.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_file'); return false;\">File"+HtmlUtils.sort(ro,"apm_file")+"</a></th>");
			txt.a("        <th width=\"1000\"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg"+HtmlUtils.sort(ro,"apm_msg")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				// For exceptions the key is class followed directly by file name, with no
				// separator.
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_class")+list.getString("apm_file")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_class"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_file"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_msg"))+"</td>");
				txt.a("        </tr>");
			}
		}
		else if(ro.equals("apm_type","DE"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"350\"><a onclick=\"fn_sort('apm_program'); return false;\">Program"+HtmlUtils.sort(ro,"apm_program")+"</a></th>");
			txt.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg"+HtmlUtils.sort(ro,"apm_msg")+"</a></th>");
			txt.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query"+HtmlUtils.sort(ro,"apm_query")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_program")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_program"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_msg"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_query"))+"</td>");
				txt.a("        </tr>");
			}
		}

		// This closes the body table and the scrolling div opened by the branch that matched
		// apm_type. The pager is placed inside the scrolling div, after the table.
		txt.a("    </table>");
		txt.a("    <div class=\"jskui_br\"></div>");
		// The pager is built from the same list that the loops iterated, after all of its rows
		// have been written.
		txt.a("    <div class=\"jskui_group jskui_center jskui_nomargin\">"+HtmlUtils.getPageList(list)+"</div>");
		txt.a("    </div>");
		txt.a("</body>");
		txt.a("</html>");
		toPrint(txt);
	}

	private static String js(String s)
	{
		// A null input becomes the four characters null rather than throwing, so missing request
		// parameters still render.
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0;i<v.length();i++)
		{
			char c = v.charAt(i);
			// Control characters below 0x20 (newline, tab, CR) are escaped so a value can never
			// end a JavaScript string literal early, and so are U+2028 and U+2029, which older
			// JavaScript treats as line terminators inside strings. Escaping '<', '>' and '&'
			// keeps a value from forming a closing script tag inside the inline script block.
			if(c<0x20 || c=='"' || c=='\'' || c=='\\' || c=='<' || c=='>' || c=='&' || c=='\u2028' || c=='\u2029')
			{
				sb.append(String.format("\\u%04x",(int)c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String html(String s)
	{
		// A null input renders as the text null, matching js().
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0;i<v.length();i++)
		{
			char c = v.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// The single quote is escaped too, so the result is also usable inside
				// single-quoted attributes.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
