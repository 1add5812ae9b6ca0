/*
 * Rebuilds the link and control tables from the program's own classes. Each class is loaded
 * without running its static initializers, and any class that fails to load is skipped. Only
 * classes carrying @Control contribute, through every public method with @Link, including
 * inherited ones: the link path maps to "class.method", and "class.method@CONTROL" maps to the
 * class's Control value. When two methods name one path, the one met later wins. Being
 * synchronized, two rescans never interleave, and every scan resets the upload table to empty.
 */
package org.zenterel.framework.watch;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.web.annotation.AnnotationsManager;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.utils.ClassesUtils;

/**
 * Finds the @Control classes of this program and fills the maps of AnnotationsManager anew.
 */
public class ZenteRelCollectorAnnotations
{
    public static synchronized void scanAnnotations() throws Exception
    {
        ConcurrentHashMap<String, String> links = new ConcurrentHashMap<String, String>();
        ConcurrentHashMap<String, Object> controls = new ConcurrentHashMap<String, Object>();
        ClassLoader loader = ZenteRelCollectorAnnotations.class.getClassLoader();
        for( String name : ClassesUtils.listClasses(ClassesUtils.getProgramLocation()) )
        {
            Class<?> cls;
            try
            {
                cls = Class.forName(name, false, loader);
            }
            catch(Throwable e)
            {
                continue;
            }
            Control control = cls.getAnnotation(Control.class);
            if( control == null ) continue;
            for( Method m : cls.getMethods() )
            {
                Link link = m.getAnnotation(Link.class);
                if( link == null ) continue;
                String target = cls.getName() + "." + m.getName();
                links.put(link.value(), target);
                controls.put(target + "@CONTROL", control.value());
            }
        }
        // New maps are swapped in whole, so requests being dispatched never see a half-filled one.
        AnnotationsManager.annotationsLink = links;
        AnnotationsManager.annotationsControl = controls;
        AnnotationsManager.annotationsUpload = new ConcurrentHashMap<String, String>();
    }
}
