package org.zenterel.framework.core.hs;

/**
 * Page buffer. Each a() call is one line: the bind pages split a textarea by line, so the line
 * break after every part is required.
 */
public class Txt
{
    private final StringBuilder sb = new StringBuilder();

    public Txt a(String s)
    {
        sb.append(s).append('\n');
        return this;
    }

    public String toString()
    {
        return sb.toString();
    }
}
