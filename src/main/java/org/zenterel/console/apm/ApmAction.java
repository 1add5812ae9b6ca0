package org.zenterel.console.apm;

import javax.servlet.http.HttpSession;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.RealtimeLog;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;

@Control(40)
public class ApmAction extends SystemChannel{
	public Boolean StartMethod()throws Exception{return new Boolean(true);}
	public void FinishMethod()throws Exception{}
	@Link("/jstarkconsole/apm/index.do")
	public void doIndex() throws Exception{
		doApmRealtime();
	}

	/**
	 * The letters A to F must match the codes getCate gives each tab, or a tab click leads
	 * nowhere.
	 */
	private String getScript() {
		Txt txt = new Txt();
		txt.a("    function fn_cate(j_cate)");
		txt.a("    {");
		txt.a("        if(j_cate=='A'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\");}");
		txt.a("        else if(j_cate=='B'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\");}");
		txt.a("        else if(j_cate=='C'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_consolelog_file.do\");}");
		txt.a("        else if(j_cate=='D'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_monitoring.do\");}");
		txt.a("        else if(j_cate=='E'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_programs.do\");}");
		txt.a("        else if(j_cate=='F'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");}");
		txt.a("    };");
		return txt.toString();
	}

	private String getCate() {
		// The Realtime Event label shows app errors plus DB errors, e.g. 3 + 2 gives [5].
		int count = RealtimeLog.getAppErr().size() + RealtimeLog.getDBErr().size();
		DList catelist = new DList();
		catelist.add(new String[] { 
				"Dashboard",
				"A" });
		// Tab order differs from letter order, so Tracking keeps code F while showing second.
		catelist.add(new String[] {
				"Tracking",
				"F" });
		catelist.add(new String[] {
				"Realtime Event [" + count + "]",
				"B" });
		catelist.add(new String[] {
				"Console Log",
				"C" });
		catelist.add(new String[] {
				"Monitoring",
				"D" });
		catelist.add(new String[] {
				"Programs",
				"E" });
		return HtmlUtils.getTabList(ro, catelist, "fn_cate", "j_cate", true);
	}

	@Link("/jstarkconsole/apm/apm_realtime.do")
	public void doApmRealtime() throws Exception {
		HttpSession session = ro.getHttpSession();
		// Copies zenterel_session into the HTTP session only when one exists.
		if (session!=null) session.setAttribute("zenterel_session", ro.getSession("zenterel_session"));
		// With no apm_type in the request the live dashboard is shown; a value other than live,
		// snapshot or daily opens no dashboard.
		ro.setDefault("apm_type", "live");
		if(ro.equals("apm_type", "live")) {
			doApmDashBoardLive();
		}else if(ro.equals("apm_type", "snapshot")) {
			doApmDashBoardSnapshot();
		}else if(ro.equals("apm_type", "daily")) {
			doApmDashBoardDaily();
		}
	}

}
