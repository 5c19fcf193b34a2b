package org.sonatype.plugins.sisu.assembler;

/**
 * Classifier and type of an attached artifact.
 */
public class ClassifierAndTypeSpec
{
    /**
     * Either value may be null; nothing here gives a default.
     */
    private String classifier;

    private String type;

    public String getClassifier()
    {
        return classifier;
    }

    public String getType()
    {
        return type;
    }
}
