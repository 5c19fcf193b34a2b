package org.sonatype.plugins.sisu.assembler;

/**
 * Coordinates of an artifact whose units are meta requirements of the generated root unit.
 */
public class MetaRequirement
{
    String groupId;

    String artifactId;

    String version;

    /**
     * Defaults to jar when not configured; classifier stays null.
     */
    String type = "jar";

    String classifier;
}
