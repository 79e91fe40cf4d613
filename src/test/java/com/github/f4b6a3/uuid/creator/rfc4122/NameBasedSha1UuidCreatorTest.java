package com.github.f4b6a3.uuid.creator.rfc4122;

import org.junit.Test;

public class NameBasedSha1UuidCreatorTest {
    
    /**
     * Empty body, so this test passes without exercising any creator.
     */
    @Test
    public void testNameBasedSha1Uuid() {
    }
    
    @Test
    public void testGetNameBasedSha1NamespaceUrlAndSiteGithub() {
    }
}
