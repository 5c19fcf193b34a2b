package org.sonatype.plugins.sisu.assembler;

/**
 * Maven assembler fragment. Contains URL that points to source of the fragment file, or maven coordinates that may be
 * used to resolve actual fragment file.
 * 
 */
public class Fragment
    extends org.sonatype.sisu.assembler.Fragment
{

}
