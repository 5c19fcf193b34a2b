package org.sonatype.p2.bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.Xpp3DomWriter;

/**
 * Part of the p2 stand-in: the plain XML files of a stand-in repository, and where its artifacts lie.
 */
class RepositoryXml
{
    static Xpp3Dom repository( final String name, final Map<String, String> properties )
    {
        final Xpp3Dom repository = new Xpp3Dom( "repository" );
        repository.setAttribute( "name", name );
        addProperties( repository, properties );
        return repository;
    }

    static void addProperties( final Xpp3Dom parent, final Map<String, String> properties )
    {
        if ( properties != null )
        {
            for ( final Map.Entry<String, String> entry : properties.entrySet() )
            {
                final Xpp3Dom property = new Xpp3Dom( "property" );
                property.setAttribute( "name", entry.getKey() );
                property.setAttribute( "value", entry.getValue() );
                parent.addChild( property );
            }
        }
    }

    static void write( final URI location, final String file, final Xpp3Dom repository )
        throws Exception
    {
        final File directory = new File( location );
        directory.mkdirs();
        try ( Writer writer = new OutputStreamWriter( new FileOutputStream( new File( directory, file ) ), "UTF-8" ) )
        {
            Xpp3DomWriter.write( writer, repository );
        }
    }

    /**
     * Reads only the plain XML file; a p2 repository may instead hold content.jar or
     * artifacts.jar, which this stub never looks for.
     */
    static Xpp3Dom read( final URI location, final String file )
        throws Exception
    {
        final String base = location.toString().endsWith( "/" ) ? location.toString() : location + "/";
        try ( Reader reader = new InputStreamReader( new URL( base + file ).openStream(), "UTF-8" ) )
        {
            return Xpp3DomBuilder.build( reader );
        }
    }

    static String pluginPath( final String id, final String version )
    {
        return "plugins/" + id + "_" + version + ".jar";
    }
}
