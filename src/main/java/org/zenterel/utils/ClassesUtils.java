package org.zenterel.utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import zenterel.platform.SystemChannel;

/**
 * Lists the classes of this program's class path.
 */
public class ClassesUtils
{
    /** Where this program's own classes were loaded from (WEB-INF/classes, or a jar). */
    public static File getProgramLocation() throws Exception
    {
        return new File(SystemChannel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** The names of the classes in a class directory or jar. */
    public static List<String> listClasses(File location) throws Exception
    {
        List<String> names = new ArrayList<String>();
        if( location.isDirectory() )
        {
            collect(location, "", names);
        }
        else if( location.isFile() )
        {
            try( JarFile jar = new JarFile(location) )
            {
                for( Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); )
                {
                    String n = e.nextElement().getName();
                    if( n.endsWith(".class") && !n.contains("-") ) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
        }
        return names;
    }

    private static void collect(File dir, String pkg, List<String> names)
    {
        File[] files = dir.listFiles();
        if( files == null ) return;
        for( File f : files )
        {
            if( f.isDirectory() ) collect(f, pkg + f.getName() + ".", names);
            else if( f.getName().endsWith(".class") ) names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
        }
    }
}
