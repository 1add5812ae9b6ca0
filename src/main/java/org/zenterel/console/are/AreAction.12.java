package org.zenterel.console.are;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.Cookie;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.ZenteRelSecurity;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * Console pages that list session attributes and request cookies, with a per-row delete and a
 * reset of all entries.
 */
@Control(40)
public class AreAction extends SystemChannel {





  /**
   * ask: /jstarkconsole/are/are_session.do
   */
  @Link("/jstarkconsole/are/are_session.do")
  public void doAreSession() throws Exception {
    // Reset and delete run only for a POST inside a request. The flag is cleared on ro before
    // returning to this page's URL, so the listing is rebuilt without repeating the action.
    if ( ro.isInsideRequest() && ro.isPost() && ro.equals("init_flag","yes") )
    {
      ZenteRelSecurity.setZenterelSessionDelete(ro);
      ro.set("init_flag", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_session.do", null);
      return;
    }

    // Reset is checked first, so a POST carrying both fields only resets.
    if ( ro.isInsideRequest() && ro.isPost() && !ro.nullString("del_key") )
    {
      // Deletion stores an empty string under the key instead of removing it.
      ro.setSession(ro.getString("del_key"), "");
      ro.set("del_key", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_session.do", null);
      return;
    }

    DList list = new DList();

    // A POST with init_flag=yes that was not handled above renders an empty table.
    if ( !ro.isPost() || !ro.equals("init_flag","yes") )
    {
      HashMap se = ro.getSessionAll();
      int j = 0;
      if ( se != null )
      {
        Set sset = se.keySet();
        Iterator skeys = sset.iterator();
        if ( skeys != null )
        {
          while ( skeys.hasNext() )
          {
            skeys.next();
            j++;
          }
        }
      }

      // Both arrays are sized from the first pass over the keys and filled in the same iteration
      // order on the second pass.
      String[] name = new String[j];
      String[] value = new String[j];

      String d_name = "";
      String d_value = "";

      int k = 0;
      if ( se != null )
      {
        Set sset = se.keySet();
        Iterator skeys = sset.iterator();
        if ( skeys != null )
        {
          while ( skeys.hasNext() )
          {
            // Keys and values are cast to String, so any other type in the session throws
            // ClassCastException here.
            name[k] = (String)skeys.next();
            value[k] = (String)se.get(name[k]);
            k++;
          }
        }
      }

      // Exchange sort by name in ascending order. Each value moves with its name so the pairs stay
      // matched. Entries with a null name are never swapped. With zero entries the outer bound is
      // -1 and nothing runs.
      for ( int i=0; i<name.length-1; i++ )
      {
        for ( int ii=i+1; ii<name.length; ii++ )
        {
          if ( name[i] != null && name[ii] != null && name[i].compareTo(name[ii]) > 0 )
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

      for ( int i=0; i<name.length; i++ )
      {
        DData ddata = new DData();
        ddata.set("name", name[i]);
        ddata.set("value", value[i]);
        list.add(ddata);
      }
    }

    Txt txt = new Txt();

    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");

    txt.a(CommonUtils.getHeader(ro));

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
    txt.a("    function fn_init()");
    txt.a("    {");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
    txt.a("    };");
    txt.a("    function fn_init_save()");
    txt.a("    {");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        jskfn.getId(\"init_flag\").value=\"yes\";");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    var v_key;");
    txt.a("    function fn_delete_session(key)");
    txt.a("    {");
    txt.a("        v_key=key;");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_session_save);");
    txt.a("    };");
    txt.a("    function fn_delete_session_save()");
    txt.a("    {");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        jskfn.getId(\"del_key\").value=v_key;");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    function fn_tab(j_tab)");
    txt.a("    {");
    txt.a("        if(j_tab==\"A\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        }");
    txt.a("        else if(j_tab==\"B\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        }");
    txt.a("    };");
    txt.a(getScript());
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    // These hidden fields carry the values that the handlers at the top of doAreSession test.
    txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
    txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

    txt.a("<div class=\"jskui_header\">");
    ro.set("j_cate", "G");
    txt.a(getCate());
    txt.a("</div>");

    txt.a("<div class=\"jskui_main\">");

    // This page is tab A. The cookie page sets B.
    ro.set("j_tab", "A");
    DList tablist = new DList();
    // Tab codes A and B must match the branches in the generated fn_tab script.
    tablist.add(new String[]{"Session", "A"});
    tablist.add(new String[]{"Cookie", "B"});
    txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));

    txt.a("    <div class=\"jskui_button_bar\">");
    txt.a("    <button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button>");
    txt.a("    </div>");

    txt.a("    <div class=\"jskui_group\">");
    txt.a("    <div class=\"jskui_resizable_table\">");
    txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
    txt.a("    <tr>");
    txt.a("    <th width=\"5%\">No.</th>");
    txt.a("    <th width=\"30%\">Name</th>");
    txt.a("    <th width=\"60%\">Value</th>");
    txt.a("    <th width=\"5%\">Del</th>");
    txt.a("    </tr>");

    while ( list.next() )
    {
      txt.a("    <tr>");
      txt.a("       <td>"+list.i+"</td>");
      txt.a("       <td class=\"jskui_left\">"+escapeAreText(list.getString("name"))+"</td>");
      txt.a("       <td class=\"jskui_left\" style=\"word-wrap:break-word;word-break:break-all;\">"+escapeAreText(list.getString("value"))+"</td>");
      // The zenterel_session row gets no delete button. It can still be cleared by Reset.
      if ( list.equals("name", "zenterel_session") )
      {
        txt.a("       <td>&nbsp;</td>");
      }
      else
      {
        // The name is placed inside a single-quoted script string within an attribute, so it needs
        // escapeAreScript rather than escapeAreText.
        txt.a("       <td>"+"<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_session('"+escapeAreScript(list.getString("name"))+"'); return false;\">delete</button>"+"</td>");
      }
      txt.a("    </tr>");
    }
    txt.a("    </table>");
    txt.a("    </div>");

    txt.a("<br />");
    txt.a("<table class=\"jskui_table\">");
    txt.a("    <tr>");
    txt.a("        <td class=\"jskui_left\" style=\"padding:10px\">");
    // The current zenterel_session value is shown below the table, with line breaks converted for
    // HTML.
    txt.a(CoreUtils.toHtmlBr(ZenteRelSecurity.getZenterelSessionMessage("[zenterel_session]="+ro.getSession("zenterel_session"))));
    txt.a("        </td>");
    txt.a("    </tr>");
    txt.a("</table>");

    txt.a("    </div>");
    txt.a("</div>");

    txt.a("</form>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);
  }



  /**
   * ask: /jstarkconsole/are/are_cookie.do
   */
  @Link("/jstarkconsole/are/are_cookie.do")
  public void doAreCookie() throws Exception {
    // Reset and delete run only for a POST inside a request. The flag is cleared on ro before
    // returning to this page's URL, so the listing is rebuilt without repeating the action.
    if ( ro.isInsideRequest() && ro.isPost() && ro.equals("init_flag","yes") )
    {
      ro.setCookieDelAll();
      ro.set("init_flag", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_cookie.do", null);
      return;
    }

    // Reset is checked first, so a POST carrying both fields only resets.
    if ( ro.isInsideRequest() && ro.isPost() && !ro.nullString("del_key") )
    {
      // Deletion writes the cookie with an empty value under the posted name.
      ro.setCookie(ro.getString("del_key"), "");
      ro.set("del_key", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_cookie.do", null);
      return;
    }

    DList list = new DList();

    // A POST with init_flag=yes that was not handled above renders an empty table.
    if ( !ro.isPost() || !ro.equals("init_flag","yes") )
    {
      // The servlet API returns null rather than an empty array when the request carries no
      // cookies, so the table stays empty.
      Cookie[] cookies = ro.getRequest().getCookies();
      if ( cookies != null )
      {
        int j = 0;
        for ( int i=0; i<cookies.length; i++ )
        {
          j++;
        }

        String[] name = new String[j];
        String[] value = new String[j];

        String d_name = "";
        String d_value = "";

        // j equals cookies.length, so the arrays share the cookies' indexes.
        for ( int i=0; i<cookies.length; i++ )
        {
          name[i] = cookies[i].getName();
          value[i] = cookies[i].getValue();
        }

        // Same paired exchange sort as the session listing, ordered by cookie name.
        for ( int i=0; i<name.length-1; i++ )
        {
          for ( int ii=i+1; ii<name.length; ii++ )
          {
            if ( name[i] != null && name[ii] != null && name[i].compareTo(name[ii]) > 0 )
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

        for ( int i=0; i<name.length; i++ )
        {
          DData ddata = new DData();
          ddata.set("name", name[i]);
          ddata.set("value", value[i]);
          list.add(ddata);
        }
      }
    }

    Txt txt = new Txt();

    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");

    txt.a(CommonUtils.getHeader(ro));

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
    txt.a("    function fn_init()");
    txt.a("    {");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
    txt.a("    };");
    txt.a("    function fn_init_save()");
    txt.a("    {");
    txt.a("        jskfn.getId(\"init_flag\").value=\"yes\";");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    var v_key;");
    txt.a("    function fn_delete_cookie(key)");
    txt.a("    {");
    txt.a("        v_key=key;");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_cookie_save);");
    txt.a("    };");
    txt.a("    function fn_delete_cookie_save()");
    txt.a("    {");
    txt.a("        jskfn.getId(\"del_key\").value=v_key;");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    function fn_tab(j_tab)");
    txt.a("    {");
    txt.a("        if(j_tab==\"A\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        }");
    txt.a("        else if(j_tab==\"B\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        }");
    txt.a("    };");
    txt.a(getScript());
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    // These hidden fields carry the values that the handlers at the top of doAreCookie test.
    txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
    txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

    txt.a("<div class=\"jskui_header\">");
    ro.set("j_cate", "G");
    txt.a(getCate());
    txt.a("</div>");

    txt.a("<div class=\"jskui_main\">");

    ro.set("j_tab", "B");
    DList tablist = new DList();
    tablist.add(new String[]{"Session", "A"});
    tablist.add(new String[]{"Cookie", "B"});
    txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));

    txt.a("    <div class=\"jskui_button_bar\">");
    txt.a("    <button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button>");
    txt.a("    </div>");

    txt.a("    <div class=\"jskui_group\">");
    txt.a("    <div class=\"jskui_resizable_table\">");
    txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
    txt.a("    <tr>");
    txt.a("    <th width=\"5%\">No.</th>");
    txt.a("    <th width=\"30%\">Name</th>");
    txt.a("    <th width=\"60%\">Value</th>");
    txt.a("    <th width=\"5%\">Del</th>");
    txt.a("    </tr>");

    while ( list.next() )
    {
      txt.a("    <tr>");
      txt.a("       <td>"+list.i+"</td>");
      txt.a("       <td class=\"jskui_left\">"+escapeAreText(list.getString("name"))+"</td>");
      txt.a("       <td class=\"jskui_left\" style=\"word-wrap:break-word;word-break:break-all;\">"+escapeAreText(list.getString("value"))+"</td>");
      // The JSESSIONID cookie row gets no delete button. It can still be cleared by Reset.
      if ( list.equals("name", "JSESSIONID") )
      {
        txt.a("       <td>&nbsp;</td>");
      }
      else
      {
        // The name is placed inside a single-quoted script string within an attribute, so it needs
        // escapeAreScript rather than escapeAreText.
        txt.a("       <td>"+"<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_cookie('"+escapeAreScript(list.getString("name"))+"'); return false;\">delete</button>"+"</td>");
      }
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
   * Escapes text for output inside HTML markup; null prints as "null".
   */
  private static String escapeAreText(String text)
  {
    // The ampersand is replaced first so the entities added by later replacements are not escaped
    // a second time. A null input prints as the text "null".
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Escapes text for a single-quoted JavaScript string inside an HTML attribute.
   */
  private static String escapeAreScript(String text)
  {
    // Backslashes are doubled before quotes are escaped, so the added backslashes are not doubled
    // again. The HTML pass runs last because the browser decodes the attribute before the script
    // runs. For example, a'b becomes a\'b and then a\&#39;b, and the handler receives the
    // JavaScript string literal 'a\'b'.
    return escapeAreText(String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'"));
  }

}
