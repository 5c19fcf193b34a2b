package org.sonatype.p2.bridge;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.sonatype.p2.bridge.model.InstallableUnit;

/**
 * Stand-in for the p2 metadata repository service: the units of a directory's <code>content.xml</code>.
 */
public class MetadataRepository
{
    /**
     * Writes unit elements straight under the root, each capability or requirement as a text
     * child; p2's content.xml nests units inside a units element and gives provided and required
     * entries namespace, name and version or range attributes.
     */
    public void write( final URI location, final Collection<InstallableUnit> units, final String name,
                       final Map<String, String> properties )
        throws Exception
    {
        final Xpp3Dom repository = RepositoryXml.repository( name, properties );
        for ( final InstallableUnit unit : units )
        {
            final Xpp3Dom element = new Xpp3Dom( "unit" );
            element.setAttribute( "id", unit.getId() );
            element.setAttribute( "version", unit.getVersion() );
            RepositoryXml.addProperties( element, unit.getProperties() );
            addChildren( element, "provided", unit.getProvidedCapabilities() );
            addChildren( element, "required", unit.getRequirements() );
            addChildren( element, "meta", unit.getMetaRequirements() );
            if ( unit.getManifest() != null )
            {
                addChildren( element, "manifest", Collections.singleton( unit.getManifest() ) );
            }
            repository.addChild( element );
        }
        RepositoryXml.write( location, "content.xml", repository );
    }

    public Collection<InstallableUnit> read( final URI location )
        throws Exception
    {
        final Collection<InstallableUnit> units = new ArrayList<InstallableUnit>();
        for ( final Xpp3Dom element : RepositoryXml.read( location, "content.xml" ).getChildren( "unit" ) )
        {
            final InstallableUnit unit = new InstallableUnit();
            unit.setId( element.getAttribute( "id" ) );
            unit.setVersion( element.getAttribute( "version" ) );
            for ( final Xpp3Dom child : element.getChildren() )
            {
                switch ( child.getName() )
                {
                    case "property":
                        unit.getProperties().put( child.getAttribute( "name" ), child.getAttribute( "value" ) );
                        break;
                    case "provided":
                        unit.getProvidedCapabilities().add( child.getValue() );
                        break;
                    case "required":
                        unit.getRequirements().add( child.getValue() );
                        break;
                    case "meta":
                        unit.getMetaRequirements().add( child.getValue() );
                        break;
                    default:
                        unit.setManifest( child.getValue() );
                }
            }
            units.add( unit );
        }
        return units;
    }

    private static void addChildren( final Xpp3Dom parent, final String name, final Collection<String> values )
    {
        for ( final String value : values )
        {
            final Xpp3Dom child = new Xpp3Dom( name );
            child.setValue( value );
            parent.addChild( child );
        }
    }
}
