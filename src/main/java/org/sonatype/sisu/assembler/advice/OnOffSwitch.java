package org.sonatype.sisu.assembler.advice;

/**
 * A generation switch of an advice.
 */
public enum OnOffSwitch
{
    ON, OFF;

    /**
     * True for ON only; callers must test null switches themselves.
     */
    public boolean isOn()
    {
        return this == ON;
    }
}
