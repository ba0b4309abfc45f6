/*
 * Base of List and Set values: size, iteration, equality and hash all go through elements().
 */
package org.zallano.core.runtime;

import java.util.Collection;
import java.util.Iterator;

/** A List or a Set: immutable, in order. */
public abstract class VmCollection extends VmValue implements Iterable<Object> {
  public abstract Collection<Object> elements();

  public int size() {
    return elements().size();
  }

  @Override
  public Iterator<Object> iterator() {
    return elements().iterator();
  }

  @Override
  public boolean equals(Object other) {
    // Requiring the same Java class keeps a List and a Set with the same elements unequal.
    return other instanceof VmCollection c && c.getClass() == getClass() && c.elements().equals(elements());
  }

  @Override
  public int hashCode() {
    return elements().hashCode();
  }
}
