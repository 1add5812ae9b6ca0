package org.zenterel.console.are;
import java.util.concurrent.CopyOnWriteArrayList;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JDataFactory;
import org.zenterel.framework.core.JDataSource;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

@Control(40)
public class AreAction extends SystemChannel
{
  // {REM} ARE_JDCP_FORCE_CLOSE
      @Link("/jstarkconsole/are/are_jdcp_force_close.do")
      public void doAreJDCPForceClose() throws Exception
      {
        // close
        CopyOnWriteArrayList pool_list = JDataFactory.getPoolList();
        if(!pool_list.isEmpty())
        {
          JDataSource ds = null;
          int j = pool_list.size();
          for(int i=0;i<j;i++)
          {
            ds = (JDataSource)pool_list.get(i);
            if(ds.getPoolId()==ro.getInt("pool_id"))
            {
              ds.setForceRelease();
            }
          }
        }
        doAreJDCP();
      }
  // {END-REM}

  // {REM} ARE_JDCP_QUERY
      @Link("/jstarkconsole/are/are_jdcp_query.do")
      public void doAreJDCPQuery() throws Exception
      {
        // HTML
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a(new StringBuilder("        jskfn.getId(\"id_query\").innerHTML=opener.jskfn.getId('pqdata_").append(ro.getInt("pool_id")).append("').innerHTML;").toString());
        txt.a("        this.focus();");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_bind()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"query\").value=jskfn.getId(\"id_query\").innerHTML;");
        txt.a("        jskfn.getId(\"query_id\").value=\"id_query\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind2.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("        jskfn.getId(\"btn_bind\").style.display=\"none\";");
        txt.a("    };");
        txt.a("    function fn_close()");
        txt.a("    {");
        txt.a("        top.close();");
        txt.a("    }; ");
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
        txt.a("<div class=\"jskui_header\">");
        txt.a("    <div class=\"jskui_header_title\">Query Information</div>");
        txt.a("    <div class=\"jskui_header_sub\"></div>");
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_bind(); return false;\" id=\"btn_bind\">Bind</button>");
        txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
        txt.a("    <tr>");
        txt.a(new StringBuilder("    <th>Pool ID [").append(ro.getInt("pool_id")+1).append("]</th>").toString());
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <td class=\"jskui_left\" id=\"id_query\"></td>");
        txt.a("    </tr>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // OUT
        toPrint(txt);
      }
  // {END-REM}

      @Link("/jstarkconsole/are/are_execute_query.do")
      public void doAreExecuteQuery() throws Exception
      {
        Txt txt = new Txt();

        int pagenum = 50;

        // PARAM
        setParamSet("AreAction.executeQuery");
        setParam(new String[]{"query"});

        // DATA
        DList list1 = null;
        DList list2 = null;
        String dbms = CoreUtils.getDBMS();
        long time = 0;

        if("ORACLE".equals(dbms))
        {
          // SERVICE
          if(!ro.nullString("query") && ro.isPost() && ro.isInsideRequest())
          {
              AreService areService = AreServiceFactory.getInstance();
              ro.set("pagenum",pagenum);
              long stime = System.currentTimeMillis();
              DData data = areService.getExecuteQuery(ro);
              long etime = System.currentTimeMillis();
              time = (etime-stime);

              list1 = (DList)data.get("list1");
              list2 = (DList)data.get("list2");
          }
          ro.set("oracle","true");
        }

        boolean oracle = ro.getBoolean("oracle");

        // HTML
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_scroll_th\",true);");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-50);}catch(e){}");
        txt.a("        try{jskfn_scroll_td_resize();}catch(e){}");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    window.onresize = function()");
        txt.a("    {");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-50);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_run()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = \"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_plan()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = \"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_explain_plan.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"F\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
        txt.a("        }");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        txt.a(new StringBuilder("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\"").append(ro.getPage("j_page")).append("\" />").toString());
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        ro.set("j_tab","B");
        DList tablist = new DList();
        tablist.add(new String[]{"JDCP","F"});
        tablist.add(new String[]{"Connection","A"});
        tablist.add(new String[]{"Execute Query","B"});
        if(JConfig.getInstance().getBoolean("DATABASE.conn_trace"))
        {
          tablist.add(new String[]{"Running Query","C"});
        }
        tablist.add(new String[]{"Query Trace","D"});
        tablist.add(new String[]{"Tablespace","E"});
        txt.a(HtmlUtils.getTabList(ro,tablist,true,130));
        if("ORACLE".equals(dbms))
        {
          txt.a("    <div class=\"jskui_button_bar\">");
          txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_run(); return false;\">Run</button>");
          if(oracle)
          {
            txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_plan(); return false;\">Execute Plan</button>");
          }
          txt.a("    </div>");
          if(ro.isPost() && !ro.nullString("query"))
          {
            if(list1!=null && !list1.isNull() && list2!=null && !list2.isNull())
            {
              txt.a(new StringBuilder("    <div class=\"jskui_alert_success\">").append("Success [").append(list2.getTotalCount()).append("] ").append(CoreUtils.toComma(time+"")).append(" ms</div>").toString());
            }
            else
            if(list1==null || list1.isNull())
            {
              txt.a("    <div class=\"jskui_alert_danger\">error</div>");
            }
          }
        }
        txt.a("    <div class=\"jskui_group\">");
        if("ORACLE".equals(dbms))
        {
          // escape markup so the echoed query cannot close the textarea
          txt.a(new StringBuilder("    <textarea name=\"query\" id=\"query\" style=\"width:100%;height:100px;overflow:visible;padding:5px\" wrap=\"off\">").append(String.valueOf(ro.getString("query")).replace("&","&amp;").replace("<","&lt;")).append("</textarea>").toString());
          txt.a("    </div>");
          txt.a("    <div class=\"jskui_group\">");
          if(ro.isPost() && !ro.nullString("query") && list1!=null && !list1.isNull())
          {
              txt.a("        <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
              txt.a("    <div class=\"jskui_resizable_table\">");
              txt.a("        <table class=\"jskui_scroll\" id=\"jskid_scroll_th\">");
              txt.a("        <tr>");
              for(int i=2;i<list1.size();i++)
              {
                if(i==2)
                {
                  txt.a("            <th width=\"50\">NUM</th>");
                }
                else
                {
                  txt.a(new StringBuilder("            <th width=\"120\">").append(htmlCell(list1.getString(i,"columnname",""))).append("</th>").toString());
                }
              }
              txt.a("        </tr>");
              txt.a("        </table>");
              txt.a("        </div>");
              txt.a("        </div>");
              txt.a("        <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
              txt.a("        <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
              if(list2!=null && !list2.isNull())
              {
                while(list2.next())
                {
                  txt.a("            <tr>");
                  for(int i=3;i<=list1.size();i++)
                  {
                    if(i==3)
                    {
                      txt.a(new StringBuilder("                <th>").append(htmlCell(list2.getString(CoreUtils.toString(2),""))).append("</th>").toString());
                    }
                    else
                    {
                      txt.a(new StringBuilder("                <td>").append(htmlCell(list2.getString(CoreUtils.toString(i),""))).append("</td>").toString());
                    }
                  }
                  txt.a("            </tr>");
                }
              }
              txt.a("        </table>");
              txt.a("        </div>");
              txt.a("    <div class=\"jskui_br\"></div>");
              txt.a(new StringBuilder("    <div class=\"jskui_group jskui_center jskui_nomargin\">").append(HtmlUtils.getPageList(list2)).append("</div>").toString());
          }
        }
        else
        {
          txt.a("sorry, this function is not supported.");
        }
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // OUT
        toPrint(txt);
      }

      @Link("/jstarkconsole/are/are_explain_plan.do")
      public void doAreExplainPlan() throws Exception
      {
        // PARAM
        setParamSet("AreAction.executeQuery");
        setParam(new String[]{"query"});

        // DATA
        DList list3 = null;

        if(!ro.nullString("query") && ro.isPost() && ro.isInsideRequest())
        {
          try
          {
            // SERVICE
            AreService areService = AreServiceFactory.getInstance();
            list3 = areService.getExplainPlan(ro);
          }
          catch(Exception e)
          {}
        }

        String dbms = CoreUtils.getDBMS();

        if("ORACLE".equals(dbms))
        {
          ro.set("oracle","true");
        }
        else
        {
          ro.set("oracle","false");
        }

        boolean oracle = ro.getBoolean("oracle");

        // HTML
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",true);");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-10);}catch(e){}");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    window.onresize = function()");
        txt.a("    {");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-10);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_run()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_plan()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_explain_plan.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"F\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
        txt.a("        }");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        txt.a(new StringBuilder("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\"").append(ro.getPage("j_page")).append("\" />").toString());
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        ro.set("j_tab","B");
        DList tablist = new DList();
        tablist.add(new String[]{"JDCP","F"});
        tablist.add(new String[]{"Connection","A"});
        tablist.add(new String[]{"Execute Query","B"});
        if(JConfig.getInstance().getBoolean("DATABASE.conn_trace"))
        {
          tablist.add(new String[]{"Running Query","C"});
        }
        tablist.add(new String[]{"Query Trace","D"});
        tablist.add(new String[]{"Tablespace","E"});
        txt.a(HtmlUtils.getTabList(ro,tablist,true,130));
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_run(); return false;\">Run</button>");
        if(oracle)
        {
          txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_plan(); return false;\">Execute Plan</button>");
        }
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        // escape markup so the echoed query cannot close the textarea
        txt.a(new StringBuilder("    <textarea name=\"query\" id=\"query\" style=\"width:100%;height:100px;overflow:visible;padding:5px\" wrap=\"off\">").append(String.valueOf(ro.getString("query")).replace("&","&amp;").replace("<","&lt;")).append("</textarea>").toString());
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        if(ro.isPost() && !ro.nullString("query") && list3!=null && !list3.isNull())
        {
          txt.a("        <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\">");
          txt.a("    <div class=\"jskui_resizable_table\">");
          txt.a("        <table class=\"jskui_scroll\" id=\"jskid_resizable_table\">");
          while(list3.next())
          {
            txt.a("            <tr>");
            int j = list3.getInt("size");
            for(int i=0;i<j;i++)
            {
              if(list3.isFirst())
              {
                if(i==0)
                {
                  txt.a(new StringBuilder("                <th width=\"1\">").append(escapeHtml(list3.getString(i+""))).append("</th>").toString());
                }
                else
                if(i==1)
                {
                  txt.a(new StringBuilder("                <th width=\"50\">").append(escapeHtml(list3.getString(i+""))).append("</th>").toString());
                }
                else
                {
                  txt.a(new StringBuilder("                <th width=\"200\">").append(escapeHtml(list3.getString(i+""))).append("</th>").toString());
                }
              }
              else
              {
                if(list3.getString(i+"").indexOf("TABLE ACCESS FULL")>-1)
                {
                  txt.a(new StringBuilder("                <td class=\"jskui_left\"><b style=\"color:#ff0000\">").append(escapeHtml(list3.getString(i+""))).append("</b></td> ").toString());
                }
                else
                {
                  txt.a(new StringBuilder("                <td class=\"jskui_left\">").append(escapeHtml(list3.getString(i+""))).append("</td> ").toString());
                }
              }
            }
            txt.a("            </tr>");
          }
          txt.a("        </table>");
          txt.a("        </div>");
          txt.a("    </div>");
        }
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // OUT
        toPrint(txt);
      }

      private static String escapeHtml(String s)
      {
        if(s==null)
        {
          return "";
        }
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
      }

      private static String htmlCell(String s)
      {
        if(s==null || s.length()==0)
        {
          return "&nbsp";
        }
        return escapeHtml(s);
      }
}
