package org.zenterel.console.apm;
import java.text.DecimalFormat;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.MeteorManager;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * APM console action. Among others it builds the HTML page that shows the
 * tracking information of a single APM session: its header details, a row
 * per recorded event, and the elapsed time summary.
 */
@Control(40)
public class ApmAction extends SystemChannel {

    /**
     * Renders the tracking page for the session named by the "tracking_key" parameter. Row 0 of
     * the tracking list supplies the header fields, every row becomes one line of the event table,
     * and the total elapsed time is written into the header by a script at the end.
     */
    @Link("/jstarkconsole/apm/apm_tracking_information.do")
    public void doApmTrackingInformation() throws Exception {
        // Stays an empty list when tracking is switched off, so the page then shows only the "No
        // data found." row.
        DList list = new DList();
        if (ApplicationMaster.is_tracking) {
            MeteorManager mm = MeteorManager.getInstance();
            list = mm.getTrackingInfo(ro.getString("tracking_key"));
        }
        String route = list.getString(0, "type_main");
        String routenm = "";
        String useragent = "";
        String referer = "";
        // User agent and referer are shown only when the session's first event is of type S, Q or
        // T; for other routes both cells stay empty.
        if ("S".equals(route) || "Q".equals(route) || "T".equals(route)) {
            // Header values come from the client, so they are escaped before output
            useragent = CoreUtils.toHtml(list.getString(0, "note2"));
            referer = CoreUtils.toHtml(list.getString(0, "note3"));
        }
        if ("S".equals(route)) {
            routenm = "ACTION";
        } else if ("Q".equals(route)) {
            routenm = "REQUEST";
        }

        long total = 0;
        boolean end_flag = false;
        long duration = 0;
        String task = "";
        String state = "";
        String statenm = "";
        String note = "";
        String bgcolor = "";
        // Durations are kept in nanoseconds and shown as seconds to five decimals, e.g. 1,234,567
        // ns / 1e9 prints as 0.00123.
        DecimalFormat df = new DecimalFormat("0.00000");

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        this.focus();");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_close()");
        txt.a("    {");
        txt.a("        top.close();");
        txt.a("    };");
        txt.a("    function fn_bind(bind,query)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"query\").value=jskfn.getId(bind).value;");
        txt.a("        jskfn.getId(\"query_id\").value=query;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
        txt.a("<div class=\"jskui_header\">");
        txt.a("    <div class=\"jskui_header_title\">Tracking Information</div>");
        txt.a("    <div class=\"jskui_header_sub\"></div>");
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"10%\" class=\"jskui_left\">IP / PORT</th>");
        txt.a("    <td width=\"23%\" class=\"jskui_left\">" + ApplicationMaster.getIp() + " : " + list.getString(0, "server_port") + "</td>");
        txt.a("    <th width=\"10%\" class=\"jskui_left\">Thread ID</th>");
        txt.a("    <td width=\"23%\" class=\"jskui_left\">" + CoreUtils.toHtml(list.getString(0, "thread_id")) + "</td>");
        txt.a("    <th width=\"10%\" class=\"jskui_left\">Elapsed(sec)</th>");
        txt.a("    <td width=\"23%\" class=\"jskui_left\" id=\"id_elapsed\"></td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Client IP</th>");
        txt.a("    <td class=\"jskui_left\"><b>" + CoreUtils.toHtml(list.getString(0, "client_ip")) + "</b></td>");
        txt.a("    <th class=\"jskui_left\">Route</th>");
        txt.a("    <td class=\"jskui_left\">" + routenm + "</td>");
        txt.a("    <th class=\"jskui_left\">Call Time</th>");
        txt.a("    <td class=\"jskui_left\">" + list.getString(0, "time") + "</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">User Agent</th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"5\">" + useragent + "</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Referer</th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"5\">" + referer + "</td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"30\">No.</th>");
        txt.a("    <th width=\"90\">Time/Flow</th>");
        txt.a("    <th width=\"65\">Gap(sec)</th>");
        txt.a("    <th width=\"120\">Task</th>");
        txt.a("    <th width=\"50\">State</th>");
        txt.a("    <th>Note</th>");
        txt.a("    </tr>");

        long max_duration = 0;
        long max_seq = 0;
        while (list.next()) {
            // Reset per row so that a colour set for one event never carries over to the next.
            bgcolor = "#ffffff";
            if (!list.isLast()) {
                // The gap runs from this row's nanotime to the nanotime at index list.i. E.g.
                // 1,000,000,000 and 1,250,000,000 give 250,000,000 ns, shown as 0.25000.
                duration = list.getLong(list.i, "nanotime") - list.getLong("nanotime");
            } else {
                // The last row has no following event, so its gap is 0 and it instead closes the
                // total from row 0. With a single row the total is 0.
                total = list.getLong("nanotime") - list.getLong(0, "nanotime");
                duration = 0;
            }
            // Strict comparison keeps the first row on ties. If every gap is 0, max_seq stays 0.
            if (max_duration < duration) {
                max_duration = duration;
                max_seq = list.i;
            }

            // Main Task 구분
            task = list.getString("type_main");
            // Codes not listed here are shown as the raw type_main letter.
            if ("S".equals(task)) {
                task = "ACTION";
            } else if ("Q".equals(task)) {
                task = "REQUEST";
            } else if ("H".equals(task)) {
                task = "HTTP";
            } else if ("M".equals(task)) {
                task = "MOVE";
            } else if ("R".equals(task)) {
                task = "REDIRECT";
            } else if ("F".equals(task)) {
                task = "VIEW";
            } else if ("I".equals(task)) {
                task = "INCLUDE";
            } else if ("D".equals(task)) {
                task = "SERVICE";
            } else if ("C".equals(task)) {
                task = "DB CONNECTION";
            } else if ("E".equals(task)) {
                task = "DB EXECUTE";
            } else if ("B".equals(task)) {
                task = "DB EXECUTE BATCH";
            } else if ("G".equals(task)) {
                task = "DB EXECUTE LOG";
            } else if ("K".equals(task)) {
                task = "INVOKE";
            } else if ("A".equals(task)) {
                task = "ACTION LOG";
            } else if ("X".equals(task)) {
                task = "ERROR";
            } else if ("P".equals(task)) {
                task = "USER";
            } else if ("U".equals(task)) {
                task = "UPLOAD";
            } else if ("O".equals(task)) {
                task = "DOWNLOAD";
            } else if ("Z".equals(task)) {
                task = "CUSTOM";
            } else if ("T".equals(task)) {
                task = "BLOCKED";
            }

            // Sub Task 구분
            state = list.getString("type_sub");
            if ("S".equals(state)) {
                statenm = "START";
            } else if ("E".equals(state)) {
                statenm = "END";
            } else if ("T".equals(state)) {
                statenm = "TIME";
            } else {
                statenm = "";
            }

            // Note 구분
            note = "";
            // Only the first matching branch sets the note. The 404 check on Q/E keeps those rows
            // out of the SessionID branch, so they reach the "404 page not found" branch further
            // down.
            if (list.equals("type_main", "S") && list.equals("type_sub", "S")) {
                bgcolor = "#A0CFE3";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "Q") && list.equals("type_sub", "S")) {
                bgcolor = "#C9EFBC";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "Q") && list.equals("type_sub", "E") && !list.equals("note1", "404")) {
                note = "SessionID : " + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3")).replace("\n", "<br />");
            } else if (list.equals("type_main", "Q") && list.equals("type_sub", "T")) {
                if (list.equals("note2", "JSSL")) {
                    bgcolor = "#C6A999";
                    note = "JSSL : " + CoreUtils.toComma(list.getString("note1")) + " bytes";
                } else {
                    note = CoreUtils.toHtml(list.getString("note1"));
                }
            } else if (list.equals("type_main", "D") && list.equals("type_sub", "S")) {
                bgcolor = "#A0CFE3";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "S")) {
                bgcolor = "#E7CAE5";
                note = "name : " + CoreUtils.toHtml(list.getString("note1")) + "<br />dbms : " + CoreUtils.toHtml(list.getString("note2"));
            } else if ((list.equals("type_main", "E") || list.equals("type_main", "B")) && list.equals("type_sub", "S")) {
                bgcolor = "#F7FFE3";
                note = "--::PARAMS<br />";
                // Spaces become &nbsp; so the column alignment of the parameter dump survives HTML
                // whitespace collapsing.
                note += CoreUtils.toHtml(list.getString("note3")).replaceAll(" ", "&nbsp;").replaceAll("\n", "<br />");
                note += "<br />--::QUERY<br />";
                note += CoreUtils.toHtml(list.getString("note2")).replaceAll("\n", "<br />");
                // The row number makes the div and textarea ids unique per query row. fn_bind
                // reads the textarea by that id and posts its text to apm_query_bind.do.
                note += "<div id=\"query_" + list.i + "\" style=\"padding-top:15px;padding-left:0px;paddding-right:0px;padding-bottom:5px\">";
                note += "<button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_" + list.i + "','query_" + list.i + "'); return false;\" class=\"jskui_button_small\">Bind</button>";
                // The textarea holds plain text. The browser decodes the escaped entities, so the
                // submitted value is the original parameter and query text.
                note += "<textarea name=\"bind_" + list.i + "\" id=\"bind_" + list.i + "\" style=\"display:none\">";
                note += "--::PARAMS\n";
                note += CoreUtils.toHtml(list.getString("note3")) + "\n";
                note += "--::QUERY\n";
                note += CoreUtils.toHtml(list.getString("note2")) + "\n";
                note += "</textarea>";
                note += "</div>";
            } else if (list.equals("type_main", "G") && list.equals("type_sub", "T")) {
                // DB execute log
                if (list.equals("note2", "INFO")) {
                    note = "type : " + list.getString("note2");
                } else {
                    if (list.equals("note2", "WARN")) {
                        note = "type : " + list.getString("note2") + "<br />" + CoreUtils.toComma(list.getString("note3")) + " elapsed(ms)";
                    } else {
                        note = "type : " + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
                    }
                }
            } else if (list.equals("type_main", "E") && list.equals("type_sub", "E")) {
                // A zero or negative count leaves the note empty.
                if (list.getInt("note1") > 0) {
                    note = CoreUtils.toComma(list.getString("note1")) + " applied";
                }
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "E")) {
                note = CoreUtils.toComma(list.getString("note1")) + " fetch";
            } else if (list.equals("type_main", "P") && list.equals("type_sub", "T")) {
                // 사용자 호출
                note = "client:" + CoreUtils.toHtml(list.getString("note1")) + "<br />no:" + CoreUtils.toHtml(list.getString("note2")) + "<br />id:" + CoreUtils.toHtml(list.getString("note3"));
            } else if (list.equals("type_main", "F") && list.equals("type_sub", "S")) {
                // View
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toComma(list.getString("note3")) + " bytes";
            } else if (list.equals("type_main", "M") && list.equals("type_sub", "S")) {
                // Move
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toComma(list.getString("note3")) + " bytes";
            } else if (list.equals("type_main", "I") && list.equals("type_sub", "S")) {
                // Include
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toComma(list.getString("note3")) + " bytes";
            } else if (list.equals("type_main", "R") && list.equals("type_sub", "S")) {
                // Redirect
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "H") && list.equals("type_sub", "S")) {
                // HTTP
                bgcolor = "#F9F9F9";
                note = CoreUtils.toHtml(list.getString("note2"));
            } else if (list.equals("type_main", "U")) {
                // UPLOAD
                if (list.equals("type_sub", "S")) {
                    bgcolor = "#F9F9F9";
                } else if (list.equals("type_sub", "T")) {
                    bgcolor = "#FCD2B6";
                }

                // note2 is expected as storage@@path@@file. Any other number of parts shows the
                // whole note2 as storage and omits the size.
                String[] filesinfo = list.getString("note2").split("@@");
                if (filesinfo.length == 3) {
                    note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />storage : " + CoreUtils.toHtml(filesinfo[0]) + "<br />path : " + CoreUtils.toHtml(filesinfo[1]) + "<br />file : " + CoreUtils.toHtml(filesinfo[2]);
                    note += "<br />size : " + CoreUtils.toComma(list.getString("note1")) + " bytes";
                } else {
                    note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />storage : " + CoreUtils.toHtml(list.getString("note2"));
                }
            } else if (list.equals("type_main", "O") && list.equals("type_sub", "S")) {
                // DOWNLOAD
                bgcolor = "#FCD2B6";
                note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />file : " + CoreUtils.toHtml(list.getString("note2")) + "<br />size : " + CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "A") && list.equals("type_sub", "T")) {
                // ACTION LOG
                note = CoreUtils.toComma(list.getString("note1")) + " elapsed(ms)";
            } else if (list.equals("type_main", "X") && list.equals("type_sub", "T")) {
                // ERROR
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
            } else if (list.equals("type_main", "U") && list.equals("type_sub", "T")) {
                // UPLOAD
                bgcolor = "#FCD2B6";
                note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />file : " + CoreUtils.toHtml(list.getString("note2")) + "<br />size : " + CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "K") && list.equals("type_sub", "T")) {
                // Invoke
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2"));
                // Events of the framework's own lifecycle methods are greyed out.
                if (list.getString("note1").endsWith("!StartAction") || list.getString("note1").endsWith("!StartMethod") || list.getString("note1").endsWith("!FinishMethod") || list.getString("note1").endsWith("!FinishAction") || list.getString("note1").endsWith("!toPrint") || list.getString("note1").endsWith("!toView") || list.getString("note1").endsWith("!toInclude") || list.getString("note1").endsWith("!toRedirect") || list.getString("note1").endsWith("!toMove")) {
                    bgcolor = "#E4E1E1";
                }
                // This check comes after the lifecycle check, so a "false" note3 turns the row
                // yellow even for lifecycle methods.
                if (list.getString("note3").equals("false")) {
                    bgcolor = "#FFFD75";
                }
            } else if ((list.equals("type_main", "S") || list.equals("type_main", "Q")) && list.equals("type_sub", "E") && list.equals("note1", "404")) {
                note = "404 page not found";
            }

            // JCO Connect
            if (list.equals("type_main", "C") && list.equals("type_sub", "S") && list.equals("note1", "JCO")) {
                bgcolor = "#E7CAE5";
                task = "JCO CONNECTION";
                note = CoreUtils.toHtml(list.getString("note2"));
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "T") && list.equals("note1", "JCO")) {
                task = "JCO CONNECTION";
                note = "";
            } else if (list.equals("type_main", "E") && list.equals("type_sub", "S") && list.equals("note1", "JCO")) {
                // JCO Execute
                bgcolor = "#F7FFE3";
                task = "JCO EXECUTE";
                note = "--::RFC<br />";
                note += CoreUtils.toHtml(list.getString("note2")) + "<br />";
                note += CoreUtils.toHtml(list.getString("note3")).replace("\n", "<br />");
            } else if (list.equals("type_main", "E") && list.equals("type_sub", "E") && list.equals("note1", "JCO")) {
                task = "JCO EXECUTE";
                note = "";
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "E") && list.equals("note1", "JCO")) {
                task = "JCO CONNECTION";
                note = "";
            } else if (list.equals("type_main", "G") && list.equals("type_sub", "T") && list.equals("note1", "JCO")) {
                task = "JCO EXECUTE LOG";
                if (list.equals("note2", "INFO")) {
                    note = "type : " + list.getString("note2");
                } else {
                    if (list.equals("note2", "WARN")) {
                        note = "type : " + list.getString("note2") + "<br />" + CoreUtils.toComma(list.getString("note3")) + " elapsed(ms)";
                    } else {
                        note = "type : " + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
                    }
                }
            } else if (list.equals("type_main", "T")) {
                // Blocked requests
                if (list.equals("type_sub", "I")) {
                    note = "[IP BLOCKED] ";
                } else if (list.equals("type_sub", "A")) {
                    note = "[AGENT BLOCKED] ";
                } else if (list.equals("type_sub", "D")) {
                    note = "[DOMAIN BLOCKED] ";
                } else if (list.equals("type_sub", "S")) {
                    note = "[SSL BLOCKED] ";
                } else if (list.equals("type_sub", "X")) {
                    note = "[SECURITY BLOCKED] ";
                }
                note = note + CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
            }

            // The session counts as finished only when an end event of the same main type as the
            // route appears. Otherwise the elapsed time is shown with a trailing "+".
            if (("S".equals(route) && list.equals("type_main", "S") && "E".equals(state)) || ("Q".equals(route) && list.equals("type_main", "Q") && "E".equals(state))) {
                end_flag = true;
            }
            // Placed after both chains so custom events always show all three notes.
            if (list.equals("type_main", "Z")) {
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
            }
            // Warning and error colours are applied last, so they override any colour chosen
            // above.
            if ((list.equals("type_main", "G") && list.equals("type_sub", "T") && list.equals("note2", "WARN")) || (list.equals("type_main", "A") && list.equals("type_sub", "T"))) {
                bgcolor = "#FFE580";
            } else if ((list.equals("type_main", "G") && list.equals("type_sub", "T") && list.equals("note2", "ERR")) || "ERROR".equals(task)) {
                bgcolor = "#FEA9A9";
            }
            txt.a("    <tr style=\"background-color:" + bgcolor + "\">");
            txt.a("    <td>" + list.i + "</td>");
            txt.a("    <td>" + CoreUtils.toSubstring(list.getString("time"), 11, 12) + "</td>");
            // The max_seq_ id lets the script at the end highlight the longest gap.
            txt.a("    <td class=\"jskui_right\" id=\"max_seq_" + list.i + "\">" + CoreUtils.toComma(df.format(duration / 1000000000.0)) + "</td>");
            txt.a("    <td>" + task + "</td>");
            txt.a("    <td>" + statenm + "</td>");
            txt.a("    <td class=\"jskui_left\">" + note + "</td>");
            txt.a("    </tr>");
        }

        // Adds a placeholder row so the table is never empty.
        if (list.isNull()) {
            txt.a("    <tr>");
            txt.a("    <td colspan=\"6\" style=\"height:100px\">No data found.</td>");
            txt.a("    </tr>");
        }

        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("</div>");

        txt.a("<script type=\"text/javascript\">");
        // The total is only known after the loop, so it is filled into the id_elapsed cell by
        // script rather than written into the header directly.
        if (end_flag) {
            txt.a("    jskfn.getId(\"id_elapsed\").innerHTML=\"" + CoreUtils.toComma(CoreUtils.toString(df.format(total / 1000000000.0))) + "\";");
        } else {
            txt.a("    jskfn.getId(\"id_elapsed\").innerHTML=\"" + CoreUtils.toComma(CoreUtils.toString(df.format(total / 1000000000.0))) + "+\";");
        }
        // The try/catch keeps a missing max_seq_ element, e.g. when no row was printed, from
        // raising a script error.
        txt.a("try{jskfn.getId(\"max_seq_" + max_seq + "\").style.backgroundColor=\"#EA4335\";jskfn.getId(\"max_seq_" + max_seq + "\").style.color=\"#FFFFFF\";jskfn.getId(\"max_seq_" + max_seq + "\").style.fontSize=\"14px\";}catch(e){}");
        txt.a("</script>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

}
