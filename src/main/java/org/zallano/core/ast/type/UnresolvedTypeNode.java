/*
 * Defers building a type node until resolve is first called, then keeps the supplier's non-null
 * result so later calls reuse it.
 */
package org.zallano.core.ast.type;

import com.oracle.truffle.api.nodes.Node;
import java.util.function.Supplier;

/** A declared type, resolved into its {@link TypeNode} when it first checks a value. */
public final class UnresolvedTypeNode extends Node {
  private final Supplier<TypeNode> resolver;
  private TypeNode resolved;

  public UnresolvedTypeNode(Supplier<TypeNode> resolver) {
    this.resolver = resolver;
  }

  public TypeNode resolve() {
    if (resolved == null) resolved = resolver.get();
    return resolved;
  }
}
