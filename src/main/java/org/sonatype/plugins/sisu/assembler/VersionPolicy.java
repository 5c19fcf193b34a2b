package org.sonatype.plugins.sisu.assembler;

/**
 * Version adjustment policy. If version can be considered as positive integer and have up to three numeric segments,
 * then it is considered semantic version. Version policy allow to adjust (increase) individual parts of semantic
 * version. For example: 1.2.3.SNAPSHOT can becomes 1.3.0.yyyymmddHHmm.
 * 
 */
public class VersionPolicy
    extends org.sonatype.sisu.assembler.VersionPolicy
{

}
