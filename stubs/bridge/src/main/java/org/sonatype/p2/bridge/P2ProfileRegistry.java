package org.sonatype.p2.bridge;

/**
 * Stand-in for the p2 profile registry service; nothing calls a member of it.
 */
public class P2ProfileRegistry
{
}
