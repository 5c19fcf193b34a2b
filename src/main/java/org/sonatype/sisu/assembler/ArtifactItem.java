/*
 * Holds mutable Maven coordinates that are parsed from a colon-separated string. The version may
 * be filled in later, and type and classifier keep their defaults here.
 */
package org.sonatype.sisu.assembler;

/**
 * Maven coordinates of an XML artifact; its text form is <code>groupId:artifactId[:version]</code>.
 */
public class ArtifactItem
{
    private String groupId;

    private String artifactId;

    private String version;

    /**
     * Defaults to "xml"; no setter is shown.
     */
    private String type = "xml";

    private String classifier;

    /**
     * Sets the coordinates from <code>groupId:artifactId[:version]</code>.
     */
    public void set( final String coordinates )
    {
        // An input with fewer than two segments fails at segments[1] with
        // ArrayIndexOutOfBoundsException.
        final String[] segments = coordinates.trim().split( ":" );
        groupId = segments[0];
        artifactId = segments[1];
        // Segments past the third are ignored, so "g:a:1:x" gives version "1". String.split drops
        // trailing empty strings, so "g:a:" gives a null version.
        version = segments.length > 2 ? segments[2] : null;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getArtifactId()
    {
        return artifactId;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion( final String version )
    {
        this.version = version;
    }

    public String getType()
    {
        return type;
    }

    public String getClassifier()
    {
        return classifier;
    }
}
