package org.zenterel.framework.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance of each service class.
 */
public class ServiceFactory
{
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

    public static Object getInstance(Class<?> c)
    {
        return services.computeIfAbsent(c, k -> {
            try
            {
                return k.getDeclaredConstructor().newInstance();
            }
            catch(ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        });
    }
}
