/*
 * Cuts a dependency graph down to the root and its direct dependencies by clearing the children of
 * each child of the root.
 */
package org.sonatype.plugins.sisu.assembler;

import org.eclipse.aether.RepositoryException;
import org.eclipse.aether.collection.DependencyGraphTransformationContext;
import org.eclipse.aether.collection.DependencyGraphTransformer;
import org.eclipse.aether.graph.DependencyNode;

/**
 * Drops each dependency node children. Used to drop transitive dependencies.
 * 
 */
public class DropTransitiveGraphTransformer
    implements DependencyGraphTransformer
{
    public DependencyNode transformGraph( final DependencyNode node,
                                          final DependencyGraphTransformationContext context )
        throws RepositoryException
    {
        for ( DependencyNode child : node.getChildren() )
        {
            // Only one level is cleared, so deeper nodes become unreachable once their parents
            // lose them.
            child.getChildren().clear();
        }

        // The graph is changed in place and the same root is returned.
        return node;
    }
}
