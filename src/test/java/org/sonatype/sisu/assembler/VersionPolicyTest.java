/*
 * Sets the public major, minor and micro fields of VersionPolicy directly and checks adjust:
 * numeric versions are raised, a SNAPSHOT qualifier becomes twelve digits, other qualifiers are
 * kept, and a version like r2013a passes unchanged.
 */
package org.sonatype.sisu.assembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests the adjustment of the root unit's version.
 */
public class VersionPolicyTest
{
    @Test
    public void raisesSemanticVersionsAndStampsSnapshots()
    {
        final VersionPolicy policy = new VersionPolicy();
        policy.minor = 1;
        assertTrue( policy.adjust( "1.2.3-SNAPSHOT" ).matches( "1\\.3\\.0\\.\\d{12}" ) );
        policy.major = 1;
        assertEquals( "2.1.0.beta", policy.adjust( "1.5.beta" ) );
    }

    @Test
    public void keepsOtherVersions()
    {
        final VersionPolicy policy = new VersionPolicy();
        policy.micro = 1;
        assertEquals( "r2013a", policy.adjust( "r2013a" ) );
    }
}
