package org.zallano.core.runtime;

import java.util.function.Supplier;
import org.zallano.core.ast.type.TypeNode;

/** A type alias: a name for a type; each use gets a type node of its own. */
public final class VmTypeAlias extends VmValue {
  private final String name;
  private final Supplier<TypeNode> typeFactory;

  public VmTypeAlias(String name, Supplier<TypeNode> typeFactory) {
    this.name = name;
    this.typeFactory = typeFactory;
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
