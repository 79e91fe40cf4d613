/*
 * Checks UuidValidator on byte arrays and strings: 16 bytes and 32 hex digits, with or without
 * hyphens, pass, while null, wrong lengths and non-hex characters fail, and validate throws
 * InvalidUuidException on bad input.
 */
package com.github.f4b6a3.uuid.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.f4b6a3.uuid.exception.InvalidUuidException;
import org.junit.Test;

public class UuidValidatorTest {

    @Test
    public void testIsValidBytes() {
        assertTrue(UuidValidator.isValid(new byte[16]));
        // The cast picks the byte-array overload, since a bare null would be ambiguous.
        assertFalse(UuidValidator.isValid((byte[]) null));
        assertFalse(UuidValidator.isValid(new byte[15]));
        try {
            UuidValidator.validate(new byte[17]);
            fail();
        } catch (InvalidUuidException e) {
            // expected
        }
    }

    @Test
    public void testIsValidString() {
        assertTrue(UuidValidator.isValid("01234567-89ab-4def-a123-456789abcdef"));
        assertTrue(UuidValidator.isValid("0123456789ab4defa123456789abcdef"));
        assertFalse(UuidValidator.isValid((String) null));
        // The final g is not a hex digit.
        assertFalse(UuidValidator.isValid("01234567-89ab-4def-a123-456789abcdeg"));
        // One digit short.
        assertFalse(UuidValidator.isValid("01234567-89ab-4def-a123-456789abcde"));
        // The third group begins with 4, so version 4 passes and version 1 fails.
        assertTrue(UuidValidator.isValid("01234567-89ab-4def-a123-456789abcdef", 4));
        assertFalse(UuidValidator.isValid("01234567-89ab-4def-a123-456789abcdef", 1));
        try {
            UuidValidator.validate("not-a-uuid");
            fail();
        } catch (InvalidUuidException e) {
            // expected
        }
    }

}
