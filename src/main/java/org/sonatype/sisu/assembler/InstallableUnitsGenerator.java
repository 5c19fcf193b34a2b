package org.sonatype.sisu.assembler;

import java.io.File;
import java.util.Collection;

import org.sonatype.sisu.assembler.advice.GenerateSettings;
import org.sonatype.sisu.assembler.advice.InstallableUnit;

/**
 * Generates the installable units of bundles as the settings say.
 */
public interface InstallableUnitsGenerator
{
    /**
     * Takes one or more bundles; Generator passes a single file per call.
     */
    Collection<InstallableUnit> generate( GenerateSettings settings, File... bundles );
}
