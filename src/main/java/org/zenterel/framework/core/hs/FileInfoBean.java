package org.zenterel.framework.core.hs;

/**
 * One transfer in progress: actiontype 0 is an upload, any other a download.
 */
public class FileInfoBean
{
    public String fileid = "";
    public String filename = "";
    public String filepath = "";
    public long total = 0;
    public long current = 0;
    public long starttime = 0;
    public int actiontype = 0;
}
