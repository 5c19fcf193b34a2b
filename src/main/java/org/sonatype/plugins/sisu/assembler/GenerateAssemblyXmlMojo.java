/*
 * Writes a maven-assembly component descriptor that copies the p2 install directory into
 * outputDirectory, skips the p2 core cache, and sets the descriptor's path as a project property.
 * When the touchpoint permissions file exists under the master profile, each path it lists is
 * taken out of the bulk file set. That path is added back as a single file item carrying its
 * recorded file mode, so the assembly keeps those permissions.
 */
package org.sonatype.plugins.sisu.assembler;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.assembly.model.Component;
import org.apache.maven.plugin.assembly.model.FileItem;
import org.apache.maven.plugin.assembly.model.FileSet;
import org.apache.maven.plugin.assembly.model.io.xpp3.ComponentXpp3Writer;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.IOUtil;
import org.sonatype.p2.touchpoint.mixin.generic.internal.PermissionRegistry;

/**
 * Generate assembly XML file with p2 repository.
 * 
 * @goal generate-assembly-xml
 * 
 */
public class GenerateAssemblyXmlMojo
    extends AbstractMojo
{

    /**
     * @parameter expression="${assemblyXmlInstallLocation}" default-value="${sisu.recipe.installLocation}"
     * @required
     */
    private File installDirectory;

    /**
     * @parameter default-value="" default-value="${sisu.assemblyXml.outputDirectory}"
     * @required
     */
    private String outputDirectory;

    /**
     * @parameter expression="${assemblyXmlLocation}" default-value="${project.build.directory}/assembly.xml"
     */
    private File assemblyXml;

    /**
     * @parameter default-value="${project.build.directory}"
     * @required
     */
    private File projectBuildDirectory;

    /**
     * @parameter expression="${project}"
     * @required
     */
    protected MavenProject project;

    /**
     * {@inheritDoc}
     */
    public void execute()
        throws MojoExecutionException
    {

        // The parent of the build directory is the base for the descriptor path; for example, with
        // build directory /p/target and assemblyXml /p/target/assembly.xml, the result is
        // target/assembly.xml.
        final URI projectDirUri = projectBuildDirectory.getParentFile().toURI();
        final URI assembleXmlUri = assemblyXml.toURI();
        final URI relativeUri = projectDirUri.relativize( assembleXmlUri );

        String generatedAssemblyXml = assemblyXml.toURI().toASCIIString();

        // URI.relativize returns its argument unchanged when there is no common prefix, so in that
        // case the absolute URI is kept.
        if ( !relativeUri.equals( assembleXmlUri ) )
        {
            generatedAssemblyXml = relativeUri.toASCIIString();
        }

        // Set so the rest of the build can refer to the descriptor through this property.
        project.getProperties().setProperty( "sisu.assembler.generatedAssemblyXml", generatedAssemblyXml );

        final Component component = new Component();

        final FileSet fileSet = new FileSet();
        fileSet.setDirectory( installDirectory.getAbsolutePath() );
        fileSet.setOutputDirectory( outputDirectory );

        component.addFileSet( fileSet );

        final ArrayList<String> exclusions = new ArrayList<String>();

        // The p2 core cache is left out of the copied install.
        exclusions.add( "p2/org.eclipse.equinox.p2.core/cache/" );

        // These paths locate the permissions file that the touchpoint records under the master
        // profile.
        final File dataArea = new File( installDirectory, "p2/org.sonatype.p2.touchpoint" );

        final File profileDirectory = new File( dataArea, "master.profile" );

        final File permissionFile = new File( profileDirectory, "permissions" );

        if ( permissionFile.exists() )
        {
            final PermissionRegistry permissionRegistry = new PermissionRegistry( permissionFile );

            final Collection<PermissionRegistry.Entry> permissions = permissionRegistry.getPermissions();

            for ( PermissionRegistry.Entry entry : permissions )
            {
                final FileItem fileItem = new FileItem();
                // The source is resolved against the install directory, while the destination name
                // keeps the relative path, so the file lands where the file set would have put it.
                fileItem.setSource( new File( installDirectory, entry.getTarget().getPath() ).getAbsolutePath() );
                fileItem.setDestName( entry.getTarget().getPath() );
                fileItem.setFileMode( entry.getPermission() );
                fileItem.setOutputDirectory( outputDirectory );

                component.addFile( fileItem );

                // Excluding the same relative path keeps the file set from copying the file a
                // second time without its mode.
                exclusions.add( entry.getTarget().getPath() );
            }
        }

        // The excludes are set only after the loop so they include every permission entry.
        fileSet.setExcludes( exclusions );

        FileWriter writer = null;

        try
        {
            // An exception thrown while writing fails the mojo.
            assemblyXml.getParentFile().mkdirs();
            writer = new FileWriter( assemblyXml );

            new ComponentXpp3Writer().write( writer, component );
        }
        catch ( final Exception e )
        {
            throw new MojoExecutionException( "Cannot write " + assemblyXml, e );
        }
        finally
        {
            // The writer is closed whether or not writing succeeded.
            IOUtil.close( writer );
        }
    }
}
