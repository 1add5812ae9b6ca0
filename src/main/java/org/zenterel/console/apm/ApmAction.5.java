package org.zenterel.console.apm;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * <pre>
 * org.zenterel.console - ApmAction
 * </pre>
 */
@Control(40)
public class ApmAction extends SystemChannel {
	
	/**
	 * APM 목록 조회
 	 */
    @Link("/jstarkconsole/apm/apm_view_list.do")
    public void doApmViewList() throws Exception
    {
        setParamSet("ApmAction.doApmMonitoring");
        setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });
        
        // One detail list serves every apm_type. The branch below only decides which of its fields
        // are shown.
        ApmService apmService = ApmServiceFactory.getInstance();                              
        DList list = apmService.getDetailList(ro);                
        
        /*==========================================================================================================*/
        /*HTML */
        /*============================================================================================================*/
        Txt page = new Txt();
    	 
        page.a("<!DOCTYPE html>");
        page.a("<html lang=\"ko\">");
        page.a("<head>");
            /*=============================================================================================================================
            include common css, js
            ================================================================================================================================*/ 
            page.a(CommonUtils.getHeader(ro));
           /*=============================================================================================================================
            local css, js 
            ================================================================================================================================*/
               
               /* screen  js*/ 
               page.a("<script type=\"text/javascript\">"); 
               page.a("    window.onload = function()");                 
               page.a("    {");            
               // Wrapped in try/catch so the page still loads when the parent window has no
               // jskfn_offloading function.
               page.a("        try{parent.jskfn_offloading();}catch(e){}");
               
               // The resizable header is set up before the frame and body cells are sized, so the
               // later resize calls measure the final header layout.
               page.a("        jskfn_resizable_table_init(\"jskid_scroll_th\",true);");
               page.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");  
               page.a("        jskfn_scroll_td_resize();"); 
               page.a("    };");
               
               page.a("    window.onerror = function(msg,url,line)");
               page.a("    {");
               // Errors thrown while reporting an error are swallowed, so the handler never throws
               // again from inside onerror.
               page.a("        try{jskfn_error(msg,url,line);}catch(e){}");
               page.a("    };");
               
               // The frame is resized again on every window resize so the content area tracks the
               // window.
               page.a("    window.onresize = function()");                 
               page.a("    {");            
               page.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");   
               page.a("    };");
               
               /* variables */
               page.a("    var jskvar_sort=\"" + escapeJs(ro.getString("jskvar_sort")) + "\";");
               // With no jskvar_sort_type parameter, the direction starts as "asc", so the first
               // click on a header requests "desc".
               page.a("    var jskvar_sort_type=\"" + escapeJs(ro.getString("jskvar_sort_type", "asc")) + "\";");
               
               /* methods */
               page.a("    function fn_sort(column)");
               page.a("    {");
               // The direction flips on every click, whichever column is clicked. Sorting a new
               // column therefore starts from the opposite of the current direction.
               page.a("        if(jskvar_sort_type==\"asc\")");
               page.a("        {");
               page.a("            jskvar_sort_type=\"desc\";");
               page.a("        }");
               page.a("        else");
               page.a("        {");
               page.a("            jskvar_sort_type=\"asc\";");
               page.a("        }");
               // The sort link keeps j_tab, apm_type, the sdt/edt range and the current j_page
               // from this request. Only the column and the toggled direction come from the
               // browser at click time.
               page.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&sdt=" + escapeJs(ro.getString("sdt")) + "&edt=" + escapeJs(ro.getString("edt")) + "&jskvar_sort=\"+column+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page=" + escapeJs(ro.getString("j_page")) + "\";");
               page.a("    };");
               page.a("    function fn_view(apm_key)");
               page.a("    {");
               // The popup is 100 pixels narrower and shorter than the screen, e.g. 1820x980 on a
               // 1920x1080 display.
               page.a("        var i_screen_with=window.screen.width-100;");
               page.a("        var i_screen_height=window.screen.height-100;");
               // fn_view appends apm_key straight onto the query string, so the key is URI-encoded
               // in the browser before it is used.
               page.a("        apm_key=encodeURI(apm_key);");
               page.a("        jskfn_popup_middle(\"apm_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_view_information.do\")+\"?gtype=m&j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&apm_key=\"+apm_key, i_screen_with, i_screen_height, 1, 1);");
               page.a("    };");
               page.a("    function fn_page(page_no)");
               page.a("    {");
               // Paging keeps the current sort column and direction, so every page of the list
               // uses the same order.
               page.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&sdt=" + escapeJs(ro.getString("sdt")) + "&edt=" + escapeJs(ro.getString("edt")) + "&tm=" + escapeJs(ro.getString("tm")) + "&jskvar_sort=\"+jskvar_sort+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page=\"+page_no;");
               page.a("    };");
            
            page.a("</script>");
           
        page.a("</head>");
        
        /*==========================================================================================================*/
        /*END HEADER */
        /*============================================================================================================*/  
        
        page.a("<body class=\"jskui_body_white\">");
           
            // apm_type picks one of four layouts: AT, DT, EE or DE. Each layout has a header table
            // and a body table. Every other value renders no table rows, only the closing tags and
            // the pager.
            if(ro.equals("apm_type", "AT"))
            {
                // The header lives in its own table, jskid_scroll_th, apart from the body table,
                // jskid_scroll_td. The th widths and their order must match the td cells written
                // in the loop below, or the columns will not line up.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_elapsed'); return false;\">Elapsed(ms)" +  HtmlUtils.sort(ro,"apm_elapsed") + "</a></th>");
                page.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_url'); return false;\">Url" +  HtmlUtils.sort(ro,"apm_url") + "</a></th>");
                page.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_program'); return false;\">Program" +  HtmlUtils.sort(ro,"apm_program") + "</a></th>"); 
                page.a("        <th width=\"250\"><a onclick=\"fn_sort('apm_domethod'); return false;\">ooMethod" +  HtmlUtils.sort(ro,"apm_domethod") + "</a></th>");
                page.a("        <th width=\"120\"><a onclick=\"fn_sort('apm_use_ip'); return false;\">Use IP" +  HtmlUtils.sort(ro,"apm_use_ip") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                // The body scrolls inside this div, and each scroll calls jskfn_frame_th_left so
                // the separate header table can follow it sideways.
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	// The key sits in a single-quoted JS string inside a double-quoted onclick
                	// attribute. escapeJs emits neither quote kind nor '&', so the HTML parser and
                	// the JS parser both see it intact.
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\"> ");
                	page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_right\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_elapsed")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_url")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_program")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_domethod")) + "</td>");
                    page.a("        <td style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_use_ip")) + "</td>");
                    page.a("        </tr>");
                }
            }
            else if(ro.equals("apm_type", "DT"))
            {
                // Same header and body structure as the AT layout, with program, query, query
                // params and query name columns.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_elapsed'); return false;\">Elapsed(ms)" +  HtmlUtils.sort(ro,"apm_elapsed") + "</a></th>");
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_program'); return false;\">Program" +  HtmlUtils.sort(ro,"apm_program") + "</a></th>");
                page.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query" +  HtmlUtils.sort(ro,"apm_query") + "</a></th>");
                page.a("        <th width=\"1500\"><a onclick=\"fn_sort('apm_query_params'); return false;\">Query Params" +  HtmlUtils.sort(ro,"apm_query_params") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_query_name'); return false;\">Query Name" +  HtmlUtils.sort(ro,"apm_query_name") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\"> ");
                	page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_right\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_elapsed")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_program")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_params")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_name")) + "</td>");
                    page.a("        </tr>");
                }
            }
            else if(ro.equals("apm_type", "EE"))
            {
                // Same header and body structure as the AT layout, with class, file, message and
                // content columns.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_class'); return false;\">Class" +  HtmlUtils.sort(ro,"apm_class") + "</a></th>"); 
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_file'); return false;\">File" +  HtmlUtils.sort(ro,"apm_file") + "</a></th>");
                page.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg" +  HtmlUtils.sort(ro,"apm_msg") + "</a></th>");
                page.a("        <th width=\"3000\"><a onclick=\"fn_sort('apm_content'); return false;\">Content" +  HtmlUtils.sort(ro,"apm_content") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_class")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_file")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_msg")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_content")) + "</td>");
                    page.a("        </tr>");
                }
            }
            else if(ro.equals("apm_type", "DE"))
            {
                // Same header and body structure as the AT layout, with program, message, query,
                // query params and query name columns.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_program'); return false;\">Program" +  HtmlUtils.sort(ro,"apm_program") + "</a></th>");
                page.a("        <th width=\"400 \"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg" +  HtmlUtils.sort(ro,"apm_msg") + "</a></th>");
                page.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query" +  HtmlUtils.sort(ro,"apm_query") + "</a></th>");
                page.a("        <th width=\"1500\"><a onclick=\"fn_sort('apm_query_params'); return false;\">Query Params" +  HtmlUtils.sort(ro,"apm_query_params") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_query_name'); return false;\">Query Name" +  HtmlUtils.sort(ro,"apm_query_name") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_program")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_msg")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_params")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_name")) + "</td>");
                    page.a("        </tr>");
                }
            }
            
            // Closes the body table whichever layout was chosen.
            page.a("    </table>");
            
            // page 
            page.a("    <div class=\"jskui_br\"></div>");
            // The pager is built from the same list after the row loop has run.
            page.a("    <div class=\"jskui_group jskui_center jskui_nomargin\">" + HtmlUtils.getPageList(list) + "</div>");		
            page.a("    </div>");
            page.a("</body>");
        page.a("</html>");
       
        // The whole page is assembled in memory and written out in a single call.
        toPrint(page);
    }

    /**
     * Escapes the five HTML-special characters for element text and quoted attributes, so "a<b &
     * c" becomes "a&lt;b &amp; c". Null is returned as null, and concatenation shows it as "null".
     */
    private static String escapeHtml(String s)
    {
        if (s == null) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                // '&' must stay a case of its own. Every other entity this method writes starts
                // with '&', so the order of the cases does not matter, but dropping this case
                // would let a literal "&lt;" in the data render as "<".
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

    private static String escapeJs(String s)
    {
        if (s == null) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            // Control characters and U+2028/U+2029 are escaped too, because each of them can end a
            // JavaScript string literal and break the script.
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029)
            {
                sb.append(String.format("\\u%04X", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
