/*
 * A named type alias with type parameters. Its factory builds a new type node on each newTypeNode
 * call, so separate uses never share one node, and the alias prints as its name.
 */
package org.zallano.core.runtime;

import java.util.List;
import java.util.function.Supplier;
import org.zallano.core.ast.type.TypeNode;

/** A type alias: a name for a type; each use gets a type node of its own. */
public final class VmTypeAlias extends VmValue {
  private final String name;
  private final List<String> typeParameters;
  private final Supplier<TypeNode> typeFactory;

  public VmTypeAlias(String name, List<String> typeParameters, Supplier<TypeNode> typeFactory) {
    this.name = name;
    this.typeParameters = typeParameters;
    this.typeFactory = typeFactory;
  }

  public List<String> getTypeParameters() {
    return typeParameters;
  }

  public TypeNode newTypeNode() {
    return typeFactory.get();
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("TypeAlias");
  }

  @Override
  public String toString() {
    return name;
  }
}
