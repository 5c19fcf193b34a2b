/*
 * Prunes a dependency tree in place before units are generated from it, by scope. The walk is
 * depth-first from the given node, and the node itself is never checked. A dropped child takes its
 * whole subtree with it, because the walk does not descend into it.
 */
package org.sonatype.plugins.sisu.assembler;

import java.util.Iterator;
import java.util.List;

import org.eclipse.aether.collection.DependencyGraphTransformationContext;
import org.eclipse.aether.collection.DependencyGraphTransformer;
import org.eclipse.aether.graph.DependencyNode;

/**
 * Drops, below the root, each node whose scope is not included or is excluded, with all below it.
 */
public class ScopeDependencyGraphTransformer
    implements DependencyGraphTransformer
{
    private final List<String> includeScopes;

    private final List<String> excludeScopes;

    /**
     * A null include list lets every scope through. A null exclude list drops none. When a scope
     * is in both lists, exclusion wins.
     */
    public ScopeDependencyGraphTransformer( final List<String> includeScopes, final List<String> excludeScopes )
    {
        this.includeScopes = includeScopes;
        this.excludeScopes = excludeScopes;
    }

    public DependencyNode transformGraph( final DependencyNode node,
                                          final DependencyGraphTransformationContext context )
    {
        for ( final Iterator<DependencyNode> children = node.getChildren().iterator(); children.hasNext(); )
        {
            final DependencyNode child = children.next();
            final String scope = child.getDependency().getScope();
            // Example: with include [compile, test] and exclude [test], a test child is dropped
            // and a compile child is kept and walked.
            if ( ( includeScopes != null && !includeScopes.contains( scope ) )
                || ( excludeScopes != null && excludeScopes.contains( scope ) ) )
            {
                // Removing through the iterator needs the children list to be modifiable, and it
                // keeps the loop valid while the list shrinks.
                children.remove();
            }
            else
            {
                transformGraph( child, context );
            }
        }
        return node;
    }
}
