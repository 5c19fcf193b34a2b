package org.sonatype.p2.bridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sonatype.p2.bridge.model.InstallableUnit;

/**
 * Stand-in for the p2 bundle publisher: one installable unit for each bundle, read from its OSGi manifest.
 */
public class BundlePublisher
{
    private static final Pattern VERSION = Pattern.compile( "version=\"?([^\";]+)" );

    public Collection<InstallableUnit> generate( final boolean generateProvided, final boolean generateRequirements,
                                                 final boolean generateManifest, final File... bundles )
    {
        final Collection<InstallableUnit> units = new ArrayList<InstallableUnit>();
        for ( final File bundle : bundles )
        {
            final Manifest manifest;
            final ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Only a jar file can be opened here, so a bundle shaped as a directory ends in
            // IllegalStateException; p2's publisher also accepts directory bundles.
            try ( JarInputStream in = new JarInputStream( new FileInputStream( bundle ) ) )
            {
                manifest = in.getManifest();
                if ( manifest != null )
                {
                    manifest.write( text );
                }
            }
            catch ( final IOException e )
            {
                throw new IllegalStateException( "Cannot read " + bundle, e );
            }
            final Attributes attributes = manifest == null ? new Attributes() : manifest.getMainAttributes();
            final String symbolicName = attributes.getValue( "Bundle-SymbolicName" );
            if ( symbolicName == null )
            {
                continue;
            }
            final InstallableUnit unit = new InstallableUnit();
            unit.setId( symbolicName.split( ";" )[0].trim() );
            final String version = attributes.getValue( "Bundle-Version" );
            unit.setVersion( version == null ? "0.0.0" : version.trim() );
            if ( generateProvided )
            {
                unit.getProvidedCapabilities().add( "osgi.bundle/" + unit.getId() + "/" + unit.getVersion() );
                addClauses( unit.getProvidedCapabilities(), "java.package", attributes.getValue( "Export-Package" ) );
            }
            if ( generateRequirements )
            {
                // Directives such as resolution:=optional are dropped, so each import becomes a
                // plain requirement, whereas p2 turns an optional import into an optional
                // requirement.
                addClauses( unit.getRequirements(), "java.package", attributes.getValue( "Import-Package" ) );
                addClauses( unit.getRequirements(), "osgi.bundle", attributes.getValue( "Require-Bundle" ) );
            }
            if ( generateManifest )
            {
                unit.setManifest( new String( text.toByteArray(), StandardCharsets.UTF_8 ) );
            }
            units.add( unit );
        }
        return units;
    }

    /**
     * Adds <code>namespace/name/version</code> for each clause of a manifest header; commas in quotes don't split.
     */
    private static void addClauses( final Collection<String> target, final String namespace, final String header )
    {
        if ( header != null )
        {
            for ( final String clause : header.split( ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)" ) )
            {
                final Matcher version = VERSION.matcher( clause );
                target.add( namespace + "/" + clause.split( ";" )[0].trim() + "/"
                    + ( version.find() ? version.group( 1 ) : "0.0.0" ) );
            }
        }
    }
}
