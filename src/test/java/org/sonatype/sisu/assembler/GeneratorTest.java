/*
 * Runs Generator.run over a two-node tree, project with child lib, with an advice only for lib and
 * a units generator that records the settings each call gets, keyed by bundle file name, and
 * returns one unit. It then checks that lib is asked with its advice's settings and that project,
 * which no advice names, is asked with P2iu on.
 */
package org.sonatype.sisu.assembler;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.graph.DefaultDependencyNode;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.junit.Test;
import org.sonatype.p2.bridge.model.InstallableUnit;
import org.sonatype.sisu.assembler.advice.Advice;
import org.sonatype.sisu.assembler.advice.GenerateSettings;
import org.sonatype.sisu.assembler.advice.OnOffSwitch;
import org.sonatype.sisu.assembler.internal.Utils;

/**
 * Tests which settings the generator asks the units of each artifact with.
 */
public class GeneratorTest
{
    @Test
    public void advicesSwitchesReachTheUnitsGeneratorAndNoAdviceMeansP2iuOn()
    {
        final DependencyNode root = node( "project" );
        root.getChildren().add( node( "lib" ) );
        final GenerateSettings libSettings = new GenerateSettings( null, OnOffSwitch.ON, OnOffSwitch.OFF, null );
        final Map<String, GenerateSettings> asked = new HashMap<String, GenerateSettings>();

        new Generator().run( "site", root,
            Arrays.asList( new Advice( "org.example", "lib", libSettings ) ), new VersionPolicy(),
            Collections.emptyList(), new Properties(), ( settings, bundles ) -> {
                // node() names each file after its artifactId, so the keys are project and lib;
                // only the first bundle of a call is recorded, and a repeat call for the same name
                // overwrites the earlier entry.
                asked.put( bundles[0].getName(), settings );
                final InstallableUnit unit = new InstallableUnit();
                unit.setId( bundles[0].getName() );
                unit.setVersion( "1.0.0" );
                return Utils.adaptFromBridgeModel( Collections.singleton( unit ) );
            } );

        assertEquals( libSettings, asked.get( "lib" ) );
        // If project were never asked, get would give null and this line would throw
        // NullPointerException rather than fail an assertion.
        assertEquals( OnOffSwitch.ON, asked.get( "project" ).getP2iu() );
    }

    private static DependencyNode node( final String artifactId )
    {
        return new DefaultDependencyNode( new Dependency(
            new DefaultArtifact( "org.example", artifactId, "jar", "1.0" ).setFile( new File( artifactId ) ),
            "compile" ) );
    }
}
