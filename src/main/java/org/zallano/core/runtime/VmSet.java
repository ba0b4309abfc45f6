/*
 * An immutable Set value that keeps the order of first insertion.
 */
package org.zallano.core.runtime;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A Set, keeping insertion order. */
public final class VmSet extends VmCollection {
  private final Set<Object> elements;

  public VmSet(Collection<?> elements) {
    // Copying into a LinkedHashSet drops later duplicates: [a, b, a] becomes [a, b].
    this.elements = Collections.unmodifiableSet(new LinkedHashSet<>(elements));
  }

  @Override
  public Set<Object> elements() {
    return elements;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("Set");
  }
}
