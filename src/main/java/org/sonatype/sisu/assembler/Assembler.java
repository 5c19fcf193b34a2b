/*
 * Builds and installs an assembly in one pass. Recipes are read first, then fragments, and both
 * merge into shared ordered sets of update sites and units plus a property map. Configured
 * properties override the merged ones, and each update site's p2 metadata is resolved and copied
 * into its own local directory. The merged recipe is written out, and the p2 director then
 * installs the units from the local sites plus the given repository URIs.
 */
package org.sonatype.sisu.assembler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.ReaderFactory;
import org.codehaus.plexus.util.WriterFactory;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.Xpp3DomWriter;
import org.sonatype.p2.bridge.ArtifactResolver;

/**
 * Merges recipes and fragments into one recipe, brings its update sites in and installs its units.
 */
public class Assembler
{
    public void assemble( final List<? extends Recipe> recipes, final List<Fragment> fragments,
                          final File installDirectory, final Collection<String> repositories,
                          final Map<String, String> properties, final File updateSitesDirectory,
                          final File generatedRecipeFile, final Services services )
        throws Exception
    {
        final ArtifactResolver resolver = services.getArtifactResolver();
        // Insertion-ordered sets keep first-seen order and drop repeats, so a unit listed by both
        // a recipe and a fragment is installed once.
        final Set<String> updateSites = new LinkedHashSet<String>();
        final Set<String> installableUnits = new LinkedHashSet<String>();
        final Map<String, String> recipeProperties = new LinkedHashMap<String, String>();
        if ( recipes != null )
        {
            for ( final Recipe recipe : recipes )
            {
                // A recipe is always resolved by its coordinates.
                read( new FileInputStream( resolve( resolver, recipe, recipe.getType(), recipe.getClassifier() ) ),
                    updateSites, installableUnits, recipeProperties );
            }
        }
        if ( fragments != null )
        {
            for ( final Fragment fragment : fragments )
            {
                // A fragment with a URL is read from it, and its coordinates are then not resolved
                // at all.
                read( fragment.getUrl() != null ? new URL( fragment.getUrl() ).openStream()
                                : new FileInputStream( resolve( resolver, fragment, fragment.getType(),
                                    fragment.getClassifier() ) ),
                    updateSites, installableUnits, recipeProperties );
            }
        }
        // Applied last so that configured values win. A key that is already present keeps its
        // first position, e.g. recipe k=recipe and configured k=configured leave k first with
        // value configured.
        recipeProperties.putAll( properties );

        final Collection<URI> sites = new ArrayList<URI>();
        for ( final String updateSite : updateSites )
        {
            final ArtifactItem site = new ArtifactItem();
            site.set( updateSite );
            // Each site gets a directory under updateSitesDirectory named by its artifactId.
            final File directory = new File( updateSitesDirectory, site.getArtifactId() );
            // The site is resolved twice, as xml with the p2Content and p2Artifacts classifiers,
            // and the copies are named content.xml and artifacts.xml inside the site directory.
            FileUtils.copyFile( resolve( resolver, site, "xml", "p2Content" ), new File( directory, "content.xml" ) );
            FileUtils.copyFile( resolve( resolver, site, "xml", "p2Artifacts" ),
                new File( directory, "artifacts.xml" ) );
            sites.add( directory.toURI() );
        }
        // Iterated without a null check, so repositories must not be null; these URIs follow the
        // local site directories.
        for ( final String repository : repositories )
        {
            sites.add( URI.create( repository ) );
        }

        // Written before installing, so the merged recipe exists even when the install throws.
        write( generatedRecipeFile, updateSites, installableUnits, recipeProperties );
        services.getP2Director().install( sites, installableUnits, installDirectory, recipeProperties, resolver );
    }

    private static File resolve( final ArtifactResolver resolver, final ArtifactItem item, final String type,
                                 final String classifier )
        throws Exception
    {
        return resolver.resolve( item.getGroupId(), item.getArtifactId(), item.getVersion(), type, classifier );
    }

    private static void read( final InputStream in, final Set<String> updateSites,
                              final Set<String> installableUnits, final Map<String, String> recipeProperties )
        throws Exception
    {
        // Expects a root element whose updateSites, installableUnits and properties children hold
        // the entries.
        final Xpp3Dom recipe = Xpp3DomBuilder.build( ReaderFactory.newXmlReader( in ) );
        for ( final Xpp3Dom updateSite : children( recipe, "updateSites" ) )
        {
            // Only the text of each child counts; child element names under these sections are
            // ignored.
            updateSites.add( updateSite.getValue() );
        }
        for ( final Xpp3Dom unit : children( recipe, "installableUnits" ) )
        {
            installableUnits.add( unit.getValue() );
        }
        for ( final Xpp3Dom property : children( recipe, "properties" ) )
        {
            // The element name is the key and its text is the value; a later file overwrites a
            // same-named key.
            recipeProperties.put( property.getName(), property.getValue() );
        }
    }

    private static Xpp3Dom[] children( final Xpp3Dom recipe, final String name )
    {
        // A missing section yields an empty array, so the reading loops simply do nothing.
        return recipe.getChild( name ) == null ? new Xpp3Dom[0] : recipe.getChild( name ).getChildren();
    }

    private static void write( final File file, final Set<String> updateSites, final Set<String> installableUnits,
                               final Map<String, String> recipeProperties )
        throws Exception
    {
        final Xpp3Dom recipe = new Xpp3Dom( "recipe" );
        addChildren( recipe, "updateSites", "updateSite", updateSites );
        addChildren( recipe, "installableUnits", "installableUnit", installableUnits );
        final Xpp3Dom properties = new Xpp3Dom( "properties" );
        for ( final Map.Entry<String, String> property : recipeProperties.entrySet() )
        {
            properties.addChild( element( property.getKey(), property.getValue() ) );
        }
        recipe.addChild( properties );
        // Try-with-resources closes the writer even when writing fails.
        try ( Writer writer = WriterFactory.newXmlWriter( file ) )
        {
            Xpp3DomWriter.write( writer, recipe );
        }
    }

    private static void addChildren( final Xpp3Dom recipe, final String name, final String childName,
                                     final Collection<String> values )
    {
        final Xpp3Dom parent = new Xpp3Dom( name );
        for ( final String value : values )
        {
            parent.addChild( element( childName, value ) );
        }
        recipe.addChild( parent );
    }

    private static Xpp3Dom element( final String name, final String value )
    {
        final Xpp3Dom element = new Xpp3Dom( name );
        element.setValue( value );
        return element;
    }
}
