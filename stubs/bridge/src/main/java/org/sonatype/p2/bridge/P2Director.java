package org.sonatype.p2.bridge;

import java.io.File;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.plexus.util.FileUtils;
import org.sonatype.p2.bridge.model.InstallableArtifact;
import org.sonatype.p2.bridge.model.InstallableUnit;

/**
 * Stand-in for the p2 director: installs the root units and, transitively, the units they require in the
 * installable unit namespace (no planner), copies their artifacts into <code>plugins/</code> and records them
 * with the properties in the profile <code>p2/profile/content.xml</code>.
 */
public class P2Director
{
    public void install( final Collection<URI> repositories, final Collection<String> roots,
                         final File installDirectory, final Map<String, String> properties,
                         final ArtifactResolver resolver )
        throws Exception
    {
        final Map<String, InstallableUnit> units = new HashMap<String, InstallableUnit>();
        final Map<String, InstallableArtifact> artifacts = new HashMap<String, InstallableArtifact>();
        final Map<String, URI> sites = new HashMap<String, URI>();
        for ( final URI repository : repositories )
        {
            for ( final InstallableUnit unit : new MetadataRepository().read( repository ) )
            {
                // Units are keyed by id alone, so a later repository's unit of the same id
                // replaces an earlier one; p2 keeps each id and version pair apart.
                units.put( unit.getId(), unit );
            }
            for ( final InstallableArtifact artifact : new ArtifactRepository().read( repository ) )
            {
                final String path = RepositoryXml.pluginPath( artifact.getId(), artifact.getVersion() );
                artifacts.put( path, artifact );
                sites.put( path, repository );
            }
        }

        final Map<String, InstallableUnit> installed = new LinkedHashMap<String, InstallableUnit>();
        final Deque<String> pending = new ArrayDeque<String>( roots );
        while ( !pending.isEmpty() )
        {
            final String id = pending.pop();
            final InstallableUnit unit = units.get( id );
            if ( unit == null )
            {
                throw new IllegalArgumentException( "No repository holds the installable unit " + id );
            }
            if ( installed.put( id, unit ) == null )
            {
                for ( final String requirement : unit.getRequirements() )
                {
                    // Only this namespace is followed, by name; other requirements, ranges and
                    // filters are ignored, unlike the p2 director, which resolves them with its
                    // planner.
                    if ( requirement.startsWith( "org.eclipse.equinox.p2.iu/" ) )
                    {
                        pending.add( requirement.split( "/" )[1] );
                    }
                }
            }
        }

        for ( final InstallableUnit unit : installed.values() )
        {
            final String path = RepositoryXml.pluginPath( unit.getId(), unit.getVersion() );
            if ( artifacts.containsKey( path ) )
            {
                final URI site = sites.get( path );
                final File copy = "file".equals( site.getScheme() ) ? new File( new File( site ), path ) : null;
                FileUtils.copyFile( copy != null && copy.exists() ? copy
                                : ArtifactRepository.resolve( artifacts.get( path ), resolver ),
                    new File( installDirectory, path ) );
            }
        }
        new MetadataRepository().write( new File( installDirectory, "p2/profile" ).toURI(), installed.values(),
            "profile", properties );
    }
}
