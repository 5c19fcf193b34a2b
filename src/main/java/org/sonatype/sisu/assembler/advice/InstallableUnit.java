package org.sonatype.sisu.assembler.advice;

/**
 * A generated installable unit: its key, and the bridge unit it stands for.
 */
public class InstallableUnit
{
    private final org.sonatype.p2.bridge.model.InstallableUnit bridgeUnit;

    /**
     * Holds the bridge unit itself, not a copy; id and version are read from it on each call.
     */
    public InstallableUnit( final org.sonatype.p2.bridge.model.InstallableUnit bridgeUnit )
    {
        this.bridgeUnit = bridgeUnit;
    }

    public String getId()
    {
        return bridgeUnit.getId();
    }

    public String getVersion()
    {
        return bridgeUnit.getVersion();
    }

    public org.sonatype.p2.bridge.model.InstallableUnit getBridgeUnit()
    {
        return bridgeUnit;
    }
}
