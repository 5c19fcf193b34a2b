package org.sonatype.plugins.sisu.assembler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.RepositoryUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.DefaultDependencyResolutionRequest;
import org.apache.maven.project.DependencyResolutionException;
import org.apache.maven.project.DependencyResolutionResult;
import org.apache.maven.project.MavenProjectHelper;
import org.apache.maven.project.ProjectDependenciesResolver;
import org.codehaus.plexus.util.DirectoryScanner;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.collection.DependencyGraphTransformer;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.graph.DefaultDependencyNode;
import org.eclipse.aether.util.graph.transformer.ChainedDependencyGraphTransformer;
import org.sonatype.eclipse.bridge.EclipseInstance;
import org.sonatype.p2.bridge.ArtifactRepository;
import org.sonatype.p2.bridge.BundlePublisher;
import org.sonatype.p2.bridge.MetadataRepository;
import org.sonatype.sisu.assembler.AdvicesParser;
import org.sonatype.sisu.assembler.Generator;
import org.sonatype.sisu.assembler.GeneratorResult;
import org.sonatype.sisu.assembler.InstallableUnitsGenerator;
import org.sonatype.sisu.assembler.advice.Advice;
import org.sonatype.sisu.assembler.advice.GenerateSettings;
import org.sonatype.sisu.assembler.advice.InstallableUnit;
import org.sonatype.sisu.assembler.advice.OnOffSwitch;
import org.sonatype.sisu.assembler.internal.Utils;

/**
 * Generates p2 update site.
 * 
 * @goal generate
 */
public class GenerateMojo
    extends WithinEclipseRunningProjectBasedMojo
{

    /**
     * Project ID.
     * 
     * @parameter property="project.artifactId"
     * @required
     */
    private String id;

    /**
     * Project ID.
     * 
     * @parameter property="project.artifactId"
     * @required
     */
    private String projectId;

    /**
     * Comma separated list of tags (discriminators) applied to generated update site.
     * 
     * @parameter
     */
    private String tags;

    /**
     * Optional advices directory. All *.xml files in this location are parsed as advices.
     * 
     * @parameter default-value="${basedir}/src/assemblies"
     */
    private File advicesDirectory;

    /**
     * Optional advices artifact coordinates. All listed artifacts and their exceptions are parsed as advices.
     * 
     * <pre>
     * &lt;adviceArtifacts&gt;
     *   &lt;adviceArtifacts&gt;org.my:advices:1.0.0&lt;/adviceArtifacts&gt;
     * &lt;/adviceArtifacts&gt;
     * </pre>
     * 
     * @parameter
     */
    private List<AdviceArtifact> adviceArtifacts;

    /**
     * Target update site output directory. This directory may be used by other plugins to generate more specific
     * artifacts like assembler recipe.
     * 
     * @parameter default-value="${project.build.directory}/update-site"
     */
    protected File updateSiteDirectory;

    /**
     * Attach update site contents xmls (artifacts.xml and content.xml) to the project artifacts. If you want customize
     * these xmls (for example to add category description) while created update site - set <code>attachUpdateSiteXmls</code>
     * to <code>false</code> and attach those file yourself.
     * 
     * @parameter default-value="true"
     */
    private boolean attachUpdateSiteXmls;

    /**
     * Automatically add following meta requirements to generated p2 metadata:
     * <ul>
     * <li>{@code org.sonatype.p2.touchpoints:org.sonatype.p2.touchpoint}</li>
     * <li>{@code org.sonatype.p2.touchpoints:org.sonatype.p2.touchpoint.mixin.generic}</li>
     * <li>{@code org.sonatype.p2.touchpoints:org.sonatype.p2.touchpoint.mixin.jsw}</li>
     * </ul>
     * If you don't want to add default touchpoint capability just set this option to <code>false</code>.
     * 
     * @parameter default-value="true"
     */
    private boolean useDefaultMetaRequirements;

    /**
     * Use transitive dependencies. If set to <code>false</code> only direct dependencies of current project will be
     * taken into account. Transitive dependencies my affect generated update site since capability inference impacts
     * provided capabilities of existing bundles.
     * 
     * @parameter default-value="false"
     */
    private boolean useTransitiveDependencies;

    /**
     * Classifier and type of alternative artifact built by previous project build stage. Useful in scenario where
     * previous build stage prepares some file that is attached to project build results and subsequent build stages to
     * build update site from based on this file, rather then from main artifact.
     * 
     * @parameter
     */
    private ClassifierAndTypeSpec alternativeArtifact;

    /**
     * Meta requirements.
     * 
     * <pre>
     * &lt;metaRequirements&gt;
     *   &lt;metaRequirement&gt;
     *     &lt;groupId>org.sonatype.p2.touchpoint&lt;/groupId&gt;
     *     &lt;artifactId>org.sonatype.p2.touchpoint&lt;/artifactId&gt;
     *     &lt;!-- version of this artifact will be resolved from your build DependencyManagement section --&gt;
     *     &lt;type&gt;eclipse-plugin&lt;/type&gt;
     *     &lt;!-- &lt;classifier&gt;&lt;/classifier&gt; \-- optional classifier of this artifact--&gt;
     *   &lt;/metaRequirement&gt;
     * &lt;/metaRequirements&gt;
     * </pre>
     * 
     * @parameter
     */
    private Set<MetaRequirement> metaRequirements;

    /**
     * Version adjustment policy. If version can be considered as positive integer and have up to three numeric
     * segments, then it is considered semantic version. Version policy allow to adjust (increase) individual parts of
     * semantic version. For example: 1.2.3.SNAPSHOT can becomes 1.3.0.yyyymmddHHmm.
     * 
     * @parameter
     */
    private org.sonatype.sisu.assembler.VersionPolicy versionPolicy;

    /**
     * Indicates if artifacts in update site must be resolved from update site repository. If set to true dependencies
     * are automatically injected into maven project resolved artifact map while performing p2 artifact write operation.
     * 
     * @parameter default-value="false";
     */
    private boolean resolveUpdateSiteArtifacts;

    /**
     * List of maven scopes to include in resulting dependency tree. When not given, dependencies are collected from all
     * scopes (equivalent to the Maven default where no scope filter is used). The scope <code>import</code> is only
     * supported on the dependency of type <code>pom</code> in the <code>&lt;dependencyManagement&gt;</code> section.
     * If you specify this parameter you should also update <code>excludeScopes</code> parameter to make sure you don't
     * have any overlap between includes and excludes.
     * 
     * @parameter
     */
    private List<String> includeScopes;

    /**
     * List of maven scopes to exclude from resulting dependency tree. When not given, dependencies from test and system
     * scope are excluded to prevent test dependencies in update sites. The scope <code>import</code> is only supported
     * on the dependency of type <code>pom</code> in the <code>&lt;dependencyManagement&gt;</code> section. If you
     * specify this parameter you should also update <code>includeScopes</code> parameter to make sure you don't have
     * any overlap between includes and excludes.
     * 
     * @parameter
     */
    private List<String> excludeScopes = Arrays.asList( "test","system" );

    /**
     * Maven repository system session.
     * 
     * @parameter default-value="${session.repositorySession}"
     * @readonly
     */
    private RepositorySystemSession repositorySystemSession;

    /**
     * Dependency resolver component.
     * 
     * @component
     */
    private ProjectDependenciesResolver dependencyResolver;

    /**
     * Mave project helper component
     * 
     * @component
     */
    private MavenProjectHelper projectHelper;

    /**
     * Generator component.
     * 
     * @component
     */
    private Generator generator;

    /**
     * Advices parser
     * 
     * @component
     */
    private AdvicesParser advicesParser;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWithEclipse( final EclipseInstance eclipse )
        throws MojoExecutionException
    {
        try
        {
            // The project's session is copied, so changing the graph transformer here does not
            // affect other resolutions in the build.
            DefaultRepositorySystemSession aetherSession = new DefaultRepositorySystemSession( repositorySystemSession );

            ScopeDependencyGraphTransformer transformer =
                new ScopeDependencyGraphTransformer( includeScopes, excludeScopes );

            // Any existing transformer runs first and the scope filter runs after it, so Maven's
            // own conflict handling is kept.
            if ( aetherSession.getDependencyGraphTransformer() != null )
            {
                aetherSession.setDependencyGraphTransformer( new ChainedDependencyGraphTransformer( new DependencyGraphTransformer[] {
                    aetherSession.getDependencyGraphTransformer(),
                    transformer } ) );
            }
            else
            {
                aetherSession.setDependencyGraphTransformer( transformer );
            }

            // Dropping transitive dependencies is chained last, so it runs after the scope filter
            // has pruned the graph.
            if ( !useTransitiveDependencies )
            {
                aetherSession.setDependencyGraphTransformer( new ChainedDependencyGraphTransformer( new DependencyGraphTransformer[] {
                    aetherSession.getDependencyGraphTransformer(),
                    new DropTransitiveGraphTransformer() } ) );
            }

            final DefaultDependencyResolutionRequest resolution =
                new DefaultDependencyResolutionRequest( project, aetherSession );

            final DependencyResolutionResult resolutionResult = dependencyResolver.resolve( resolution );

            // The root is replaced so that the generator sees the project or alternative artifact
            // as the root dependency.
            final DependencyNode dependencyTree = fixRootNode( resolutionResult.getDependencyGraph() );

            final Collection<Advice> advices = new ArrayList<Advice>();

            advices.addAll( extractAdvicesFromProject() );
            advices.addAll( extractAdvicesFromArtifacts() );

            // A Set gives each meta requirement artifact at most once.
            final Collection<Artifact> metas = getMetaRequirements();

            final InstallableUnitsGeneratorAdaptor iuGenerator = new InstallableUnitsGeneratorAdaptor(
                eclipse.getService( BundlePublisher.class ) );

            final GeneratorResult result = generator.run(
                this.id,
                dependencyTree,
                advices,
                this.versionPolicy == null ? new org.sonatype.sisu.assembler.VersionPolicy() : this.versionPolicy,
                metas,
                this.project.getProperties(),
                iuGenerator );

            // The update site directory is deleted only after generation succeeds, and just before
            // it is rewritten.
            FileUtils.deleteDirectory( updateSiteDirectory );

            Map<String, String> properties = null;

            // Tags are written only when configured; otherwise null properties are passed to the
            // repository write.
            if ( this.tags != null )
            {
                properties = new HashMap<String, String>();

                properties.put( "org.sonatype.sisu.assembler.tags", this.tags );
            }

            final MetadataRepository metadataRepository = eclipse.getService( MetadataRepository.class );

            metadataRepository.write(
                this.updateSiteDirectory.toURI(),
                result.getInstallableUnits(),
                "sisu-generated-metadata",
                properties );

            Map<String, String> artifactProperties = null;

            if ( this.tags != null )
            {
                artifactProperties = new HashMap<String, String>();

                artifactProperties.put( "org.sonatype.sisu.assembler.tags", this.tags );
            }

            final ArtifactRepository artifactRepository = eclipse.getService( ArtifactRepository.class );

            artifactRepository.write(
                this.updateSiteDirectory.toURI(),
                result.getInstallableArtifacts(),
                "sisu-generated-artifacts",
                artifactProperties );

            // Resolution runs only after both the metadata and the artifact repository have been
            // written, since it reads from the written site.
            if ( resolveUpdateSiteArtifacts )
            {
                getLog().debug( String.format( "Resolving artifacts from update site %s", this.updateSiteDirectory ) );

                artifactRepository.resolve( updateSiteDirectory.toURI(), this );
            }

            if ( this.attachUpdateSiteXmls )
            {
                attachUpdateSiteXmls();
            }
        }
        catch ( final DependencyResolutionException exception )
        {
            throw new MojoExecutionException( "Cannot build project dependency tree", exception );
        }
        catch ( final Exception e )
        {
            throw new MojoExecutionException( "Cannot generate update site", e );
        }
    }

    private Collection<Artifact> getMetaRequirements()
        throws ArtifactResolutionException
    {
        // The three default touchpoints come first, then the configured ones. The versions of the
        // defaults come from getPluginArtifact.
        final Set<Artifact> metas = new HashSet<Artifact>();
        if ( this.useDefaultMetaRequirements )
        {
            metas.add( resolveArtifact( getPluginArtifact( "org.sonatype.p2.touchpoints",
                "org.sonatype.p2.touchpoint" ) ) );
            metas.add( resolveArtifact( getPluginArtifact( "org.sonatype.p2.touchpoints",
                "org.sonatype.p2.touchpoint.mixin.generic" ) ) );
            metas.add( resolveArtifact( getPluginArtifact( "org.sonatype.p2.touchpoints",
                "org.sonatype.p2.touchpoint.mixin.jsw" ) ) );
        }

        if ( metaRequirements != null )
        {
            for ( MetaRequirement meta : this.metaRequirements )
            {
                metas.add( resolveArtifact( meta.groupId, meta.artifactId, meta.version, meta.type, meta.classifier ) );
            }
        }

        return metas;
    }

    private Collection<Advice> extractAdvicesFromProject()
        throws IOException
    {
        // A missing advices directory means no advices; it is not an error.
        if ( !advicesDirectory.exists() )
        {
            return Collections.emptyList();
        }

        final DirectoryScanner ds = new DirectoryScanner();

        ds.setBasedir( this.advicesDirectory );

        // Only top-level *.xml files match; the pattern does not reach into subdirectories.
        ds.setIncludes( new String[] { "*.xml" } );
        ds.addDefaultExcludes();

        ds.scan();

        final Collection<Advice> advices = new ArrayList<Advice>();

        for ( String adviceFile : ds.getIncludedFiles() )
        {
            InputStream in = null;
            try
            {
                in =
                    new BufferedInputStream( new FileInputStream( new File( this.advicesDirectory, adviceFile ) ) );

                // Each file is parsed against projectId, and the stream is always closed, even
                // when parsing fails.
                final Collection<Advice> parsed = advicesParser.parse( in, this.projectId );
                advices.addAll( parsed );
            }
            finally
            {
                IOUtil.close( in );
            }
        }

        return advices;
    }

    private Collection<Advice> extractAdvicesFromArtifacts()
        throws IOException, MojoExecutionException, ArtifactResolutionException
    {
        // A null or empty list yields no advices.
        if ( this.adviceArtifacts == null || this.adviceArtifacts.isEmpty() )
        {
            return Collections.emptyList();
        }

        final Collection<Advice> advices = new ArrayList<Advice>();

        for ( AdviceArtifact adviceArtifact : this.adviceArtifacts )
        {
            InputStream in = null;

            try
            {
                // The version is filled from dependency management before resolving, so
                // coordinates without a version still resolve.
                resolveVersionFromDependencyManagement( adviceArtifact );

                in = new BufferedInputStream( new FileInputStream( resolveArtifactFile( adviceArtifact ) ) );

                final Collection<Advice> parsed = advicesParser.parse( in, this.projectId );
                advices.addAll( parsed );
            }
            finally
            {
                IOUtil.close( in );
            }
        }

        return advices;
    }

    private DependencyNode fixRootNode( final DependencyNode root )
        throws MojoExecutionException
    {
        Artifact artifact = null;
        // When an alternative artifact is configured, the first attached artifact whose type and
        // classifier both match, with null matching only null, becomes the root. If nothing
        // matches, the mojo fails.
        if ( alternativeArtifact != null )
        {
            final List<org.apache.maven.artifact.Artifact> attachedArtifacts = project.getAttachedArtifacts();
            for ( org.apache.maven.artifact.Artifact attached : attachedArtifacts )
            {
                if ( attached.getType() == null ? alternativeArtifact.getType() == null
                                : attached.getType().equals( alternativeArtifact.getType() ) )
                {
                    if ( attached.getClassifier() == null ? alternativeArtifact.getClassifier() == null
                                    : attached.getClassifier().equals( alternativeArtifact.getClassifier() ) )
                    {
                        artifact = RepositoryUtils.toArtifact( attached );
                        break;
                    }
                }
            }
            if ( artifact == null )
            {
                throw new MojoExecutionException( "No attached artifact matches alternativeArtifact" );
            }
        }
        else
        {
            artifact = RepositoryUtils.toArtifact( project.getArtifact() );
        }

        // Root keeps the resolved children but depends on the project (or alternative attached) artifact
        // The root dependency is given compile scope.
        final DefaultDependencyNode newRoot = new DefaultDependencyNode( new Dependency( artifact, "compile" ) );
        // The new node keeps the resolved children of the old root.
        newRoot.getChildren().addAll( root.getChildren() );

        return newRoot;
    }

    private void attachUpdateSiteXmls()
    {
        // Attached as xml with the classifiers p2Artifacts and p2Content. The files must exist by
        // then, which means the repository writes above must already have run.
        this.projectHelper.attachArtifact(
            this.project,
            "xml",
            "p2Artifacts",
            new File( this.updateSiteDirectory, "artifacts.xml" ) );
        this.projectHelper.attachArtifact(
            this.project,
            "xml",
            "p2Content",
            new File( this.updateSiteDirectory, "content.xml" ) );
    }

    private static class InstallableUnitsGeneratorAdaptor
        implements InstallableUnitsGenerator
    {
        private final BundlePublisher bundlePublisher;

        InstallableUnitsGeneratorAdaptor( final BundlePublisher bundlePublisher )
        {
            this.bundlePublisher = bundlePublisher;
        }

        /**
         * Each switch is on either by its own setting or through the p2iu switch; a null switch
         * counts as off.
         */
        public Collection<InstallableUnit> generate( final GenerateSettings settings, final File... bundles )
        {
            // If the generic p2iu switch is ON all switches are on
            boolean generateProvided = isOn( settings.getP2iu() ) || isOn( settings.getP2provided() );
            boolean generateRequirements = isOn( settings.getP2iu() ) || isOn( settings.getP2required() );
            boolean generateManifest = isOn( settings.getP2iu() ) || isOn( settings.getP2manifest() );
            return Utils.adaptFromBridgeModel( bundlePublisher.generate(
                generateProvided,
                generateRequirements,
                generateManifest,
                bundles ) );
        }

        private static boolean isOn( final OnOffSwitch onOffSwitch )
        {
            return onOffSwitch != null && onOffSwitch.isOn();
        }
    }
}
