package org.zenterel.console.apm;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.WatchDataBase;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;
import org.zenterel.utils.DateUtils;

@Control(40)
public class ApmAction extends SystemChannel
{
	/*
	 * APM programs page: server tabs, date range, error type filters and an embedded list frame.
	 */
	@Link("/jstarkconsole/apm/apm_programs.do")
	public void doApmPrograms() throws Exception
	{
		setParamSet("ApmAction.doApmPrograms");
		setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });
		// Unless the request supplies them, the dates default to a range from seven days before
		// today up to today.
		ro.set("sdt", ro.getString("sdt", CoreUtils.toDate(DateUtils.getAddDay(DateUtils.getTime("yyyyMMdd"), "", -7), "-")));
		ro.set("edt", ro.getString("edt", DateUtils.getTime("yyyy-MM-dd")));
	
		WatchDataBase db = new WatchDataBase();
		DList list = db.getDatabaseDList("select apm_server from zenterel_apm group by apm_server");
	
		ro.setDefault("apm_type", "EE");
		// Without a tab parameter, the tab for this server's IP is selected.
		ro.set("j_tab", ro.getString("j_tab", ApplicationMaster.getIp()));
	
		ApmService service = ApmServiceFactory.getInstance();
		DData count = service.getProgramsCount(ro);
	
		Txt txt = new Txt();
	
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
	
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
	
		// The first frame load uses the request values. Later loads read the dates from the inputs
		// and add j_param=set.
		txt.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&sdt=" + escapeJs(ro.getString("sdt")) + "&edt=" + escapeJs(ro.getString("edt")) + "\";");
	
		txt.a("    };");
	
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
	
		txt.a("    window.onresize = function()");
		txt.a("    {");
		txt.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
		txt.a("    };");
	
		// Holds the selected type so that fn_page_reload keeps it after the user changes dates.
		txt.a("    var iapm_type=\"" + escapeJs(ro.getString("apm_type")) + "\";");
	
		txt.a("    function fn_change_apm_type(apm_type)");
		txt.a("    {");
		// Radio indexes 0 to 3 rely on the render order EE, DE, AT, DT; reordering the inputs
		// below breaks this mapping.
		txt.a("        if(apm_type==\"EE\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[0].checked=true;");
		txt.a("        }");
		txt.a("        else if(apm_type==\"DE\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[1].checked=true;");
		txt.a("        }");
		txt.a("        else if(apm_type==\"AT\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[2].checked=true;");
		txt.a("        }");
		txt.a("        else if(apm_type==\"DT\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[3].checked=true;");
		txt.a("        }");
		txt.a("        iapm_type=apm_type;");
		txt.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
		txt.a("    };");
	
		txt.a("    function fn_page_reload()");
		txt.a("    {");
		txt.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
		txt.a("    };");
	
		txt.a("    function jskfn_calendar()");
		txt.a("    {");
		txt.a("        jskfn_calendar_link(2,jskvar_calendar_name,\"sdt\",\"edt\");");
		// The frame reloads only when one of the two date fields was picked.
		txt.a("        if(jskvar_calendar_name==\"sdt\" || jskvar_calendar_name==\"edt\")");
		txt.a("        {");
		txt.a("            fn_page_reload();");
		txt.a("        }");
		txt.a("    };");
	
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		// The form is posted, so the current dates and type go with the new tab; only j_tab
		// travels on the URL.
		txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_programs.do\")+\"?j_tab=\"+j_tab;");
		txt.a("        jskfn_document(document.jskform);");
		txt.a("    };");
	
		txt.a(this.getScript());
	
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
		txt.a("<div class=\"jskui_header\">");
		// j_cate is set immediately before getCate() is called, so it is in place for that call.
		ro.set("j_cate", "E");
		txt.a(this.getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		txt.a("<div class=\"jskui_tab_group jskui_tab_group_br\">");
		while (list.next())
		{
			// The server name goes into a single-quoted onclick attribute. escapeJs output holds
			// only whitelisted chars, backslash and hex digits, so it needs no HTML escaping
			// there; the visible label uses escapeHtml instead.
			txt.a("    <div class=\"jskui_tab_item jskui_tab_item_width_150 " + (list.equals("apm_server", ro.getString("j_tab")) ? "jskui_tab_item_selected" : "") + "\" onclick=\"fn_tab('" + escapeJs(list.getString("apm_server")) + "');\">" + escapeHtml(list.getString("apm_server")) + "</div>");
		}
		txt.a("</div>");
	
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"80\">Date</th>");
		txt.a("    <td width=\"260\">");
		txt.a("    <input type=\"text\" name=\"sdt\" id=\"sdt\" value=\"" + escapeHtml(ro.getString("sdt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />~<input type=\"text\" name=\"edt\" id=\"edt\" value=\"" + escapeHtml(ro.getString("edt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
		txt.a("    </td>");
		txt.a("    <th width=\"80\">Type</th>");
		txt.a("    <td>");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_1\" value=\"EE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "EE") ? "checked" : "") + " onclick=\"fn_change_apm_type('EE');\" />");
		// The count keys must match the type codes used by the radios.
		txt.a("    <label for=\"apm_type_1\" class=\"jskui_style_radio_label\">Application Error [" + count.getInt("EE") + "]</label>");
		txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_2\" value=\"DE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DE") ? "checked" : "") + " onclick=\"fn_change_apm_type('DE');\" />");
		txt.a("    <label for=\"apm_type_2\" class=\"jskui_style_radio_label\">Service Error [" + count.getInt("DE") + "]</label>");
		txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_3\" value=\"AT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "AT") ? "checked" : "") + " onclick=\"fn_change_apm_type('AT');\" />");
		txt.a("    <label for=\"apm_type_3\" class=\"jskui_style_radio_label\">Action Slow [" + count.getInt("AT") + "]</label>");
		txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_4\" value=\"DT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DT") ? "checked" : "") + " onclick=\"fn_change_apm_type('DT');\" />");
		txt.a("    <label for=\"apm_type_4\" class=\"jskui_style_radio_label\">Service Slow [" + count.getInt("DT") + "]</label>");
		txt.a("    </td>");
		txt.a("    </tr>");
		txt.a("    </table>");
		txt.a("    </div>");
	
		txt.a("    <div class=\"jskui_group\">");
		txt.a("<iframe name=\"jskid_content_frame\" id=\"jskid_content_frame\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"340\" scrolling=\"no\" style=\"margin: 0px;\"></iframe>");
		txt.a("    </div>");
	
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		this.toPrint(txt);
	}

	private static String escapeJs(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == ':')
			{
				sb.append(c);
			}
			else
			{
				// Each UTF-16 char is escaped on its own, so a surrogate pair becomes two escapes
				// that JavaScript joins back into one character. Output can be up to six times the
				// input length.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the five characters that could end a double-quoted attribute or open markup. A null
	 * input returns null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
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

}
