package org.sonatype.p2.bridge.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the bridge's installable unit model. Capabilities and requirements are strings
 * <code>namespace/name/version</code> or <code>namespace/name/range</code>.
 */
public class InstallableUnit
{
    private String id;

    private String version;

    private String manifest;

    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    private final Collection<String> providedCapabilities = new ArrayList<String>();

    private final Collection<String> requirements = new ArrayList<String>();

    private final Collection<String> metaRequirements = new ArrayList<String>();

    public String getId()
    {
        return id;
    }

    public void setId( final String id )
    {
        this.id = id;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion( final String version )
    {
        this.version = version;
    }

    public String getManifest()
    {
        return manifest;
    }

    public void setManifest( final String manifest )
    {
        this.manifest = manifest;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public Collection<String> getProvidedCapabilities()
    {
        return providedCapabilities;
    }

    public Collection<String> getRequirements()
    {
        return requirements;
    }

    public Collection<String> getMetaRequirements()
    {
        return metaRequirements;
    }
}
