/*
 * Collects a generated update site's units and artifacts in mutable lists, which callers fill
 * through the getters.
 */
package org.sonatype.sisu.assembler;

import java.util.ArrayList;
import java.util.Collection;

import org.sonatype.p2.bridge.model.InstallableArtifact;
import org.sonatype.p2.bridge.model.InstallableUnit;

/**
 * The installable units and artifacts of a generated update site.
 */
public class GeneratorResult
{
    /**
     * The getter returns this live list, not a copy, so Generator adds to it directly.
     */
    private final Collection<InstallableUnit> installableUnits = new ArrayList<InstallableUnit>();

    private final Collection<InstallableArtifact> installableArtifacts = new ArrayList<InstallableArtifact>();

    public Collection<InstallableUnit> getInstallableUnits()
    {
        return installableUnits;
    }

    public Collection<InstallableArtifact> getInstallableArtifacts()
    {
        return installableArtifacts;
    }
}
