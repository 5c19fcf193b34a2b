/*
 * Adds no members to ArtifactItem; GenerateMojo resolves each one and parses it as advices.
 */
package org.sonatype.plugins.sisu.assembler;

import org.sonatype.sisu.assembler.ArtifactItem;

public class AdviceArtifact extends ArtifactItem
{
}
