/*
 * An immutable List value that copies its elements. List.copyOf throws on null elements, so
 * language null must appear as VmNull.
 */
package org.zallano.core.runtime;

import java.util.Collection;
import java.util.List;

/** A List. */
public final class VmList extends VmCollection {
  private final List<Object> elements;

  public VmList(Collection<?> elements) {
    this.elements = List.copyOf(elements);
  }

  @Override
  public List<Object> elements() {
    return elements;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("List");
  }
}
