package org.sonatype.sisu.assembler.advice;

/**
 * How to generate the units of the artifact advised; a null groupId matches any.
 */
public class Advice
{
    private final String groupId;

    private final String artifactId;

    private final GenerateSettings generateSettings;

    /**
     * The artifactId must be set to match anything, since Generator compares node artifactIds to
     * it with equals.
     */
    public Advice( final String groupId, final String artifactId, final GenerateSettings generateSettings )
    {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.generateSettings = generateSettings;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getArtifactId()
    {
        return artifactId;
    }

    public GenerateSettings getGenerateSettings()
    {
        return generateSettings;
    }
}
