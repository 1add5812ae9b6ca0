package org.zenterel.console.are;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * ZenteRel Console - Application(Are) Channel
 */
@Control(40)
public class AreAction extends SystemChannel{


	
	/**
     * GC
     * 
     */
    @Link("/jstarkconsole/are/are_gc.do")
    public void doAreGC() throws Exception
    {
    	Txt txt = new Txt();

    	txt.a("<!DOCTYPE html>");
    	txt.a("<html lang=\"ko\">");
    	txt.a("<head>");
    	txt.a(CommonUtils.getHeader(ro));
    	txt.a("<script type=\"text/javascript\">");
    	txt.a("    window.onload = function()");
    	txt.a("    {");
    	// The try block lets the page load when it has no parent frame with this function.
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
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		// Tab letters here must match the codes in tablist below. "F" is not used by either.
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"G\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
		txt.a("        }");
    	txt.a("    };");
    	txt.a(getScript());
    	txt.a("</script>");
    	txt.a("</head>");

    	txt.a("<body>");
    	txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    	txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    	// escape the request value before echoing it into the attribute
    	String tabValue = String.valueOf(ro.getString("j_tab"))
    			.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    	// If getString returns null, String.valueOf turns it into the text "null".
    	txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+tabValue+"\" />");

    	// j_category
    	txt.a("<div class=\"jskui_header\">");
    	// The category must be set on ro before getCate builds the header.
    	ro.set("j_cate", "A");
    	txt.a(getCate());
    	txt.a("</div>");

    	// j_tab
    	txt.a("<div class=\"jskui_main\">");
    	// Request j_tab was already echoed into the hidden input above. It is overwritten only now
    	// so that getTabList, given ro, sees "E" for this GC page.
    	ro.set("j_tab", "E");
    	DList tablist = new DList();
    	tablist.add(new String[]{"Thread","B"});
    	tablist.add(new String[]{"Basic Memory","C"});
    	tablist.add(new String[]{"Advanced Memory","D"});
    	tablist.add(new String[]{"GC","E"});
    	tablist.add(new String[]{"Redis","G"});
    	tablist.add(new String[]{"Information","A"});
    	txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
    	txt.a("    <div class=\"jskui_group\">");

    	txt.a("    <div class=\"jskui_resizable_table\">");
    	txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
    	txt.a("    <tr>");
    	txt.a("    <th width=\"25%\">GC Name</th>");
    	txt.a("    <th width=\"25%\">Total Count</th>");
    	txt.a("    <th width=\"25%\">Total Time(ms)</th>");
    	txt.a("    <th width=\"25%\">Average Time(ms)</th>");
    	txt.a("    </tr>");

    	// The JVM returns one bean per collector, and rows follow the order of this list.
    	List gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
    	if(gcBeans != null){
    		long count = 0l;
    		long milliseconds = 0l;
    		int gcBeanCnt = gcBeans.size();
    		// Counters are read once per bean, so count and time in a row come from the same
    		// snapshot.
    		for(int i = 0;i<gcBeanCnt;i++){
    			GarbageCollectorMXBean gcBean = (GarbageCollectorMXBean)gcBeans.get(i);
    			count = gcBean.getCollectionCount();
    			milliseconds= gcBean.getCollectionTime();
    			if(count >0){
    				txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
    				txt.a("    <td class=\"jskui_align\">" + gcBean.getName() + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + count + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + milliseconds + "</td>");
    				// The count > 0 guard keeps this division from throwing ArithmeticException.
    				// Integer division truncates, so 250 ms over 3 collections shows 83.
    				txt.a("    <td class=\"jskui_right\">" + (milliseconds/count) + "</td>");
    				txt.a("    </tr>");    				
    			}else{
    				txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
    				txt.a("    <td class=\"jskui_align\">" + gcBean.getName() + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + count + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + milliseconds + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + milliseconds + "</td>");
    				txt.a("    </tr>");    				
    			}
    		}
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
	
}
