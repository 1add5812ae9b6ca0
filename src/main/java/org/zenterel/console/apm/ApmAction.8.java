package org.zenterel.console.apm;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

@Control(40)
public class ApmAction extends SystemChannel
{
  @Link("/jstarkconsole/apm/apm_view_information.do")
  public void doApmViewInformation()throws Exception
  {
    ApmService oService = ApmServiceFactory.getInstance();
    
    String gtype = ro.getString("gtype");
    DList list = new DList();
    
    if("m".equals(gtype))
    {
      list = oService.getDetailInfoM(ro);
    }
    else if("p".equals(gtype))
    {
      list = oService.getDetailInfoP(ro);
    }
    Txt txt = new Txt();
    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");
    txt.a(CommonUtils.getHeader(ro));
    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("        this.focus();");
    txt.a("    };");
    txt.a("    function fn_close()");
    txt.a("    {");
    txt.a("        top.close();");
    txt.a("    }; ");
    txt.a("    function fn_bind(bind,query)");
    txt.a("    {");
    txt.a("        jskfn.getId(\"query\").value=jskfn.getId(bind).value;");
    txt.a("        jskfn.getId(\"query_id\").value=query;");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind.do\");");
    txt.a("        jskfn_submit(document.jskform);");
    txt.a("    };");
    txt.a("    function fn_tracking_view(tracking_key)");
    txt.a("    {");
    txt.a("        var i_screen_with=window.screen.width-100;");
    txt.a("        var i_screen_height=window.screen.height-100;");
    txt.a("        jskfn_popup_middle(\"tracking_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_information.do\")+\"?tracking_key=\"+tracking_key, i_screen_with, i_screen_height, 1, 1);");
    txt.a("    };");
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
    txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
    txt.a("<div class=\"jskui_header\">");
    txt.a("    <div class=\"jskui_header_title\">Detail Information</div>");
    txt.a("    <div class=\"jskui_header_sub\"></div>");
    txt.a("</div>");
    txt.a("<div class=\"jskui_main\">");
    txt.a("    <div class=\"jskui_button_bar\">");
    txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
    txt.a("    </div>");
    txt.a("    <div class=\"jskui_group\">");
    if(ro.equals("apm_type","AT"))
    {
      while(list.next())
      {
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Time</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
        txt.a("    </tr>");      
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Url</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_url"))+"</td>");
        txt.a("    </tr>");      
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Program</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_program")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">doMethod</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_domethod")+"</td>");
        txt.a("    </tr>");      
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_elapsed")+"</td>");
        txt.a("    </tr>");  
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Use IP</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
        txt.a("    </tr>");
        if(!list.nullString("apm_map"))
        {
          txt.a("    <tr>");
          txt.a("    <th class=\"jskui_left\">User</th>");
          txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
          txt.a("    </tr>");
        }
        txt.a("    </table>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
      }
    }
    if(ro.equals("apm_type","DT"))
    {
      while(list.next())
      {
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
        txt.a("    </tr>");  
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Time</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
        txt.a("    </tr>");        
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Program</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_program")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_elapsed")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Query Params</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_query_params"))+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Query</th>");
        txt.a("    <td class=\"jskui_left\" id=\"query_"+list.i+"\">"+CoreUtils.toHtml(list.getString("apm_query")).replaceAll("\n","<br />"));
        if(!list.nullString("apm_query_params") && !list.nullString("apm_query") && !list.equals("apm_query_name","JCO"))
        {
          txt.a("        <br /><button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_"+list.i+"','query_"+list.i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
          txt.a("<textarea name=\"bind_"+list.i+"\" id=\"bind_"+list.i+"\" style=\"display:none\">");
          txt.a("--::PARAMS");
          txt.a(""+CoreUtils.toHtml(list.getString("apm_query_params")));
          txt.a("--::QUERY");
          txt.a(""+CoreUtils.toHtml(list.getString("apm_query")));
          txt.a("</textarea>");
        }
        txt.a("    </td>");
        txt.a("    </tr>");        
        txt.a("    <tr>");        
        txt.a("    <th class=\"jskui_left\">Query Name</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_query_name")+"&nbsp;</td>");
        txt.a("    </tr>");        
        txt.a("    <tr>");        
        txt.a("    <th class=\"jskui_left\">Use IP</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
        txt.a("    </tr>");  
        if(!list.nullString("apm_map"))
        {
          txt.a("    <tr>");
          txt.a("    <th class=\"jskui_left\">User</th>");
          txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
          txt.a("    </tr>");
        }
        txt.a("    </table>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
      }
    }
    if(ro.equals("apm_type","EE"))
    {
    while(list.next())
    {
      txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
      txt.a("    <tr>");
      txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
      txt.a("    </tr>");  
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Time</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
      txt.a("    </tr>");      
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Msg</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_msg"))+"</td>");
      txt.a("    </tr>");       
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">Class</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_class")+"</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">File</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_file")+"</td>");
      txt.a("    </tr>");    
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">Content</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_content"))+"</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">Use IP</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
      txt.a("    </tr>");
      if(!list.nullString("apm_map"))
      {
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">User</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
        txt.a("    </tr>");
      }
      txt.a("    </table>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
    }
  }
  if(ro.equals("apm_type","DE"))
  {
    while(list.next())
    {
      txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
      txt.a("    <tr>");
      txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
      txt.a("    </tr>");  
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Time</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Program</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_program")+"</td>");
      txt.a("    </tr>");    
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Msg</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_msg"))+"</td>");
      txt.a("    </tr>");  
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Query Params</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_query_params"))+"</td>");
      txt.a("    </tr>");
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Query</th>");
      txt.a("    <td class=\"jskui_left\" id=\"query_"+list.i+"\">"+CoreUtils.toHtml(list.getString("apm_query")).replaceAll("\n","<br />"));
      if(!list.nullString("apm_query_params") && !list.nullString("apm_query") && !list.equals("apm_query_name","JCO"))
      {
        txt.a("        <br /><br /><button type=\"button\" id=\"Bind\" name=\"Bind\" onclick=\"fn_bind('bind_"+list.i+"','query_"+list.i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
        txt.a("<textarea id=\"bind_"+list.i+"\" name=\"bind_"+list.i+"\" style=\"display:none\">");
        txt.a("--::PARAMS");
        txt.a(""+CoreUtils.toHtml(list.getString("apm_query_params")));
        txt.a("--::QUERY");
        txt.a(""+CoreUtils.toHtml(list.getString("apm_query")));
        txt.a("</textarea>");
      }
      txt.a("    </td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");        
      txt.a("    <th class=\"jskui_left\">Query Name</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_query_name")+"&nbsp;</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");        
      txt.a("    <th class=\"jskui_left\">Use IP</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
      txt.a("    </tr>");  
      if(!list.nullString("apm_map"))
      {
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">User</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
        txt.a("    </tr>");
      }
      txt.a("    </table>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
    }
  }
  txt.a("    </div>");  
  txt.a("</div>");  
  txt.a("</form>");
  txt.a("</body>");
  txt.a("</html>");
  toPrint(txt);
  }

  @Link("/jstarkconsole/apm/apm_query_bind.do")
  public void doApmQueryBind()throws Exception
  {
    Txt txt = new Txt();
    String query = CoreUtils.reHtml(ro.getString("query"));
    
    query = CoreUtils.toQueryBind(query,true);
    
    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");
    txt.a(CommonUtils.getHeader(ro));
    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onload = function()");
    txt.a("    {");
    // the element id is written into a script string, so only id characters are kept
    txt.a("        parent.jskfn.getId(\""+ro.getString("query_id").replaceAll("[^A-Za-z0-9_]","")+"\").innerHTML=jskfn.getId(\"query\").innerHTML;");
    txt.a("    };");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("    };");
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<div name=\"query\" id=\"query\" style=\"width:100%;height:300px;\" wrap=\"off\">"+CoreUtils.toHtml(query).replaceAll("\n","<br />")+"</div>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);    
  }
  
  @Link("/jstarkconsole/apm/apm_query_bind2.do")
  public void doApmQueryBind2()throws Exception
  {
    Txt txt = new Txt();
    String query = CoreUtils.reHtml(ro.getString("query"));
    
    query = query.replaceAll("<br />","\n");
    query = query.replaceAll("<br>","\n");
    
    query = CoreUtils.toQueryBind(query,true);
    
    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");
    txt.a(CommonUtils.getHeader(ro));
    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onload = function()");
    txt.a("    {");
    // the element id is written into a script string, so only id characters are kept
    txt.a("        parent.jskfn.getId(\""+ro.getString("query_id").replaceAll("[^A-Za-z0-9_]","")+"\").innerHTML=jskfn.getId(\"query\").innerHTML;");
    txt.a("    };");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("    };");
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<div name=\"query\" id=\"query\" style=\"width:100%;height:300px;\" wrap=\"off\">"+CoreUtils.toHtml(query).replaceAll("\n","<br />")+"</div>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);    
  }
}
