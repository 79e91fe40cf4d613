package com.github.f4b6a3.uuid.creator.rfc4122;

import org.junit.Test;

public class DceSecurityUuidCreatorTest {

    /**
     * Empty test body with no assertions, so JUnit always reports it passing.
     */
    @Test
    public void testGetDCESecuritylLocalDomain() {
    }

    @Test
    public void testGetDCESecuritylLocalIdentifier() {
    }
}
