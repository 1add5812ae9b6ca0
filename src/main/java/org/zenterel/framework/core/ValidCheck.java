package org.zenterel.framework.core;

/**
 * Checks of request values before they reach SQL text or markup.
 */
public class ValidCheck
{
    /** True when value is one of allowed, exactly. */
    public static boolean isRange(String[] allowed, String value)
    {
        for( String a : allowed ) if( a.equals(value) ) return true;
        return false;
    }

    /** True for one or more digits only. */
    public static boolean isNumber(String value)
    {
        return value != null && value.matches("[0-9]+");
    }
}
