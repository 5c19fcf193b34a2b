package org.sonatype.plugins.sisu.assembler;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.model.Repository;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProjectHelper;
import org.codehaus.plexus.util.FileUtils;
import org.sonatype.eclipse.bridge.EclipseInstance;
import org.sonatype.p2.bridge.ArtifactRepository;
import org.sonatype.p2.bridge.MetadataRepository;
import org.sonatype.p2.bridge.P2Director;
import org.sonatype.p2.bridge.P2ProfileRegistry;
import org.sonatype.sisu.assembler.Assembler;
import org.sonatype.sisu.assembler.Services;

/**
 * Assembles fragments, or recipes to target directories.
 * 
 * @goal assemble
 */
public class AssembleMojo
    extends WithinEclipseRunningProjectBasedMojo
{
    /**
     * Temporary installation location for assembler.
     * 
     * @parameter property="installDirectory" default-value="${project.build.directory}/install"
     */
    private File installDirectory;

    /**
     * Output p2 update site location.
     * 
     * @parameter default-value="${project.build.directory}/update-sites"
     */
    private File updateSitesDirectory;

    /**
     * Generated assembler recipe file. If you are going to use it in further steps it you should set it to location in
     * <code>${project.build.directory}</code> directory to clean it up on next build.
     * 
     * @parameter default-value="${project.build.directory}/recipe.xml"
     */
    private File generatedRecipeFile;

    /**
     * Configured recipe(s).
     * 
     * @parameter
     */
    private List<Recipe> recipes;

    /**
     * Configured fragment(s).
     * 
     * @parameter
     */
    private List<org.sonatype.sisu.assembler.Fragment> fragments;

    /**
     * Arbitrary properties to assemble artifacts. Assembles can consume and transform property values provided here
     * into recipe.
     * 
     * @parameter
     */
    private Map<String, String> properties;

    /**
     * Pass all project properties to assembler? Set it to <code>true</code> to pass every property provided in Maven
     * project properties. Cannot be used together with <code>properties</code> element.
     * 
     * @parameter default-value="false"
     */
    private boolean useProjectProperties;

    /**
     * Mave project helper component
     * 
     * @component
     */
    private MavenProjectHelper projectHelper;

    /**
     * Assembler component.
     * 
     * @component
     */
    private Assembler assembler;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWithEclipse( final EclipseInstance eclipse )
        throws MojoExecutionException
    {
        // Exactly one source fills this map: project properties when useProjectProperties is set,
        // otherwise the configured properties. The two are never merged.
        final Map<String, String> assembleProps = new HashMap<String, String>();
        if ( useProjectProperties )
        {
            if ( project.getProperties() != null )
            {
                // Project properties are Object keyed, so keys and values are stringified. Entries
                // with a null value are skipped so the map holds no nulls.
                for ( final Map.Entry<Object, Object> entry : project.getProperties().entrySet() )
                {
                    if ( entry.getValue() != null )
                    {
                        assembleProps.put( entry.getKey().toString(), entry.getValue().toString() );
                    }
                }
            }
        }
        else
        {
            // properties are provided
            if ( this.properties != null )
            {
                // A null properties element leaves the map empty rather than failing.
                assembleProps.putAll( this.properties );
            }
        }
        // Versions must be filled before assembling, because the assembler receives these recipe
        // and fragment objects as they are. Both steps change the configured items in place.
        resolveRecipesVersionFromDependencyManagement();
        resolveFragmentsVersionFromDependencyManagement();
        try
        {
            // Both output directories are wiped first so that files from an earlier build cannot
            // leak into this assembly or update site.
            FileUtils.deleteDirectory( installDirectory );
            FileUtils.deleteDirectory( updateSitesDirectory );
            assembler.assemble(
                this.recipes,
                this.fragments,
                this.installDirectory,
                getRepositoriesWithP2Layout(),
                assembleProps,
                this.updateSitesDirectory,
                this.generatedRecipeFile,
                new Services(
                    this,
                    eclipse.getService( P2Director.class ),
                    eclipse.getService( P2ProfileRegistry.class ),
                    eclipse.getService( ArtifactRepository.class ),
                    eclipse.getService( MetadataRepository.class ) ) );
            // The recipe file is attached only after assemble returns normally; any failure skips
            // the attachment.
            projectHelper.attachArtifact( project, "xml", "recipe", this.generatedRecipeFile );
        }
        catch ( final Exception e )
        {
            // Every failure, including a failed delete or a failed service lookup, is reported as
            // one MojoExecutionException naming the project.
            throw new MojoExecutionException( String.format( "Cannot assemble %s", project ), e );
        }
    }

    /**
     * Only recipes without an explicit version are looked up by groupId and artifactId; an
     * explicit version is kept. A null list is a no-op.
     */
    private void resolveRecipesVersionFromDependencyManagement()
        throws MojoExecutionException
    {
        if ( recipes != null )
        {
            for ( Recipe recipe : recipes )
            {
                if ( recipe.getVersion() == null )
                {
                    recipe.setVersion( resolveVersionFromDependencyManagement( recipe.getGroupId(),
                        recipe.getArtifactId(), null, null ) );
                }
            }
        }
    }

    /**
     * Same rule as for recipes: only fragments with a null version take the managed version.
     */
    private void resolveFragmentsVersionFromDependencyManagement()
        throws MojoExecutionException
    {
        if ( fragments != null )
        {
            for ( org.sonatype.sisu.assembler.Fragment fragment : fragments )
            {
                if ( fragment.getVersion() == null )
                {
                    fragment.setVersion( resolveVersionFromDependencyManagement( fragment.getGroupId(),
                        fragment.getArtifactId(), null, null ) );
                }
            }
        }
    }

    /**
     * Collects the URLs of project repositories whose layout is "p2", ignoring case. A Set removes
     * duplicate URLs, and the iteration order is not defined.
     */
    private Collection<String> getRepositoriesWithP2Layout()
    {
        final Set<String> repos = new HashSet<String>();
        final List<Repository> repositories = project.getRepositories();
        if ( repositories != null )
        {
            for ( Repository repository : repositories )
            {
                if ( "p2".equalsIgnoreCase( repository.getLayout() ) )
                {
                    repos.add( repository.getUrl() );
                }
            }
        }

        return repos;
    }
}
