/*
 * Checks that the transformer drops children whose scope is not included or is excluded, drops
 * everything beneath them, and keeps the rest.
 */
package org.sonatype.plugins.sisu.assembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.graph.DefaultDependencyNode;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.junit.Test;

/**
 * Tests the scope rules of the dependency tree an update site is generated from.
 */
public class ScopeDependencyGraphTransformerTest
{
    @Test
    public void dropsNodesNotIncludedOrExcludedWithAllBelowThem()
    {
        final DependencyNode root = node( "root", "compile" );
        final DependencyNode lib = node( "lib", "compile" );
        lib.getChildren().add( node( "libTest", "test" ) );
        // The tree is a root with lib, rt and sys under it, and libTest sits under lib.
        root.getChildren().addAll( Arrays.asList( lib, node( "rt", "runtime" ), node( "sys", "system" ) ) );

        // rt (runtime) is not included, and sys (system) is included but also excluded, so both
        // go. libTest (test) goes for the same reason as sys. The root is never checked, and the
        // context can be null because transformGraph never reads it.
        new ScopeDependencyGraphTransformer( Arrays.asList( "compile", "test", "system" ),
            Arrays.asList( "test", "system" ) ).transformGraph( root, null );

        assertEquals( Arrays.asList( lib ), root.getChildren() );
        // libTest's removal shows that the walk descended into the kept lib.
        assertTrue( lib.getChildren().isEmpty() );
    }

    private static DependencyNode node( final String artifactId, final String scope )
    {
        return new DefaultDependencyNode( new Dependency( new DefaultArtifact( "g", artifactId, "jar", "1" ), scope ) );
    }
}
