/*
 * Turns a resolved dependency tree into p2 units and artifacts, and adds a root unit that ties
 * them together. Each tree node's file goes through the unit generator with the settings of the
 * first matching advice, or the default ones, and each generated unit becomes an exact-version
 * requirement of the root. Meta artifacts are handled the same way, but they land in the root's
 * meta requirements. All units and artifacts accumulate in one GeneratorResult, and the root unit
 * is added last.
 */
package org.sonatype.sisu.assembler;

import java.util.Collection;
import java.util.Properties;

import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.graph.DependencyNode;
import org.sonatype.p2.bridge.model.InstallableArtifact;
import org.sonatype.sisu.assembler.advice.Advice;
import org.sonatype.sisu.assembler.advice.GenerateSettings;
import org.sonatype.sisu.assembler.advice.InstallableUnit;
import org.sonatype.sisu.assembler.advice.OnOffSwitch;
import org.sonatype.sisu.assembler.internal.Utils;

/**
 * Generates the units and artifacts of an update site from a dependency tree and meta requirement artifacts, and a
 * root unit that requires the tree's units.
 */
public class Generator
{
    /**
     * Switches p2iu on and leaves the other three switches null; it applies to unadvised nodes and
     * to every meta artifact.
     */
    private static final GenerateSettings ALL_ON = new GenerateSettings( OnOffSwitch.ON, null, null, null );

    public GeneratorResult run( final String id, final DependencyNode root, final Collection<Advice> advices,
                                final VersionPolicy policy, final Collection<Artifact> metas,
                                final Properties properties, final InstallableUnitsGenerator iuGenerator )
    {
        final GeneratorResult result = new GeneratorResult();
        final org.sonatype.p2.bridge.model.InstallableUnit rootUnit =
            new org.sonatype.p2.bridge.model.InstallableUnit();
        rootUnit.setId( id );
        // The root unit takes the tree root's artifact version run through the policy, e.g. a
        // policy with micro 1 turns 1.2.3 into 1.2.4.
        rootUnit.setVersion( policy.adjust( root.getArtifact().getVersion() ) );
        for ( final String name : properties.stringPropertyNames() )
        {
            rootUnit.getProperties().put( name, properties.getProperty( name ) );
        }
        // Every unit from the tree, the root artifact's included, becomes a requirement of the
        // root unit.
        addTree( root, advices, iuGenerator, result, rootUnit.getRequirements() );
        for ( final Artifact meta : metas )
        {
            add( meta, ALL_ON, iuGenerator, result, rootUnit.getMetaRequirements() );
        }
        result.getInstallableUnits().add( rootUnit );
        return result;
    }

    private void addTree( final DependencyNode node, final Collection<Advice> advices,
                          final InstallableUnitsGenerator iuGenerator, final GeneratorResult result,
                          final Collection<String> requirements )
    {
        GenerateSettings settings = ALL_ON;
        for ( final Advice advice : advices )
        {
            // Advices are tried in collection order and the first match wins. The artifactId must
            // match exactly, and a null groupId matches any group.
            if ( ( advice.getGroupId() == null || advice.getGroupId().equals( node.getArtifact().getGroupId() ) )
                && node.getArtifact().getArtifactId().equals( advice.getArtifactId() ) )
            {
                settings = advice.getGenerateSettings();
                break;
            }
        }
        // The node is added before its children, a depth-first preorder, and one requirements
        // collection is shared by the whole walk.
        add( node.getArtifact(), settings, iuGenerator, result, requirements );
        for ( final DependencyNode child : node.getChildren() )
        {
            addTree( child, advices, iuGenerator, result, requirements );
        }
    }

    private void add( final Artifact artifact, final GenerateSettings settings,
                      final InstallableUnitsGenerator iuGenerator, final GeneratorResult result,
                      final Collection<String> requirements )
    {
        // An artifact without a resolved file yields no units and no requirements.
        if ( artifact.getFile() == null )
        {
            return;
        }
        final Collection<InstallableUnit> units = iuGenerator.generate( settings, artifact.getFile() );
        result.getInstallableUnits().addAll( Utils.adaptToBridgeModel( units ) );
        for ( final InstallableUnit unit : units )
        {
            // Pairs each unit with the Maven coordinates of its artifact; the extension, not the
            // type, is recorded.
            result.getInstallableArtifacts().add( new InstallableArtifact( unit.getId(), unit.getVersion(),
                artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion(), artifact.getExtension(),
                artifact.getClassifier() ) );
            // Pins the exact version, e.g. unit a at 1.0.0 gives
            // "org.eclipse.equinox.p2.iu/a/[1.0.0,1.0.0]".
            requirements.add( "org.eclipse.equinox.p2.iu/" + unit.getId() + "/[" + unit.getVersion() + ","
                + unit.getVersion() + "]" );
        }
    }
}
