/*
 * Finds class names on disk for the annotation scan and the console. listClasses walks a class
 * directory or reads a jar and turns each .class path into a dotted name. getAllClasses applies it
 * to the program's own location and to each file URL of a URLClassLoader context loader, pairing
 * every name with the place it came from.
 */
package org.zenterel.utils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;

import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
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
        // SystemChannel's code source stands for the program, so its directory or jar is the one
        // scanned.
        return new File(SystemChannel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** The names of the classes in a class directory or jar. */
    public static List<String> listClasses(File location) throws Exception
    {
        List<String> names = new ArrayList<String>();
        // A location that is neither a directory nor a file gives an empty list.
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
                    // Six is the length of ".class". Entry names with a hyphen, such as those
                    // under META-INF, cannot be Java class names and are skipped.
                    if( n.endsWith(".class") && !n.contains("-") ) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
        }
        return names;
    }

    private static void collect(File dir, String pkg, List<String> names)
    {
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, and that branch is then
        // skipped.
        if( files == null ) return;
        for( File f : files )
        {
            // Each folder adds its name to the package prefix, so org/zenterel/A.class becomes
            // "org.zenterel.A".
            if( f.isDirectory() ) collect(f, pkg + f.getName() + ".", names);
            else if( f.getName().endsWith(".class") ) names.add(pkg + f.getName().substring(0, f.getName().length() - 6));
        }
    }

    /** Every class of this webapp's class path (its classes and jars), with the place it came from. */
    public static DList getAllClasses() throws Exception
    {
        // The linked set drops a location listed twice and keeps the program's own location first.
        Set<File> places = new LinkedHashSet<File>();
        places.add(getProgramLocation());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if( loader instanceof URLClassLoader )
        {
            for( URL url : ((URLClassLoader)loader).getURLs() ) if( "file".equals(url.getProtocol()) ) places.add(new File(url.toURI()));
        }
        DList list = new DList();
        for( File place : places )
        {
            String url = place.toURI().toString();
            for( String name : listClasses(place) )
            {
                DData row = new DData();
                row.set("name", name);
                row.set("url", url);
                list.add(row);
            }
        }
        return list;
    }
}
