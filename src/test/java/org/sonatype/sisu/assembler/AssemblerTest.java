/*
 * Checks that a recipe and a fragment merge in order with duplicates removed, that configured
 * properties override merged ones, and that the merged recipe is written even when the install
 * then fails.
 */
package org.sonatype.sisu.assembler;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.codehaus.plexus.util.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonatype.p2.bridge.P2Director;

/**
 * Tests how recipes and fragments are merged, and that a unit found in no repository fails the assembly.
 */
public class AssemblerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fragmentAddsToRecipeAndConfiguredPropertiesWinThenUnitInNoRepositoryFails()
        throws Exception
    {
        // The recipe lists unit a and sets k and x.
        final File recipe = xml( "<installableUnits><installableUnit>a</installableUnit></installableUnits>"
            + "<properties><k>recipe</k><x>1</x></properties>" );
        // The fragment repeats a, adds b and sets y.
        final File fragment = xml( "<installableUnits><installableUnit>a</installableUnit>"
            + "<installableUnit>b</installableUnit></installableUnits><properties><y>2</y></properties>" );
        final Recipe recipeItem = new Recipe();
        recipeItem.set( "org.example:recipe:1" );
        final Fragment fragmentItem = new Fragment();
        fragmentItem.set( "org.example:fragment:1" );
        final File generated = new File( folder.getRoot(), "recipe.xml" );
        try
        {
            // The lambda resolver returns the recipe file for artifactId "recipe" and the fragment
            // file for anything else. No update sites are listed and the repositories list is
            // empty.
            new Assembler().assemble( Arrays.asList( recipeItem ), Arrays.asList( fragmentItem ),
                folder.newFolder( "install" ), Collections.<String> emptyList(),
                Collections.singletonMap( "k", "configured" ), folder.newFolder( "sites" ), generated,
                new Services( ( g, a, v, t, c ) -> a.equals( "recipe" ) ? recipe : fragment, new P2Director(),
                    null, null, null ) );
            // Reaching this line means the install did not throw.
            fail( "a is in no repository" );
        }
        catch ( final IllegalArgumentException e )
        {
            // The merged recipe is written before the install is attempted, so it is there to read
            // after the failure.
            final String merged = FileUtils.fileRead( generated );
            // a appears once even though both files list it, and it comes before b.
            assertTrue( merged.matches( "(?s).*>a</installableUnit>\\s*<installableUnit>b</installableUnit>\\s*<.*" ) );
            // k keeps the recipe's first position but takes the configured value; x from the
            // recipe and y from the fragment follow it.
            assertTrue( merged.matches( "(?s).*<k>configured</k>\\s*<x>1</x>\\s*<y>2</y>.*" ) );
        }
    }

    private File xml( final String content )
        throws Exception
    {
        final File file = folder.newFile();
        // Wraps the content in a recipe root, since the assembler reads its sections as children
        // of the root.
        FileUtils.fileWrite( file, "<recipe>" + content + "</recipe>" );
        return file;
    }
}
