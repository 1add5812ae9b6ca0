package zenterel.platform;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.RequestObject;

/**
 * Markup the pages share: tab bars, sort marks and pagers.
 */
public class HtmlUtils
{
    /** Pages shown in one block of the pager. */
    private static final int PAGE_BLOCK = 10;

    /**
     * A tab bar: one item per row {label, code}. The item whose code is ro's value under roKey is
     * selected, and a click calls fnName('code'). br adds the bar's bottom line.
     */
    public static String getTabList(RequestObject ro, DList list, String fnName, String roKey, boolean br)
    {
        return getTabList(ro, list, fnName, roKey, br, 0);
    }

    /** The sub-tab bar: fn_tab and j_tab, each item width pixels wide. */
    public static String getTabList(RequestObject ro, DList list, boolean br, int width)
    {
        return getTabList(ro, list, "fn_tab", "j_tab", br, width);
    }

    private static String getTabList(RequestObject ro, DList list, String fnName, String roKey, boolean br, int width)
    {
        StringBuilder sb = new StringBuilder("<div class=\"jskui_tab_group" + (br ? " jskui_tab_group_br" : "") + "\">");
        for( list.init(); list.next(); )
        {
            String code = list.getString("1");
            sb.append("<div class=\"jskui_tab_item").append(ro.equals(roKey, code) ? " jskui_tab_item_selected" : "").append("\"");
            if( width > 0 ) sb.append(" style=\"width:").append(width).append("px\"");
            sb.append(" onclick=\"").append(fnName).append("('").append(CoreUtils.toHtml(toJs(code))).append("');\">");
            sb.append(CoreUtils.toHtml(list.getString("0"))).append("</div>");
        }
        list.init();
        return sb.append("</div>").toString();
    }

    /** The mark behind a sortable header: up for ascending, down for descending, else nothing. */
    public static String sort(RequestObject ro, String column)
    {
        if( !ro.equals("jskvar_sort", column) ) return "";
        return ro.equals("jskvar_sort_type", "desc") ? " &#9660;" : " &#9650;";
    }

    /** The pager of a paged list. */
    public static String getPageList(DList list)
    {
        return getPageList(list.getTotalCount(), list.getPage(), list.getPageRow());
    }

    /** The pager of the values set into ro: jskroot_list_count, _page and _page_row. */
    public static String getPageList(RequestObject ro)
    {
        return getPageList(ro.getLong("jskroot_list_count"), ro.getPage("jskroot_list_page"), ro.getInt("jskroot_list_page_row"));
    }

    private static String getPageList(long total, int page, int rows)
    {
        if( rows <= 0 || total <= 0 ) return "";
        long pages = (total + rows - 1) / rows;
        long start = (page - 1) / PAGE_BLOCK * PAGE_BLOCK + 1;
        long end = Math.min(pages, start + PAGE_BLOCK - 1);
        StringBuilder sb = new StringBuilder("<span class=\"jskui_page\">");
        if( start > 1 ) sb.append(link(start - 1, "&laquo;"));
        for( long p = start; p <= end; p++ )
        {
            sb.append(p == page ? "<b class=\"jskui_page_selected\">" + p + "</b>" : link(p, String.valueOf(p)));
        }
        if( end < pages ) sb.append(link(end + 1, "&raquo;"));
        return sb.append("</span>").toString();
    }

    private static String link(long page, String label)
    {
        return "<a href=\"#\" onclick=\"fn_page(" + page + "); return false;\">" + label + "</a>";
    }

    /** Text as the body of a single-quoted JS string. */
    static String toJs(String s)
    {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "");
    }
}
