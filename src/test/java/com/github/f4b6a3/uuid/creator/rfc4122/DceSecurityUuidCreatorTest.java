/*
 * Tests version-2 UUIDs built from a local domain and a local identifier by checking that UuidUtil
 * reads both values back unchanged. Both the static UuidCreator entry point and a configured
 * DceSecurityUuidCreator instance are used.
 */
package com.github.f4b6a3.uuid.creator.rfc4122;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

import org.junit.Test;

import com.github.f4b6a3.uuid.UuidCreator;
import com.github.f4b6a3.uuid.enums.UuidLocalDomain;
import com.github.f4b6a3.uuid.util.UuidUtil;

public class DceSecurityUuidCreatorTest {

    @Test
    public void testGetDCESecuritylLocalDomain() {
        // Every declared domain is tried, so a newly added enum constant is covered with no test
        // change.
        for (UuidLocalDomain domain : UuidLocalDomain.values()) {
            UUID uuid = UuidCreator.getDceSecurity(domain, 1701);
            assertEquals(2, uuid.version());
            assertEquals(domain.getValue(), UuidUtil.extractLocalDomain(uuid));
        }
        // The builder path is checked too: the domain set by withLocalDomain must survive create.
        UUID uuid = new DceSecurityUuidCreator().withLocalDomain(UuidLocalDomain.LOCAL_DOMAIN_ORG).create(42);
        assertEquals(UuidLocalDomain.LOCAL_DOMAIN_ORG.getValue(), UuidUtil.extractLocalDomain(uuid));
    }

    @Test
    public void testGetDCESecuritylLocalIdentifier() {
        // Integer.MAX_VALUE and -1 check that the 32-bit identifier round-trips at its top value
        // and with the sign bit set.
        for (int identifier : new int[] { 0, 1, 1000, Integer.MAX_VALUE, -1 }) {
            UUID uuid = UuidCreator.getDceSecurity(UuidLocalDomain.LOCAL_DOMAIN_PERSON, identifier);
            assertEquals(identifier, UuidUtil.extractLocalIdentifier(uuid));
            assertEquals(2, uuid.variant());
        }
    }
}
