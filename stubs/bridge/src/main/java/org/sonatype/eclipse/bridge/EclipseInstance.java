package org.sonatype.eclipse.bridge;

/**
 * Stand-in for a running embedded Eclipse instance: its services are the plain stand-in classes of this jar.
 */
public class EclipseInstance
{
    public <T> T getService( final Class<T> type )
    {
        try
        {
            return type.newInstance();
        }
        catch ( final ReflectiveOperationException e )
        {
            throw new IllegalStateException( "No service " + type.getName(), e );
        }
    }
}
