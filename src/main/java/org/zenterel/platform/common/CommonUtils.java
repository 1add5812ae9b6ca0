package org.zenterel.platform.common;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.RequestObject;

/**
 * The head every page shares: the shared stylesheet and script, and the context path the script
 * prefixes to the console's addresses.
 */
public class CommonUtils
{
    public static String getHeader(RequestObject ro)
    {
        String ctx = ro.getRequest().getContextPath();
        String rev = "?" + CoreUtils.getRevision();
        return "<meta charset=\"UTF-8\" />\n"
             + "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + ctx + "/web/home/common/jsk.css" + rev + "\" />\n"
             + "<script type=\"text/javascript\">var jskvar_context=\"" + ctx.replace("\\", "").replace("\"", "") + "\";</script>\n"
             + "<script type=\"text/javascript\" src=\"" + ctx + "/web/home/common/jsk.js" + rev + "\"></script>";
    }
}
