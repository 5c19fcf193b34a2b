/*
 * Converts between the assembler's unit wrappers and the bridge's units. Both directions build a
 * new list in the same order and of the same size.
 */
package org.sonatype.sisu.assembler.internal;

import java.util.ArrayList;
import java.util.Collection;

import org.sonatype.sisu.assembler.advice.InstallableUnit;

/**
 * Turns the bridge's installable units into the assembler's, and back.
 */
public final class Utils
{
    private Utils()
    {
    }

    public static Collection<InstallableUnit> adaptFromBridgeModel(
        final Collection<org.sonatype.p2.bridge.model.InstallableUnit> units )
    {
        final Collection<InstallableUnit> adapted = new ArrayList<InstallableUnit>();
        for ( final org.sonatype.p2.bridge.model.InstallableUnit unit : units )
        {
            // The wrapper holds the given bridge unit itself, so changes to either side are
            // visible through both.
            adapted.add( new InstallableUnit( unit ) );
        }
        return adapted;
    }

    public static Collection<org.sonatype.p2.bridge.model.InstallableUnit> adaptToBridgeModel(
        final Collection<InstallableUnit> units )
    {
        final Collection<org.sonatype.p2.bridge.model.InstallableUnit> adapted =
            new ArrayList<org.sonatype.p2.bridge.model.InstallableUnit>();
        for ( final InstallableUnit unit : units )
        {
            // Unwrapping gives back the very bridge units that were wrapped, not copies.
            adapted.add( unit.getBridgeUnit() );
        }
        return adapted;
    }
}
