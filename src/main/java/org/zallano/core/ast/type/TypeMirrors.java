/*
 * Declares one factory per form of type. Each TypeNode subclass calls one of these from mirror to
 * describe itself, and implementers choose what the returned objects are.
 */
package org.zallano.core.ast.type;

/** Builds the mirrors of types, one method per type form; the reflect module implements it. */
public interface TypeMirrors {
  /** A class or type alias ({@code VmClass} or {@code VmTypeAlias}) with its type arguments. */
  Object declared(Object referent, TypeNode[] typeArguments);

  Object function(TypeNode[] parameterTypes, TypeNode returnType);

  Object stringLiteral(String value);

  Object union(TypeNode[] members);

  Object nullable(TypeNode member);

  /**
   * Used for a named type parameter; an unnamed unknown type uses unknown instead.
   */
  Object typeVariable(String name);

  Object module();

  Object unknown();

  Object nothing();
}
