package org.sonatype.p2.touchpoint.mixin.generic.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * Stand-in for the generic touchpoint's permission registry: a permissions file of java properties
 * <code>relative/path=mode</code>.
 */
public class PermissionRegistry
{
    private final Collection<Entry> permissions = new ArrayList<Entry>();

    public PermissionRegistry( final File file )
    {
        final Properties properties = new Properties();
        try ( InputStream in = new FileInputStream( file ) )
        {
            properties.load( in );
        }
        catch ( final IOException e )
        {
            throw new IllegalStateException( "Cannot read " + file, e );
        }
        for ( final String target : properties.stringPropertyNames() )
        {
            permissions.add( new Entry( new File( target ), properties.getProperty( target ) ) );
        }
    }

    public Collection<Entry> getPermissions()
    {
        return permissions;
    }

    /**
     * A file's recorded permission.
     */
    public static class Entry
    {
        private final File target;

        private final String permission;

        Entry( final File target, final String permission )
        {
            this.target = target;
            this.permission = permission;
        }

        public File getTarget()
        {
            return target;
        }

        public String getPermission()
        {
            return permission;
        }
    }
}
