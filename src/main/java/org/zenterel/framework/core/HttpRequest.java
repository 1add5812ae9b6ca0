/*
 * Streams a file to the client as a download and records the transfer in
 * FileInfoUtils.file_io_table for as long as it runs. The entry is added before the file is
 * opened, advanced per chunk written, and removed in a finally block, so a failed transfer leaves
 * no entry behind.
 */
package org.zenterel.framework.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.zenterel.framework.core.hs.FileInfoBean;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.MeteorManager;

/**
 * Responses other than pages.
 */
public class HttpRequest
{
    /**
     * Sends a file as a download under the given name, whose characters are written into the
     * header as they are. The transfer stands in FileInfoUtils.file_io_table while it runs.
     */
    public static void toFileDownload(RequestObject ro, String path, String name) throws Exception
    {
        File file = new File(path);
        HttpServletResponse response = ro.getResponse();
        // A missing path or a directory gets a 404, and nothing is tracked.
        if( !file.isFile() )
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        FileInfoBean bean = new FileInfoBean();
        bean.fileid = MeteorManager.getInstance().getTrackingKey() + ":" + System.nanoTime();
        bean.filename = file.getName();
        bean.filepath = file.getParent();
        bean.total = file.length();
        bean.starttime = System.currentTimeMillis();
        bean.actiontype = 1;
        MeteorManager.getInstance().setTrackingEvent("O", "S", String.valueOf(file.length()), file.getPath(), file.getName());
        // The entry is added before the stream opens, and the finally below removes it even if
        // opening, reading or writing throws.
        FileInfoUtils.file_io_table.put(bean.fileid, bean);
        try( InputStream in = new FileInputStream(file) )
        {
            response.setContentType("application/octet-stream");
            // Double quotes are stripped so the name cannot end the quoted filename value early.
            response.setHeader("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
            response.setContentLengthLong(file.length());
            OutputStream out = response.getOutputStream();
            byte[] buf = new byte[8192];
            // Each chunk adds to bean.current, so progress can be read against bean.total; the
            // loop ends when read returns -1 at end of file.
            for( int n; (n = in.read(buf)) > 0; )
            {
                out.write(buf, 0, n);
                bean.current += n;
            }
            out.flush();
        }
        finally
        {
            FileInfoUtils.file_io_table.remove(bean.fileid);
        }
    }
}
