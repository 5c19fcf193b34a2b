package org.sonatype.p2.bridge.model;

/**
 * Stand-in for the bridge's artifact model: an artifact's p2 key and its Maven coordinates.
 */
public class InstallableArtifact
{
    private final String id;

    private final String version;

    private final String groupId;

    private final String artifactId;

    private final String mavenVersion;

    private final String type;

    private final String classifier;

    public InstallableArtifact( final String id, final String version, final String groupId,
                                final String artifactId, final String mavenVersion, final String type,
                                final String classifier )
    {
        this.id = id;
        this.version = version;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.mavenVersion = mavenVersion;
        this.type = type;
        this.classifier = classifier;
    }

    public String getId()
    {
        return id;
    }

    public String getVersion()
    {
        return version;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getArtifactId()
    {
        return artifactId;
    }

    public String getMavenVersion()
    {
        return mavenVersion;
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
