/*
 * Checks RequestShield.matches for exact addresses, a trailing * wildcard and a last-octet range
 * that includes its upper bound.
 */
package org.zenterel.framework.core.hs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The IP patterns the shield's lists hold. */
public class RequestShieldTest
{
    @Test
    public void patternsMatchExactWildcardAndRange()
    {
        assertTrue(RequestShield.matches("10.1.2.3", "10.1.2.3"));
        assertFalse(RequestShield.matches("10.1.2.3", "10.1.2.30"));
        assertTrue(RequestShield.matches("10.1.2.*", "10.1.2.255"));
        assertFalse(RequestShield.matches("10.1.2.*", "10.1.3.1"));
        assertTrue(RequestShield.matches("10.1.2.1-100", "10.1.2.100"));
        assertFalse(RequestShield.matches("10.1.2.1-100", "10.1.2.101"));
        // An IPv6 address never matches an IPv4 range pattern.
        assertFalse(RequestShield.matches("10.1.2.1-100", "0:0:0:0:0:0:0:1"));
    }
}
