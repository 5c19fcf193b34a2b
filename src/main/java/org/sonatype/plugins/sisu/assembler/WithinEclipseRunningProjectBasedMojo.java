/*
 * Lays the groundwork for mojos that run against a fresh Eclipse instance and turns coordinates
 * into resolved local files. A missing version is looked up in the project's dependencyManagement,
 * then the artifact is resolved through Aether against the project's remote repositories. The mojo
 * itself implements ArtifactResolver, so it can be handed to assembly code as the resolver; lookup
 * failures are rewrapped as ArtifactResolutionException on that path. The project, plugin
 * descriptor, session and repository system are injected by Maven before execute runs.
 */
package org.sonatype.plugins.sisu.assembler;

import java.io.File;
import java.util.Collections;

import org.apache.maven.RepositoryUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.resolution.ArtifactResult;
import org.sonatype.eclipse.bridge.EclipseInstance;
import org.sonatype.p2.bridge.ArtifactResolver;
import org.sonatype.sisu.assembler.ArtifactItem;

/**
 * Base of the mojos that do their work within an Eclipse instance for a Maven project; resolves artifacts for it.
 */
public abstract class WithinEclipseRunningProjectBasedMojo
    extends AbstractMojo
    implements ArtifactResolver
{
    /**
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    protected MavenProject project;

    /**
     * @parameter default-value="${plugin}"
     * @readonly
     */
    private PluginDescriptor plugin;

    /**
     * @parameter default-value="${repositorySystemSession}"
     * @readonly
     */
    private RepositorySystemSession repositorySession;

    /**
     * Repository system component.
     * 
     * @component
     */
    private RepositorySystem repositorySystem;

    /**
     * {@inheritDoc}
     */
    public void execute()
        throws MojoExecutionException
    {
        // A new EclipseInstance is created on each execution, and all of the mojo's work happens
        // inside doWithEclipse.
        doWithEclipse( new EclipseInstance() );
    }

    /**
     * Implemented by each concrete mojo; it receives the instance that execute just created.
     */
    protected abstract void doWithEclipse( EclipseInstance eclipse )
        throws MojoExecutionException;

    /**
     * The version of the project's managed dependency that matches; type and classifier are compared when given.
     */
    protected String resolveVersionFromDependencyManagement( final String groupId, final String artifactId,
                                                             final String type, final String classifier )
        throws MojoExecutionException
    {
        // Without a dependencyManagement section, the lookup goes straight to the exception below.
        if ( project.getDependencyManagement() != null )
        {
            for ( final Dependency dependency : project.getDependencyManagement().getDependencies() )
            {
                // The first managed entry in declaration order wins. A null type or classifier
                // acts as a wildcard, so with both null, an xml and a jar entry of g:a both match
                // and whichever is listed first gives the version.
                if ( dependency.getGroupId().equals( groupId ) && dependency.getArtifactId().equals( artifactId )
                    && ( type == null || type.equals( dependency.getType() ) )
                    && ( classifier == null || classifier.equals( dependency.getClassifier() ) ) )
                {
                    return dependency.getVersion();
                }
            }
        }
        // Absent criteria are printed as null, e.g. "No version of g:a:null:null in
        // dependencyManagement".
        throw new MojoExecutionException( String.format( "No version of %s:%s:%s:%s in dependencyManagement",
            groupId, artifactId, type, classifier ) );
    }

    /**
     * Fills in only a missing version, matching on groupId and artifactId alone, and keeps a
     * version that is already set. It fails with MojoExecutionException when nothing matches.
     */
    protected void resolveVersionFromDependencyManagement( final ArtifactItem item )
        throws MojoExecutionException
    {
        if ( item.getVersion() == null )
        {
            item.setVersion( resolveVersionFromDependencyManagement( item.getGroupId(), item.getArtifactId(), null,
                null ) );
        }
    }

    protected Artifact resolveArtifact( final Artifact artifact )
        throws ArtifactResolutionException
    {
        // The third ArtifactRequest argument is the request context, left null. The artifact
        // returned carries the local file after resolution, and resolution failures propagate
        // unchanged.
        return repositorySystem.resolveArtifact( repositorySession,
            new ArtifactRequest( artifact, project.getRemoteProjectRepositories(), null ) ).getArtifact();
    }

    /**
     * Resolves the artifact; a null version is taken from the project's dependencyManagement.
     */
    protected Artifact resolveArtifact( final String groupId, final String artifactId, final String version,
                                        final String type, final String classifier )
        throws ArtifactResolutionException
    {
        try
        {
            // DefaultArtifact takes classifier before extension and version last, an order
            // different from this method's parameters. The Maven type is passed as the extension.
            return resolveArtifact( new DefaultArtifact( groupId, artifactId, classifier, type, version == null
                            ? resolveVersionFromDependencyManagement( groupId, artifactId, type, classifier )
                            : version ) );
        }
        catch ( final MojoExecutionException e )
        {
            // Rewraps a failed version lookup so that callers going through ArtifactResolver only
            // ever see ArtifactResolutionException; the result list is empty because nothing was
            // attempted.
            throw new ArtifactResolutionException( Collections.<ArtifactResult> emptyList(), e.getMessage(), e );
        }
    }

    protected File resolveArtifactFile( final ArtifactItem item )
        throws ArtifactResolutionException
    {
        // Uses the item's own type and classifier, which default to "xml" and null for an
        // ArtifactItem.
        return resolve( item.getGroupId(), item.getArtifactId(), item.getVersion(), item.getType(),
            item.getClassifier() );
    }

    /**
     * The ArtifactResolver entry point that Assembler reaches through Services; a null version
     * goes through the dependencyManagement lookup.
     */
    public File resolve( final String groupId, final String artifactId, final String version, final String type,
                         final String classifier )
        throws ArtifactResolutionException
    {
        return resolveArtifact( groupId, artifactId, version, type, classifier ).getFile();
    }

    protected Artifact getPluginArtifact( final String groupId, final String artifactId )
    {
        // The plugin's artifact map is keyed "groupId:artifactId".
        return RepositoryUtils.toArtifact( plugin.getArtifactMap().get( groupId + ":" + artifactId ) );
    }
}
