package org.sonatype.p2.bridge;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.sonatype.p2.bridge.model.InstallableArtifact;

/**
 * Stand-in for the p2 artifact repository service: the artifacts of a directory's <code>artifacts.xml</code>,
 * copied into its <code>plugins/</code> when resolved.
 */
public class ArtifactRepository
{
    private static final String[] KEYS = { "id", "version", "groupId", "artifactId", "mavenVersion", "type",
        "classifier" };

    /**
     * Writes attribute-only artifact elements straight under the root, leaving out null fields;
     * p2's artifacts.xml instead nests artifact elements, keyed by classifier, id and version,
     * inside an artifacts element.
     */
    public void write( final URI location, final Collection<InstallableArtifact> artifacts, final String name,
                       final Map<String, String> properties )
        throws Exception
    {
        final Xpp3Dom repository = RepositoryXml.repository( name, properties );
        for ( final InstallableArtifact artifact : artifacts )
        {
            final String[] values = { artifact.getId(), artifact.getVersion(), artifact.getGroupId(),
                artifact.getArtifactId(), artifact.getMavenVersion(), artifact.getType(), artifact.getClassifier() };
            final Xpp3Dom element = new Xpp3Dom( "artifact" );
            for ( int i = 0; i < KEYS.length; i++ )
            {
                if ( values[i] != null )
                {
                    element.setAttribute( KEYS[i], values[i] );
                }
            }
            repository.addChild( element );
        }
        RepositoryXml.write( location, "artifacts.xml", repository );
    }

    public Collection<InstallableArtifact> read( final URI location )
        throws Exception
    {
        final Collection<InstallableArtifact> artifacts = new ArrayList<InstallableArtifact>();
        for ( final Xpp3Dom e : RepositoryXml.read( location, "artifacts.xml" ).getChildren( "artifact" ) )
        {
            artifacts.add( new InstallableArtifact( e.getAttribute( KEYS[0] ), e.getAttribute( KEYS[1] ),
                e.getAttribute( KEYS[2] ), e.getAttribute( KEYS[3] ), e.getAttribute( KEYS[4] ),
                e.getAttribute( KEYS[5] ), e.getAttribute( KEYS[6] ) ) );
        }
        return artifacts;
    }

    public void resolve( final URI location, final ArtifactResolver resolver )
        throws Exception
    {
        for ( final InstallableArtifact artifact : read( location ) )
        {
            FileUtils.copyFile( resolve( artifact, resolver ),
                new File( new File( location ), RepositoryXml.pluginPath( artifact.getId(), artifact.getVersion() ) ) );
        }
    }

    static File resolve( final InstallableArtifact artifact, final ArtifactResolver resolver )
        throws Exception
    {
        return resolver.resolve( artifact.getGroupId(), artifact.getArtifactId(), artifact.getMavenVersion(),
            artifact.getType(), artifact.getClassifier() );
    }
}
