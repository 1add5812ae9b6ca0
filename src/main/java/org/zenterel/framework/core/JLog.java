package org.zenterel.framework.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.zenterel.framework.core.hs.RealtimeLog;

/**
 * The framework's console log: each line goes to standard output, to the console tab and to
 * the day's file zenterel_yyyyMMdd in the folder LOGFILE.path with the extension LOGFILE.ext.
 */
public class JLog
{
    public static void sys(String message)
    {
        String line = CoreUtils.getTime("yyyy-MM-dd HH:mm:ss.SSS") + " " + message;
        System.out.println(line);
        RealtimeLog.addConsole(line);
        JConfig conf = JConfig.getInstance();
        String path = conf.getString("LOGFILE.path");
        if( "".equals(path) ) return;
        File dir = new File(CoreUtils.toConvertPath(path));
        synchronized(JLog.class)
        {
            dir.mkdirs();
            File file = new File(dir, "zenterel_" + CoreUtils.getTime("yyyyMMdd") + conf.getString("LOGFILE.ext"));
            try( Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8) )
            {
                out.write(line + System.lineSeparator());
            }
            catch(Exception e)
            {
                System.out.println("log file " + file + ": " + e);
            }
        }
    }
}
