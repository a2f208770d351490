/*
 * Checks that fromBase64 decodes well-formed Base64 to the expected UTF-8 bytes, and that it
 * rejects a one-character input, which cannot be valid Base64, with IllegalArgumentException.
 */
package com.jaldatia.bazaar.util;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringExtTest {
    @Test
    public void decodesBase64AndRefusesMalformedInput() {
        assertArrayEquals("hello game".getBytes(StandardCharsets.UTF_8), StringExtKt.fromBase64("aGVsbG8gZ2FtZQ=="));
        try {
            StringExtKt.fromBase64("a");
            throw new AssertionError("malformed Base64 was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
