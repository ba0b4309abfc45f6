/*
 * An immutable Map value that copies its entries, in insertion order, on construction.
 */
package org.zallano.core.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A Map, keeping insertion order. */
public final class VmMap extends VmValue {
  private final Map<Object, Object> entries;

  public VmMap(Map<?, ?> entries) {
    this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  public Map<Object, Object> entries() {
    return entries;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("Map");
  }

  @Override
  public boolean equals(Object other) {
    // Map equality ignores order, so two maps with the same entries in a different order are equal
    // and hash alike.
    return other instanceof VmMap m && m.entries.equals(entries);
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }
}
