package org.sonatype.sisu.assembler;

/**
 * An assembler fragment file: read from its URL when one is set, else resolved by its coordinates.
 */
public class Fragment
    extends ArtifactItem
{
    /**
     * When set, the coordinates are not used to fetch the fragment.
     */
    private String url;

    public String getUrl()
    {
        return url;
    }
}
