/*
 * Bundles the artifact resolver and the p2 director for an assembly; the constructor takes five
 * services but stores only these two.
 */
package org.sonatype.sisu.assembler;

import org.sonatype.p2.bridge.ArtifactRepository;
import org.sonatype.p2.bridge.ArtifactResolver;
import org.sonatype.p2.bridge.MetadataRepository;
import org.sonatype.p2.bridge.P2Director;
import org.sonatype.p2.bridge.P2ProfileRegistry;

/**
 * The services an assembly runs with; of the Eclipse instance's, the assembler uses only the director.
 */
public class Services
{
    /**
     * Supplies the files for recipes, fragments and update sites, and it is also handed to the
     * director's install.
     */
    private final ArtifactResolver artifactResolver;

    private final P2Director p2Director;

    public Services( final ArtifactResolver artifactResolver, final P2Director p2Director,
                     final P2ProfileRegistry p2ProfileRegistry, final ArtifactRepository artifactRepository,
                     final MetadataRepository metadataRepository )
    {
        this.artifactResolver = artifactResolver;
        this.p2Director = p2Director;
    }

    public ArtifactResolver getArtifactResolver()
    {
        return artifactResolver;
    }

    public P2Director getP2Director()
    {
        return p2Director;
    }
}
