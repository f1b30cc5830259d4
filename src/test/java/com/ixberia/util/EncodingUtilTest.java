/*
 * Checks MD5 hex and both Base64 alphabets: "?" and ">" hit the digits where they differ, and the
 * long URL-safe case has no padding or line break.
 */
package com.ixberia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodingUtilTest {
	@Test
	public void md5HexAndBothBase64Alphabets() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncodingUtil.md5Hex("abc", true));
		assertEquals("Pz8/Pz8+\n", EncodingUtil.encodeBase64("?????>"));
		assertEquals("Pz8_Pz8-" + "Pz8_".repeat(19) + "Pw", EncodingUtil.encodeBase64UrlSafe("?????>" + "???".repeat(19) + "?"));
	}
}
