package org.zenterel.console.are;
import java.net.URL;
import java.util.ArrayList;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.core.hs.XQuery;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;
import org.zenterel.utils.ClassesUtils;
import org.zenterel.utils.DateUtils;

/**
 * Console pages for the query cache, the revision value and class lookup. Each handler builds the
 * whole HTML page into a Txt and writes it with toPrint.
 */
@Control(40)
public class AreAction extends SystemChannel
{
    /**
     * Escapes text for HTML bodies and for attribute values in either quote style. "&" goes first
     * so entities made by later replacements are not escaped again: "<" becomes "&lt;", not
     * "&amp;lt;". A null input is printed as the text "null".
     */
    private static String escapeHtml(String s)
    {
        return String.valueOf(s).replace("&","&amp;").replace("\"","&quot;").replace("'","&#39;").replace("<","&lt;").replace(">","&gt;");
    }

    /**
     * Escapes text for a quoted JavaScript string literal. The backslash goes first so backslashes
     * added by later replacements are not doubled. "<" becomes \x3C so a value containing
     * "</script>" cannot end an inline script block.
     */
    private static String escapeJsString(String s)
    {
        return String.valueOf(s).replace("\\","\\\\").replace("'","\\'").replace("\"","\\\"").replace("\r","\\r").replace("\n","\\n").replace("<","\\x3C");
    }
    @Link("/jstarkconsole/are/are_query_cache.do")
    public void doAreQueryCache()
    throws Exception
    {
        try
        {
            // Deletion needs a POST inside a request with a non-empty del_key, so a plain GET only
            // lists the cache. It runs before getTable so the removed entry is already gone from
            // the listing.
            if(ro.isInsideRequest() && ro.isPost()&& !ro.nullString("del_key"))
            {
                XQuery.remove(ro.getString("del_key"));
            }

            ArrayList alist = XQuery.getTable();
            DList list = CoreUtils.toDList(alist);

            // Rows are sorted by "key", the same field the Delete button sends back as del_key.
            list.setSort("key","asc");

            Txt txt = new Txt();

            txt.a("<!DOCTYPE html>");
            txt.a("<html lang=\"ko\">");
            txt.a("<head>");
            txt.a(CommonUtils.getHeader(ro));

            txt.a("<script type=\"text/javascript\">");
            txt.a("    window.onload = function()");
            txt.a("    {");
            // The parent frame may not define jskfn_offloading. The try/catch keeps onload going
            // so the table is still initialised when the page is opened on its own.
            txt.a("        try{parent.jskfn_offloading();}catch(e){}");
            txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    var v_key;");
            txt.a("    function fn_delete_cache(key)");
            txt.a("    {");
            // The confirm callback is passed without arguments, so the key waits in v_key until
            // the user confirms.
            txt.a("        v_key=key;");
            txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\",fn_delete_cache_save);");
            txt.a("    };");
            txt.a("    function fn_delete_cache_save()");
            txt.a("    {");
            // The key travels in the hidden del_key field and is posted back to this same URL,
            // which is where line 37 picks it up.
            txt.a("        jskfn.getId(\"del_key\").value=v_key;");
            txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_query_cache.do\");");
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
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
            txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","E");

            txt.a(getCate());

            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            // "B" must match this page's code in tablist and the branch in fn_tab that points back
            // to are_query_cache.do.
            ro.set("j_tab","B");

            // The codes A, B and C must match the branches of fn_tab. All three cache pages build
            // this same list and only change j_tab.
            DList tablist = new DList();
            tablist.add(new String[]{"Data Cache", "A"});
            tablist.add(new String[]{"Query Cache", "B"});
            tablist.add(new String[]{"Revision Cache", "C"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <div class=\"jskui_resizable_table\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"50\">No.</th>");
            txt.a("    <th width=\"300\">Xml ID</th>");
            txt.a("    <th width=\"100\">Name</th>");
            txt.a("    <th>Query</th>");
            txt.a("    <th width=\"50\">Cnt</th>");
            txt.a("    <th width=\"50\">Del</th>");
            txt.a("    </tr>");

            while(list.next())
            {
                txt.a("    <tr>");
                txt.a("       <td>"+list.i+"</td>");
                txt.a("       <td class=\"jskui_left\">"+escapeHtml(list.getString("xml_file"))+"."+escapeHtml(list.getString("id"))+"</td>");
                txt.a("       <td>"+escapeHtml(list.getString("name"))+"</td>");
                txt.a("       <td><textarea style=\"width:100%;height:100px;border:0\">"+escapeHtml(list.getString("query"))+"</textarea></td>");
                txt.a("       <td>"+escapeHtml(list.getString("cnt"))+"</td>");
                // The key is JavaScript-escaped first and HTML-escaped second, because the browser
                // decodes the onclick attribute before running it as script. Example: a'b becomes
                // a\'b and then a\&#39;b. The attribute decodes back to a\'b, which the script
                // reads as a'b.
                txt.a("       <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_cache('"+escapeHtml(escapeJsString(list.getString("key")))+""+"'); return false;\">"+"Delete"+"</button></td>");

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
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }

    @Link("/jstarkconsole/are/are_revision_cache.do")
    public void doAreRevisionCache()
    throws Exception
    {
        try
        {
            // The revision is only set on a POST that carries revision=true, which fn_revision
            // adds to the form action. Opening the page normally just shows the value.
            if(ro.isInsideRequest() && ro.isPost() && ro.getBoolean("revision"))
            {
                // This runs before the page is built, so the value shown below is read after the
                // change.
                ApplicationMaster.setRevision();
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
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    function fn_revision()");
            txt.a("    {");
            txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_revision_cache.do?revision=true\");");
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
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","E");

            txt.a(getCate());
            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            // "C" selects the Revision Cache tab and matches its code in tablist and fn_tab.
            ro.set("j_tab","C");

            DList tablist = new DList();
            tablist.add(new String[]{"Data Cache", "A"});
            tablist.add(new String[]{"Query Cache", "B"});
            tablist.add(new String[]{"Revision Cache", "C"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            txt.a("    <div class=\"jskui_button_bar\">");
            txt.a("    <button type=\"button\" onclick=\"fn_revision(); return false;\">Revision</button>");
            txt.a("    </div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <table class=\"jskui_table\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"150\">Vision</th>");
            txt.a("    <td class=\"jskui_left\">"+CoreUtils.getRevision()+"</td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("    </div>");
            txt.a("    </div>");

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }

    @Link("/jstarkconsole/are/are_class.do")
    public void doAreClass()
    throws Exception
    {
        try
        {
            // HttpServlet is looked up when no class_name is given, so the first visit already
            // shows a result.
            String class_name = ro.getString("class_name","javax.servlet.http.HttpServlet");
            // The name as typed is kept so the input box shows it again after class_name is
            // rewritten below.
            ro.set("ori_class_name",class_name);
            URL classUrl = null;
            String jarFile = "";
            if(class_name != null)
            {
                // A class name becomes an absolute resource path, e.g. "java.lang.String" becomes
                // "/java/lang/String.class". The leading slash makes getResource search from the
                // classpath root rather than from this class's package.
                class_name = class_name.replace('.','/').trim();
                class_name = "/"+class_name+".class";
                classUrl = getClass().getResource(class_name);

                // "N" marks that no resource was found. jarFile stays "" in that case.
                if(classUrl == null) ro.set("classurl","N");
                else
                {
                    jarFile = classUrl.getFile();

                    // For a class inside a jar the file part looks like
                    // "file:/lib/x.jar!/java/lang/String.class", and cutting at "!" leaves
                    // "file:/lib/x.jar". For a class in a plain directory there is no "!", so the
                    // full path is kept.
                    int indexNo = jarFile.indexOf("!");

                    if(indexNo != -1) jarFile = jarFile.substring(0,indexNo);
                }
            }

            // From here on class_name holds the resource path, so the Result column shows
            // "/javax/servlet/http/HttpServlet.class" rather than the dotted name.
            ro.set("class_name",class_name);
            ro.set("jarFile",jarFile);

            Txt txt = new Txt();

            txt.a("<!DOCTYPE html>");
            txt.a("<html lang=\"ko\">");
            txt.a("<head>");
            txt.a(CommonUtils.getHeader(ro));

            txt.a("<script type=\"text/javascript\">");
            txt.a("    window.onload = function()");
            txt.a("    {");
            txt.a("        try{parent.jskfn_offloading();}catch(e){}");
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    function fn_search() ");
            txt.a("    {");
            // An empty name is caught in the browser and never submitted.
            txt.a("        if(jskfn.getId(\"class_name\").value != '') ");
            txt.a("        {");
            txt.a("            document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");");
            txt.a("            jskfn_document(document.jskform);");
            txt.a("        }");
            txt.a("        else ");
            txt.a("        {");
            txt.a("            alert('Please enter the package full name.');");
            txt.a("            document.jskform.class_name.focus();");
            txt.a("        }");
            txt.a("    };");
            txt.a("    function fn_tab(j_tab)");
            txt.a("    {");
            txt.a("        if(j_tab==\"A\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"B\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_all_class.do\");");
            txt.a("        }");
            txt.a("    };");
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","F");

            txt.a(getCate());

            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            ro.set("j_tab","A");

            DList tablist = new DList();
            tablist.add(new String[]{"Find Class", "A"});
            tablist.add(new String[]{"All Class", "B"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            txt.a("    <div class=\"jskui_button_bar\">");
            txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
            txt.a("    </div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    \u203b Example : javax.servlet.http.HttpServlet");
            txt.a("    <div class=\"jskui_br\"></div>");
            txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"100\">Class Name</th>");
            // request values are HTML-escaped before being echoed into the page
            String ori_class_name = String.valueOf(ro.getString("ori_class_name")).replace("&","&amp;").replace("\"","&quot;").replace("'","&#39;").replace("<","&lt;").replace(">","&gt;");
            txt.a("    <td><input name='class_name' id='class_name' value=\""+ori_class_name+"\" type='text' style=\"width:100%\" /></td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("    </div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"100\" class=\"jskui_left\" rowspan=\"2\">Result</th>");
            txt.a("    <th>Class</th>");
            txt.a("    <th>Url</th>");
            txt.a("    </tr>");
            txt.a("    <tr>");
            txt.a("    <td class=\"jskui_left\" style=\"padding:10px;border-left-width:1px !important;\">");
            if(!ro.nullString("class_name")) txt.a(String.valueOf(ro.getString("class_name")).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
            txt.a("    </td>");
            txt.a("    <td class=\"jskui_left\" style=\"padding:10px\">");
            if(!ro.nullString("class_name"))
            {
                 // "N" is only set when the lookup ran and found nothing, so "No data found."
                 // always refers to the name shown beside it.
                 if(ro.equals("classurl","N")) txt.a("No data found.");
                 else txt.a(ro.getString("jarFile"));
            }
            txt.a("    </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("    </div>");

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }

    @Link("/jstarkconsole/are/are_all_class.do")
    public void doAreAllClass()
    throws Exception
    {
        try
        {
            DList list = null;

            // Any failure while loading or sorting the class list is turned into a null list. The
            // page then shows the "not supported" message instead of an error.
            try
            {
                list = ClassesUtils.getAllClasses();
                list.setSort("name","asc");
            }
            catch(Exception e)
            {
                list = null;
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
            txt.a("    function fn_tab(j_tab)");
            txt.a("    {");
            txt.a("        if(j_tab==\"A\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"B\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_all_class.do\");");
            txt.a("        }");
            txt.a("    };");
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","F");

            txt.a(getCate());

            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            ro.set("j_tab","B");

            DList tablist = new DList();
            tablist.add(new String[]{"Find Class", "A"});
            tablist.add(new String[]{"All Class", "B"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            // A null list can only come from the catch above.
            if(list != null)
            {
                txt.a("    <div class=\"jskui_group jskui_right\">");
                txt.a("Last Data Load Date : "+DateUtils.getTime());
                txt.a("    </div>");
                txt.a("    <div class=\"jskui_group\">");
                txt.a("    <div class=\"jskui_resizable_table\">");
                txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"5%\">No.</th>");
                txt.a("    <th width=\"35%\">Class</th>");
                txt.a("    <th width=\"60%\">Url</th>");

                txt.a("    </tr>");

                // The class list is loaded again on every request, so a long classpath makes this
                // page slow.
                while(list.next())
                {
                    txt.a("        <tr>");
                    txt.a("           <td>"+list.i+"</td>");
                    txt.a("           <td class=\"jskui_left\">"+list.getString("name")+"</td>");
                    txt.a("           <td class=\"jskui_left\">"+list.getString("url")+"</td>");
                    txt.a("        </tr>");
                }

                txt.a("    </table>");
                txt.a("    </div>");
                txt.a("    </div>");
            }
            else
            {
                txt.a("    <div class=\"jskui_group\">");
                txt.a("sorry, this function is not supported.");
                txt.a("    </div>");
            }

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }
}
