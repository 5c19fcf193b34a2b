package org.sonatype.plugins.sisu.assembler;

/**
 * Assembler recipe.
 * 
 */
public class Recipe
    extends org.sonatype.sisu.assembler.Recipe
{

}
