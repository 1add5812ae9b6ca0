package org.zenterel.console.apm;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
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

    private static String toJsString(String s)
    {
	// A null input is returned as null, so string concatenation then writes the text "null".
	if (s == null)
	{
	    return s;
	}
	StringBuilder sb = new StringBuilder(s.length());
	for (char c : s.toCharArray())
	{
	    if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029')
	    {
		sb.append(String.format("\\u%04x", (int) c));
	    }
	    else
	    {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    private static String toHtml(String s)
    {
	// A null input is returned as null, as in toJsString.
	if (s == null)
	{
	    return s;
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

    @Link("/jstarkconsole/apm/apm_monitoring.do")
    public void doApmMonitoring() throws Exception
    {
	setParamSet("ApmAction.doApmMonitoring");
	setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });

	// The default range is the last seven days through today, and both ends use the yyyy-MM-dd
	// form.
	ro.set("sdt", ro.getString("sdt", CoreUtils.toDate(DateUtils.getAddDay(DateUtils.getTime("yyyyMMdd"), "", -7), "-")));
	ro.set("edt", ro.getString("edt", DateUtils.getTime("yyyy-MM-dd")));

	DList jsk_list_agent = new WatchDataBase().getDatabaseDList("select apm_server from zenterel_apm group by apm_server");

	// With no tab chosen, the default tab is this server's IP. It is compared against apm_server
	// values when the tab is highlighted.
	ro.set("j_tab", ro.getString("j_tab", ApplicationMaster.getIp()));
	// The radio buttons and the graph colour both rely on apm_type holding one of EE, DE, AT or
	// DT.
	ro.setDefault("apm_type", "EE");

	/*
	 * 카운트 정보 얻기
	 */
	ApmService service = ApmServiceFactory.getInstance();
	DData jsk_count = service.getMonitorCount(ro);

	Txt jsk_out = new Txt();
	jsk_out.a("<!DOCTYPE html>");
	jsk_out.a("<html lang=\"ko\">");
	jsk_out.a("<head>");
	jsk_out.a(CommonUtils.getHeader(ro));
	jsk_out.a("<script type=\"text/javascript\">");
	jsk_out.a("    window.onload = function()");
	jsk_out.a("    {");
	// The page may be loaded outside a parent that defines jskfn_offloading, so a failure here is
	// ignored.
	jsk_out.a("        try{parent.jskfn_offloading();}catch(e){}");
	jsk_out.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
	jsk_out.a("        jskfn.getId(\"jskid_graph_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=" + toJsString(ro.getString("apm_type")) + "&sdt=" + toJsString(ro.getString("sdt")) + "&edt=" + toJsString(ro.getString("edt")) + "\";");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=" + toJsString(ro.getString("apm_type")) + "&sdt=" + toJsString(ro.getString("sdt")) + "&edt=" + toJsString(ro.getString("edt")) + "\";");
	jsk_out.a("    };");
	jsk_out.a("    window.onerror = function(msg,url,line)");
	jsk_out.a("    {");
	jsk_out.a("        try{jskfn_error(msg,url,line);}catch(e){}");
	jsk_out.a("    };");
	jsk_out.a("    window.onresize = function()");
	jsk_out.a("    {");
	jsk_out.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
	jsk_out.a("    };");
	// This keeps the chosen type on the client, so later frame reloads use it instead of the value
	// the server rendered.
	jsk_out.a("    var iapm_type=\"" + toJsString(ro.getString("apm_type")) + "\";");
	jsk_out.a("    function fn_change_apm_type(apm_type)");
	jsk_out.a("    {");
	jsk_out.a("        if(apm_type==\"EE\")");
	jsk_out.a("        {");
	// The index order 0 to 3 must match the order in which the EE, DE, AT and DT radios are
	// written in the body.
	jsk_out.a("            jskfn.getName(\"apm_type\")[0].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        else if(apm_type==\"DE\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[1].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        else if(apm_type==\"AT\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[2].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        else if(apm_type==\"DT\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[3].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        iapm_type=apm_type;");
	// sdt and edt are read from the inputs when the function runs, not from the values the server
	// rendered.
	jsk_out.a("        jskfn.getId(\"jskid_graph_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("    };");
	jsk_out.a("    function fn_change_detail_day(dt)");
	jsk_out.a("    {");
	// This narrows only the content frame to the single day dt. The graph frame drills itself down
	// in fn_view_day.
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+dt+\"&edt=\"+dt;");
	jsk_out.a("    };");
	jsk_out.a("    function fn_change_detail_time(dt,tm)");
	jsk_out.a("    {");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+dt+\"&edt=\"+dt+\"&tm=\"+tm;");
	jsk_out.a("    };");
	jsk_out.a("    function fn_page_reload()");
	jsk_out.a("    {");
	jsk_out.a("        jskfn.getId(\"jskid_graph_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("    };");
	jsk_out.a("    function jskfn_calendar()");
	jsk_out.a("    {");
	jsk_out.a("        jskfn_calendar_link(2,jskvar_calendar_name,\"sdt\",\"edt\");");
	jsk_out.a("        if(jskvar_calendar_name==\"sdt\" || jskvar_calendar_name==\"edt\")");
	jsk_out.a("        {");
	jsk_out.a("            fn_page_reload();");
	jsk_out.a("        }");
	jsk_out.a("    };");
	jsk_out.a("    function fn_tab(j_tab)");
	jsk_out.a("    {");
	// The form is posted, so the current date and type fields travel along with the new j_tab.
	jsk_out.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_monitoring.do\")+\"?j_tab=\"+j_tab;");
	jsk_out.a("        jskfn_document(document.jskform);");
	jsk_out.a("    };");
	jsk_out.a(getScript());
	jsk_out.a("</script>");
	jsk_out.a("</head>");
	jsk_out.a("<body>");
	jsk_out.a("<form name=\"jskform\" method=\"post\" action=\"\">");
	jsk_out.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
	jsk_out.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");

	jsk_out.a("<div class=\"jskui_header\">");
	ro.set("j_cate", "D");
	jsk_out.a(getCate());
	jsk_out.a("</div>");

	jsk_out.a("<div class=\"jskui_main\">");
	jsk_out.a("<div class=\"jskui_tab_group jskui_tab_group_br\">");
	while (jsk_list_agent.next())
	{
	    // The JavaScript escaping runs first and the HTML escaping last. The browser decodes the
	    // attribute before it runs the handler, so this order must be kept.
	    jsk_out.a("    <div class=\"jskui_tab_item jskui_tab_item_width_150 " + (jsk_list_agent.equals("apm_server", ro.getString("j_tab")) ? "jskui_tab_item_selected" : "") + "\" onclick=\"fn_tab('" + toHtml(toJsString(jsk_list_agent.getString("apm_server"))) + "');\">" + toHtml(jsk_list_agent.getString("apm_server")) + "</div>");
	}
	jsk_out.a("</div>");

	jsk_out.a("    <div class=\"jskui_group\">");
	jsk_out.a("    <table class=\"jskui_search jskui_nostripe_y\">");
	jsk_out.a("    <tr>");
	jsk_out.a("    <th width=\"80\">Date</th>");
	jsk_out.a("    <td width=\"260\">");
	jsk_out.a("    <input type=\"text\" name=\"sdt\" id=\"sdt\" value=\"" + toHtml(ro.getString("sdt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />~<input type=\"text\" name=\"edt\" id=\"edt\" value=\"" + toHtml(ro.getString("edt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
	jsk_out.a("    </td>");
	jsk_out.a("    <th width=\"80\">Type</th>");
	jsk_out.a("    <td>");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_1\" value=\"EE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "EE") ? "checked" : "") + " onclick=\"fn_change_apm_type('EE');\" />");
	jsk_out.a("    <label for=\"apm_type_1\" class=\"jskui_style_radio_label\">Application Error [" + jsk_count.getInt("EE") + "]</label>");
	jsk_out.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_2\" value=\"DE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DE") ? "checked" : "") + " onclick=\"fn_change_apm_type('DE');\" />");
	jsk_out.a("    <label for=\"apm_type_2\" class=\"jskui_style_radio_label\">Service Error [" + jsk_count.getInt("DE") + "]</label>");
	jsk_out.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_3\" value=\"AT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "AT") ? "checked" : "") + " onclick=\"fn_change_apm_type('AT');\" />");
	jsk_out.a("    <label for=\"apm_type_3\" class=\"jskui_style_radio_label\">Action Slow [" + jsk_count.getInt("AT") + "]</label>");
	jsk_out.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_4\" value=\"DT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DT") ? "checked" : "") + " onclick=\"fn_change_apm_type('DT');\" />");
	jsk_out.a("    <label for=\"apm_type_4\" class=\"jskui_style_radio_label\">Service Slow [" + jsk_count.getInt("DT") + "]</label>");
	jsk_out.a("    </td>");
	jsk_out.a("    </tr>");
	jsk_out.a("    </table>");
	jsk_out.a("    </div>");

	jsk_out.a("    <div class=\"jskui_group\">");
	jsk_out.a("<iframe name=\"jskid_graph_frame\" id=\"jskid_graph_frame\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"125\" scrolling=\"auto\" style=\"margin: 0px;\"></iframe>");
	jsk_out.a("    </div>");

	jsk_out.a("    <div class=\"jskui_group\">");
	jsk_out.a("<iframe name=\"jskid_content_frame\" id=\"jskid_content_frame\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"200\" scrolling=\"no\" style=\"margin: 0px;\"></iframe>");
	jsk_out.a("    </div>");
	jsk_out.a("</div>");
	jsk_out.a("</form>");
	jsk_out.a("</body>");
	jsk_out.a("</html>");

	toPrint(jsk_out);
    }

    @Link("/jstarkconsole/apm/apm_graph_list.do")
    public void doApmGraphList() throws Exception
    {
	setParamSet("ApmAction.doApmMonitoring");
	setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });
	// Step 1 draws one bar per day, and clicking a bar drills down. Step 2 draws one bar per time
	// for a single day and adds an UP link.
	ro.setDefault("step", "1");

	ApmService service = ApmServiceFactory.getInstance();

	DList jsk_list = service.getGraphList(ro);
	String jsk_step = ro.getString("step", "1");

	Txt jsk_out = new Txt();
	jsk_out.a("<!DOCTYPE html>");
	jsk_out.a("<html lang=\"ko\">");
	jsk_out.a("<head>");
	jsk_out.a(CommonUtils.getHeader(ro));
	jsk_out.a("<script type=\"text/javascript\">");
	jsk_out.a("    window.onerror = function(msg,url,line)");
	jsk_out.a("    {");
	jsk_out.a("        try{jskfn_error(msg,url,line);}catch(e){}");
	jsk_out.a("    };");
	jsk_out.a("    function fn_view_up()");
	jsk_out.a("    {");
	jsk_out.a("        parent.fn_page_reload();");
	jsk_out.a("    };");
	jsk_out.a("    function fn_view_day(dt)");
	jsk_out.a("    {");
	jsk_out.a("        parent.fn_change_detail_day(dt);");
	// This updates the parent's detail frame, then reloads this frame at step 2 for that single
	// day (sdt equals edt).
	jsk_out.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=" + toJsString(ro.getString("apm_type")) + "&sdt=\"+dt+\"&edt=\"+dt+\"&step=2\";");
	jsk_out.a("    };");
	jsk_out.a("    function fn_view_time(dt,tm)");
	jsk_out.a("    {");
	jsk_out.a("        parent.fn_change_detail_time(dt,tm);");
	jsk_out.a("    };");
	jsk_out.a("</script>");
	jsk_out.a("</head>");
	jsk_out.a("<body class=\"jskui_body_white\">");

	// For an empty list, only an empty body is written.
	if (!jsk_list.isNull())
	{
	    // An apm_type outside the four known values leaves the bar colour empty.
	    String jsk_color = "";
	    if (ro.equals("apm_type", "AT"))
	    {
		jsk_color = "#ffeb46";
	    }
	    else if (ro.equals("apm_type", "DT"))
	    {
		jsk_color = "#ffeb46";
	    }
	    else if (ro.equals("apm_type", "EE"))
	    {
		jsk_color = "#c51f1f";
	    }
	    else if (ro.equals("apm_type", "DE"))
	    {
		jsk_color = "#c51f1f";
	    }
	    jsk_out.a("    <table class=\"jskui_scroll\">");
	    jsk_out.a("        <tr height=\"70\">");
	    // The extra UP cell in step 2 is matched by the sdt cell in the label row, which keeps the
	    // columns aligned.
	    if ("2".equals(jsk_step))
	    {
		jsk_out.a("            <td width=\"80\" height=\"70\" align=\"center\">");
		jsk_out.a("                <a onclick=\"fn_view_up(); return false;\">UP</a>");
		jsk_out.a("            </td>");
	    }
	    int jsk_cnt = 0;
	    int jsk_height = 0;
	    int jsk_max = CoreUtils.getListMax(jsk_list, "cnt");
	    String i_width = "80";
	    // Step 2 uses narrower columns, presumably because it shows more bars per row than step 1.
	    if ("2".equals(ro.getString("step")))
	    {
		i_width = "70";
	    }
	    while (jsk_list.next())
	    {
		jsk_out.a("        <td width=\"" + i_width + "\" height=\"70\" align=\"center\" valign=\"bottom\" style=\"border:1px solid #c9c9c9;\">");
		jsk_cnt = jsk_list.getInt("cnt");
		// A zero count draws no bar, only the empty bordered cell.
		if (jsk_cnt > 0)
		{
		    // This scales bars to at most 68px inside the 70px row. The division is done in
		    // integers, so the fraction is dropped before Math.round. For example, cnt 5 with max
		    // 12 gives 340 / 12 = 28px. cnt * 68 overflows int once cnt is above about 31.5
		    // million.
		    jsk_height = Math.round(jsk_cnt * 68 / jsk_max);
		    jsk_out.a("            <table style=\"height:" + jsk_height + "px !important;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		    jsk_out.a("            <tr>");
		    jsk_out.a("            <td width=\"30\" align=\"right\" valign=\"bottom\" style=\"border:0px;text-align:right;height:" + jsk_height + "px\">");
		    jsk_out.a("            <table width=\"30\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		    jsk_out.a("            <tr style=\"height:" + jsk_height + "px !important\">");
		    if ("1".equals(jsk_step))
		    {
			jsk_out.a("        <td height=\"" + jsk_height + "\" bgcolor=\"" + jsk_color + "\" onclick=\"fn_view_day('" + toHtml(toJsString(jsk_list.getString("dt"))) + "');\" style=\"cursor:pointer;border:0px;height:" + jsk_height + "px !important\"></td>");
		    }
		    else if ("2".equals(jsk_step))
		    {
			jsk_out.a("        <td height=\"" + jsk_height + "\" bgcolor=\"" + jsk_color + "\" onclick=\"fn_view_time('" + toHtml(toJsString(jsk_list.getString("dt"))) + "','" + toHtml(toJsString(jsk_list.getString("tm"))) + "');\" style=\"cursor:pointer;border:0px;height:" + jsk_height + "px !important\"></td>");
		    }
		    jsk_out.a("            </tr>");
		    jsk_out.a("            </table>");
		    jsk_out.a("            </td>");
		    jsk_out.a("            <td width=\"35\" valign=\"bottom\" style=\"border:0px;text-align:left\">" + jsk_list.getString("cnt") + "</td>");
		    jsk_out.a("            </tr>");
		    jsk_out.a("            </table>");
		}
		jsk_out.a("        </td>");
	    }
	    jsk_out.a("        </tr>");
	    jsk_out.a("        <tr bgcolor=\"#7b95a8\" height=\"25\">");
	    // This label cell sits under the UP cell and shows the single day being detailed.
	    if ("2".equals(jsk_step))
	    {
		jsk_out.a("            <td align=\"center\"><font color=\"#ffffff\">" + toHtml(ro.getString("sdt")) + "</font></td>");
	    }
	    // init() rewinds the list after the bar loop has consumed it. Without it, no label cells
	    // would be written.
	    for (jsk_list.init(); jsk_list.next();)
	    {
		if ("1".equals(jsk_step))
		{
		    jsk_out.a("        <td align=\"center\"><a onclick=\"fn_view_day('" + toHtml(toJsString(jsk_list.getString("dt"))) + "'); return false;\"><font color=\"#ffffff\">" + toHtml(jsk_list.getString("dt")) + "</font></a></td>");
		}
		else if ("2".equals(jsk_step))
		{
		    jsk_out.a("        <td align=\"center\"><a onclick=\"fn_view_time('" + toHtml(toJsString(jsk_list.getString("dt"))) + "','" + toHtml(toJsString(jsk_list.getString("tm"))) + "'); return false;\"><font color=\"#ffffff\">" + toHtml(jsk_list.getString("tm")) + "</font></a></td>");
		}
	    }
	    jsk_out.a("        </tr>");
	    jsk_out.a("    </table>");
	}

	jsk_out.a("</body>");
	jsk_out.a("</html>");

	toPrint(jsk_out);
    }

}
