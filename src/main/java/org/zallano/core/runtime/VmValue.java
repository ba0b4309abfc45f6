/*
 * Base of language values; each reports its language class.
 */
package org.zallano.core.runtime;

/** A language value that is not a Java primitive box or String. */
public abstract class VmValue {
  public abstract VmClass getVmClass();
}
