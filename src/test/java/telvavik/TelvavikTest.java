/*
 * Checks the address helpers: a /24 prefix gives the dotted mask and no prefix gives an empty
 * string. A literal IP routes as /32 and an empty domain gives an empty string.
 */
package telvavik;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TelvavikTest {
    @Test public void subNetMask() {
        assertEquals("255.255.255.0", Telvavik.getSubNetMask("10.8.0.2/24"));
        assertEquals("", Telvavik.getSubNetMask("10.8.0.2"));
    }

    @Test public void routeIpsFromDomain() {
        assertEquals("127.0.0.1/32", Telvavik.getRouteIpsFromDomain("127.0.0.1"));
        assertEquals("", Telvavik.getRouteIpsFromDomain(""));
    }
}
