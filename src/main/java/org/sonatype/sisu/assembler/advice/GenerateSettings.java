package org.sonatype.sisu.assembler.advice;

/**
 * What to generate for an artifact; a null switch is off. The p2iu switch turns all the others on.
 */
public class GenerateSettings
{
    private final OnOffSwitch p2iu;

    private final OnOffSwitch p2provided;

    private final OnOffSwitch p2required;

    private final OnOffSwitch p2manifest;

    /**
     * Any switch may be null: AdvicesParser leaves one null when its element or the whole generate
     * element is absent, and Generator's default sets only p2iu.
     */
    public GenerateSettings( final OnOffSwitch p2iu, final OnOffSwitch p2provided, final OnOffSwitch p2required,
                             final OnOffSwitch p2manifest )
    {
        this.p2iu = p2iu;
        this.p2provided = p2provided;
        this.p2required = p2required;
        this.p2manifest = p2manifest;
    }

    public OnOffSwitch getP2iu()
    {
        return p2iu;
    }

    public OnOffSwitch getP2provided()
    {
        return p2provided;
    }

    public OnOffSwitch getP2required()
    {
        return p2required;
    }

    public OnOffSwitch getP2manifest()
    {
        return p2manifest;
    }
}
