package org.zenterel.framework.web.annotation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What the annotation scan found: link path to "pkg.Class.method", the per-method control
 * entries, and the upload methods with their storage.
 */
public class AnnotationsManager
{
    public static volatile ConcurrentHashMap<String, String> annotationsLink = new ConcurrentHashMap<String, String>();
    public static volatile ConcurrentHashMap<String, Object> annotationsControl = new ConcurrentHashMap<String, Object>();
    public static volatile ConcurrentHashMap<String, String> annotationsUpload = new ConcurrentHashMap<String, String>();
}
