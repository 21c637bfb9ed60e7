/*
 * Checks that FSUtil.genMapKey returns "cache_" plus the lower-case MD5 of the URL, the same key
 * for the same URL and a different key for another.
 */
package com.VelraNex.FullScene360.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class FSUtilTest {
	@Test
	public void cacheKeyIsPrefixedLowercaseMd5OfTheUrl() {
		// md5("abc") is the RFC 1321 test vector
		assertEquals("cache_900150983cd24fb0d6963f7d28e17f72", FSUtil.genMapKey("abc"));
		String a = FSUtil.genMapKey("http://www.vrpano.example/apiml.php?op=getpano&panoid=1");
		// Six prefix characters plus 32 hex digits.
		assertEquals(38, a.length());
		assertEquals(a, FSUtil.genMapKey("http://www.vrpano.example/apiml.php?op=getpano&panoid=1"));
		assertNotEquals(a, FSUtil.genMapKey("http://www.vrpano.example/apiml.php?op=getpano&panoid=2"));
	}
}
