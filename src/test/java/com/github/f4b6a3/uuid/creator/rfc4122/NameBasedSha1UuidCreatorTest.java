/*
 * Checks version-5 name-based UUIDs against a fixed expected value and against a reference value
 * that esperado derives with MessageDigest. Both the enum and the raw-UUID overloads of
 * getNameBasedSha1 must agree with that reference. Equal inputs must give equal UUIDs, and a
 * different name must give a different UUID.
 */
package com.github.f4b6a3.uuid.creator.rfc4122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.junit.Test;

import com.github.f4b6a3.uuid.UuidCreator;
import com.github.f4b6a3.uuid.enums.UuidNamespace;

public class NameBasedSha1UuidCreatorTest {

    /** RFC 4122 section 4.3 computed here: SHA-1 of namespace and name, version 5, variant 2. */
    private static UUID esperado(UUID namespace, String name) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The namespace's 16 bytes, big-endian by ByteBuffer default, are hashed before the name,
        // so swapping the order changes every result.
        sha1.update(ByteBuffer.allocate(16).putLong(namespace.getMostSignificantBits()).putLong(namespace.getLeastSignificantBits()).array());
        byte[] hash = sha1.digest(name.getBytes(StandardCharsets.UTF_8));
        // Keeps the low nibble and forces the high nibble to 5, so 0xff becomes 0x5f, marking
        // version 5.
        hash[6] = (byte) ((hash[6] & 0x0f) | 0x50);
        // Keeps the low six bits and sets the top two to 10, so 0xff becomes 0xbf, the RFC 4122
        // variant.
        hash[8] = (byte) ((hash[8] & 0x3f) | 0x80);
        // The SHA-1 digest is 20 bytes, and only its first 16 form the UUID.
        ByteBuffer bb = ByteBuffer.wrap(hash, 0, 16);
        return new UUID(bb.getLong(), bb.getLong());
    }

    @Test
    public void testNameBasedSha1Uuid() {
        UUID uuid = UuidCreator.getNameBasedSha1(UuidNamespace.NAMESPACE_DNS, "www.example.com");
        assertEquals(UUID.fromString("2ed6657d-e927-568b-95e1-2665a8aea6a2"), uuid);
        assertEquals(5, uuid.version());
        assertEquals(uuid, UuidCreator.getNameBasedSha1(UuidNamespace.NAMESPACE_DNS, "www.example.com"));
        assertNotEquals(uuid, UuidCreator.getNameBasedSha1(UuidNamespace.NAMESPACE_DNS, "www.example.org"));
    }

    @Test
    public void testGetNameBasedSha1NamespaceUrlAndSiteGithub() throws Exception {
        String site = "https://github.com";
        UUID url = UuidNamespace.NAMESPACE_URL.getValue();
        assertEquals(UUID.fromString("6ba7b811-9dad-11d1-80b4-00c04fd430c8"), url);
        assertEquals(esperado(url, site), UuidCreator.getNameBasedSha1(UuidNamespace.NAMESPACE_URL, site));
        // The raw namespace UUID must give the same result as the matching enum constant.
        assertEquals(esperado(url, site), UuidCreator.getNameBasedSha1(url, site));
    }
}
