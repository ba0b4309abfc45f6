/*
 * Common base of objects and functions; isDynamic is false unless a subclass overrides it.
 */
package org.zallano.core.runtime;

/** An object or a function: a value with members. */
public abstract class VmObjectLike extends VmValue {
  /** Whether this is a Dynamic object, whose properties are not declared by a class. */
  public boolean isDynamic() {
    return false;
  }
}
