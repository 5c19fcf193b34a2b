/*
 * Reads an advices XML stream into Advice objects, one for each advice element directly under the
 * root, in document order. Each advice's generate element supplies four on/off switches, and an
 * absent switch stays null. XML syntax errors surface as IOException.
 */
package org.sonatype.sisu.assembler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.codehaus.plexus.util.ReaderFactory;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.sonatype.sisu.assembler.advice.Advice;
import org.sonatype.sisu.assembler.advice.GenerateSettings;
import org.sonatype.sisu.assembler.advice.OnOffSwitch;

/**
 * Parses an advices file; an advice without an artifactId is the project's.
 */
public class AdvicesParser
{
    public Collection<Advice> parse( final InputStream in, final String projectId )
        throws IOException
    {
        final Xpp3Dom advices;
        try
        {
            advices = Xpp3DomBuilder.build( ReaderFactory.newXmlReader( in ) );
        }
        catch ( final XmlPullParserException e )
        {
            throw new IOException( "Malformed advices: " + e.getMessage(), e );
        }
        final Collection<Advice> parsed = new ArrayList<Advice>();
        // Only direct children named advice are read; other elements are ignored.
        for ( final Xpp3Dom advice : advices.getChildren( "advice" ) )
        {
            // When generate is absent this is null, and value() returns null for a null parent, so
            // all four switches come out null.
            final Xpp3Dom generate = advice.getChild( "generate" );
            final String artifactId = value( advice, "artifactId" );
            // Only artifactId falls back to the project id; groupId stays null when absent.
            parsed.add( new Advice( value( advice, "groupId" ), artifactId == null ? projectId : artifactId,
                new GenerateSettings( onOff( generate, "p2iu" ), onOff( generate, "p2provided" ),
                    onOff( generate, "p2required" ), onOff( generate, "p2manifest" ) ) ) );
        }
        return parsed;
    }

    private static String value( final Xpp3Dom parent, final String name )
    {
        // Gives null both when the parent is null and when the child is missing, which lets
        // callers chain lookups without checks.
        final Xpp3Dom child = parent == null ? null : parent.getChild( name );
        return child == null ? null : child.getValue();
    }

    private static OnOffSwitch onOff( final Xpp3Dom generate, final String name )
    {
        final String value = value( generate, name );
        // Text is upper-cased with the English locale before valueOf, so "on" and "Off" map to ON
        // and OFF. Any other text, including surrounding spaces, makes valueOf throw
        // IllegalArgumentException.
        return value == null ? null : OnOffSwitch.valueOf( value.toUpperCase( Locale.ENGLISH ) );
    }
}
