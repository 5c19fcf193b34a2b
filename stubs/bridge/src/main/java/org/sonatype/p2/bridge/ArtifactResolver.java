package org.sonatype.p2.bridge;

import java.io.File;

/**
 * Stand-in for the bridge's callback that resolves a Maven artifact to its file.
 */
public interface ArtifactResolver
{
    File resolve( String groupId, String artifactId, String version, String type, String classifier )
        throws Exception;
}
