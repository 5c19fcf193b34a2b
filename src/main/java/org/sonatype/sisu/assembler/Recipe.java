package org.sonatype.sisu.assembler;

/**
 * Coordinates of an assembler recipe file.
 */
public class Recipe
    extends ArtifactItem
{
}
