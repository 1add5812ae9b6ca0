package org.zenterel.console.apm;

import java.util.ArrayList;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.LogBean;
import org.zenterel.framework.core.hs.LoggingManager;
import org.zenterel.framework.core.hs.RealtimeLog;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * Console page listing the realtime event buffers that RealtimeLog keeps, one tab per buffer, with
 * an optional reset of the tab being shown.
 */
@Control(40)
public class ApmAction extends SystemChannel
{
    /**
     * Renders the whole page as one string. Unknown j_tab values leave the list empty, so only the
     * header, tab bar and an empty group are written.
     */
    @Link("/jstarkconsole/apm/apm_realtime_event.do")
    public void doApmRealtimeEvent() throws Exception
    {
        // With no tab in the request, application errors are shown first.
        ro.setDefault("j_tab", "EE");

        ArrayList list = new ArrayList();

        if(ro.equals("j_tab", "EE"))
        {
            // The reset runs before the read, so the page after the confirmed reset already shows
            // the emptied buffer. Only the buffer of the selected tab is cleared.
            if(ro.getBoolean("reset")) RealtimeLog.setAppErrClear();
            list = RealtimeLog.getAppErr();
        }
        else if(ro.equals("j_tab", "DE"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setDBErrClear();
            list = RealtimeLog.getDBErr();
        }
        else if(ro.equals("j_tab", "AT"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setActionWarnClear();
            list = RealtimeLog.getActionWarn();
        }
        else if(ro.equals("j_tab", "DT"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setDBWarnClear();
            list = RealtimeLog.getDBWarn();
        }
        else if(ro.equals("j_tab", "TL"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setDBTraceClear();
            list = RealtimeLog.getDBTrace();
        }
        else if(ro.equals("j_tab", "CS"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setConsoleClear();
            list = RealtimeLog.getConsole();
        }

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        // Wrapped in try so the page still loads when the parent frame lacks this function.
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        // Switching tabs never carries reset=true, so only fn_reset_save can clear a buffer.
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\")+\"?j_tab=\"+j_tab;");
        txt.a("    };");
        // Copies the hidden textarea of one entry into the hidden "query" field and the cell id
        // into "query_id", then posts the form to apm_query_bind.do.
        txt.a("    function fn_bind(bind,query)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"query\").value=jskfn.getId(bind).value;");
        txt.a("        jskfn.getId(\"query_id\").value=query;");
        txt.a("         document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_reset()");
        txt.a("    {");
        // The buffer is only cleared after the parent frame's confirm dialog calls back into
        // fn_reset_save.
        txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_reset_save);");
        txt.a("    };");
        txt.a("    function fn_reset_save()");
        txt.a("    {");
        // the tab code comes from the request; keep only plain characters inside the script
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\")+\"?reset=true&j_tab="+String.valueOf(ro.getString("j_tab")).replaceAll("[^A-Za-z0-9_]", "")+"\";");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        // Filled by fn_bind just before submit; empty on a plain page load.
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate","B");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        DList tablist = new DList();
        // The counts are read after any reset above, so a just-cleared tab shows [0]. The codes
        // here must match the j_tab branches at the top of the method.
        tablist.add(new String[] {"Application Error [" + RealtimeLog.getAppErr().size() + "]", "EE"});
        tablist.add(new String[] {"Service Error [" + RealtimeLog.getDBErr().size() + "]", "DE"});
        tablist.add(new String[] {"Action Slow [" + RealtimeLog.getActionWarn().size() + "]", "AT"});
        tablist.add(new String[] {"Service Slow [" + RealtimeLog.getDBWarn().size() + "]", "DT"});
        tablist.add(new String[] {"Query Trace [" + RealtimeLog.getDBTrace().size() + "]", "TL"});
        tablist.add(new String[] {"Console [" + RealtimeLog.getConsole().size() + "]", "CS"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true,180));

        // Only the console tab uses these three; they are reassigned on each pass of its loop.
        String query = "";
        String query_params = "";
        String lc_str="";
        // The button bar is written when logging is on or there are entries to reset; otherwise it
        // is left out entirely.
        if( ApplicationMaster.is_logging || (list!=null && list.size()>0))
        {
            txt.a("<div class=\"jskui_button_bar\" style=\"padding:1px\">");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr height=\"25\">");
            txt.a("        <td align=\"left\" style=\"padding-left:10px\">");
            if(ApplicationMaster.is_logging) {
                LoggingManager ls = LoggingManager.getInstance();
                // If the buffered length cannot be read, logging is switched off for the whole
                // application, so later requests skip this line instead of failing again.
                try {
                    txt.a("        Logging Data Buffered Size : "+ls.getBufferedLength());
                } catch (Exception e0) {
                    ApplicationMaster.is_logging = false;
                }
            }
            txt.a("        </td>");
            txt.a("        <td align=\"right\">");
            // Reset is offered only when the current tab holds entries.
            if( list !=null && list.size()>0 )
            {
                txt.a("<button type=\"button\" id=\"reset\" name=\"reset\" onclick=\"fn_reset(); return false\">"+"Reset"+"</button>");
            }
            txt.a("        </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("</div>");
        }

        txt.a("    <div class=\"jskui_group\">");
        // Each tab has its own layout. Slow-service and query-trace entries share one branch
        // because they carry the same fields.
        if(ro.equals("j_tab", "AT") && list!=null && list.size()>0)
        {
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                // The spacer goes between entries, never before the first one.
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Url</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_url)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Program</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_program)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">doMethod</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_domethod)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_elapsed+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                // The User row needs more than two characters. Spaces are replaced after escaping
                // so the inserted <br /> tags stay markup and each space-separated part gets its
                // own line.
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if( (ro.equals("j_tab", "DT") || ro.equals("j_tab", "TL")) && list!=null && list.size()>0)
        {
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Program</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_program)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_elapsed+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query Params</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_query_params))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query</th>");
                // The cell is left open so the Bind button and textarea can go inside it; it is
                // closed after the if below. The index i ties the cell id, the button and the
                // textarea together for fn_bind.
                txt.a("    <td class=\"jskui_left\" id=\"query_"+i+"\">"+CoreUtils.toHtml(lcclass.apm_query).replaceAll("\n","<br />"));

                // Bind needs both params and query text, and is skipped for the query name "JCO".
                // The constant-first equals keeps a null name from failing here.
                if(lcclass.apm_query_params!=null && !"".equals(lcclass.apm_query_params) && lcclass.apm_query!=null && !"".equals(lcclass.apm_query) && !"JCO".equals(lcclass.apm_query_name))
                {
                    txt.a("        <br /><button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_"+i+"','query_"+i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
                    // The --::PARAMS and --::QUERY markers split the textarea value into its two
                    // parts. The content is escaped so a stored "</textarea>" cannot end the
                    // element early. Newlines are kept here, unlike in the visible cell.
                    txt.a("<textarea name=\"bind_"+i+"\" id=\"bind_"+i+"\" style=\"display:none\">");
                    txt.a("--::PARAMS");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query_params)+"");
                    txt.a("--::QUERY");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query)+"");
                    txt.a("</textarea>");
                }

                txt.a("    </td>");
                txt.a("    </tr>");

                // Without a query name the whole row is omitted rather than shown empty.
                if(lcclass.apm_query_name!=null && !"".equals(lcclass.apm_query_name))
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">Query Name</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_query_name)+"&nbsp;</td>");
                    txt.a("    </tr>");
                }

                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if(ro.equals("j_tab", "EE") && list!=null && list.size()>0)
        {
            // Application errors show message, class, file and content instead of query details.
            // Message and content keep their line breaks via toHtmlBr.
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Msg</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_msg))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Class</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_class)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">File</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_file)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Content</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_content))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if(ro.equals("j_tab", "DE") && list!=null && list.size()>0)
        {
            // Service errors use the slow-service layout plus a Msg row, with the same Bind rule.
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Program</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_program)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Msg</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_msg))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query Params</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_query_params))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query</th>");
                // Same open-cell pattern as the slow-service branch: the button and textarea go
                // inside this cell, closed after the if.
                txt.a("    <td class=\"jskui_left\" id=\"query_"+i+"\">"+CoreUtils.toHtml(lcclass.apm_query).replaceAll("\n","<br />"));
                if(lcclass.apm_query_params!=null && !"".equals(lcclass.apm_query_params) && lcclass.apm_query!=null && !"".equals(lcclass.apm_query) && !"JCO".equals(lcclass.apm_query_name))
                {
                    txt.a("        <br /><button type=\"button\" id=\"Bind\" name=\"Bind\" onclick=\"fn_bind('bind_"+i+"','query_"+i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
                    txt.a("<textarea name=\"bind_"+i+"\" id=\"bind_"+i+"\" style=\"display:none\">");
                    txt.a("--::PARAMS");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query_params)+"");
                    txt.a("--::QUERY");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query)+"");
                    txt.a("</textarea>");
                }
                txt.a("    </td>");
                txt.a("    </tr>");
                if(lcclass.apm_query_name!=null && !"".equals(lcclass.apm_query_name))
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">Query Name</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_query_name)+"&nbsp;</td>");
                    txt.a("    </tr>");
                }
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if(ro.equals("j_tab", "CS") && list!=null && list.size()>0)
        {
            // The console buffer holds plain Strings, not LogBean, so this branch casts each entry
            // to String.
            for(int i=0;i<list.size();i++)
            {
                lc_str = (String)list.get(i);
                // The visible text gets <br /> for newlines; the textarea copy below does not, so
                // the posted text keeps its original line structure.
                query = CoreUtils.toHtml(lc_str).replaceAll("\n","<br />");
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                // Only console lines that contain the params marker get a Bind button. The whole
                // escaped entry, markers included, goes into the textarea.
                if( lc_str.indexOf("--::PARAMS")>-1 )
                {
                    // Escaped without the <br /> replacement, because this value is what fn_bind
                    // posts.
                    query_params = CoreUtils.toHtml(lc_str);

                    // drop a leading line break
                    if(query.startsWith("<br />")) query = query.substring("<br />".length());
                    else if(query.startsWith("<br>")) query = query.substring("<br>".length());

                    txt.a("<table class=\"jskui_layout\">");
                    txt.a("<tr height=\"30\">");
                    txt.a("<td class=\"jskui_left\" style=\"background:#ffffff\">"+query+"</td>");
                    txt.a("</tr>");
                    txt.a("<tr>");
                    txt.a("<td class=\"jskui_left\" style=\"background:#ffffff\" id=\"query_"+i+"\">");
                    txt.a("<button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_"+i+"','query_"+i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
                    txt.a("<textarea name=\"bind_"+i+"\" id=\"bind_"+i+"\" style=\"display:none\">");
                    txt.a(query_params);
                    txt.a("</textarea>");
                    txt.a("</td>");
                    txt.a("</tr>");
                    txt.a("</table>");
                }
                else
                {
                    // drop a leading line break
                    if(query.startsWith("<br />")) query = query.substring("<br />".length());
                    else if(query.startsWith("<br>")) query = query.substring("<br>".length());

                    txt.a("<table class=\"jskui_layout\">");
                    txt.a("<tr height=\"30\">");
                    txt.a("<td class=\"jskui_left\" style=\"background:#ffffff\">"+query+"</td>");
                    txt.a("</tr>");
                    txt.a("</table>");
                }
            }
        }
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // Nothing is written to the response until this point, so an exception while building the
        // page leaves the output empty.
        toPrint(txt);
    }

}
