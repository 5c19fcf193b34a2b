/*
 * Checks the parser's fallback to the project id for an advice without an artifactId, its mapping
 * of switch text, and its failure on malformed XML.
 */
package org.sonatype.sisu.assembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;

import org.junit.Test;
import org.sonatype.sisu.assembler.advice.Advice;
import org.sonatype.sisu.assembler.advice.GenerateSettings;
import org.sonatype.sisu.assembler.advice.OnOffSwitch;

/**
 * Tests the reading of advices files.
 */
public class AdvicesParserTest
{
    @Test
    public void adviceWithoutCoordinatesIsTheProjects()
        throws IOException
    {
        // There are no groupId or artifactId elements, so the artifactId becomes the "project" id
        // supplied by the parse helper.
        final Advice advice = parse( "<advices><advice><generate><p2iu>off</p2iu><p2provided>on</p2provided>"
            + "</generate></advice></advices>" ).iterator().next();
        assertNull( advice.getGroupId() );
        assertEquals( "project", advice.getArtifactId() );
        final GenerateSettings settings = advice.getGenerateSettings();
        assertEquals( OnOffSwitch.OFF, settings.getP2iu() );
        assertEquals( OnOffSwitch.ON, settings.getP2provided() );
        // p2required is absent from generate, so it stays null rather than OFF.
        assertNull( settings.getP2required() );
    }

    @Test( expected = IOException.class )
    public void malformedFileFails()
        throws IOException
    {
        // The elements are left unclosed, so the XML builder fails and the parser rethrows that
        // failure as IOException.
        parse( "<advices><advice>" );
    }

    private static Collection<Advice> parse( final String xml )
        throws IOException
    {
        return new AdvicesParser().parse( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ), "project" );
    }
}
