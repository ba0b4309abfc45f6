/*
 * An immutable two-value Pair, compared and hashed by both values in order.
 */
package org.zallano.core.runtime;

import java.util.Objects;

/** A Pair. */
public final class VmPair extends VmValue {
  private final Object first;
  private final Object second;

  public VmPair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public Object getFirst() {
    return first;
  }

  public Object getSecond() {
    return second;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("Pair");
  }

  @Override
  public boolean equals(Object other) {
    // Order matters, so Pair(1, 2) and Pair(2, 1) are unequal; each component is compared with its
    // own equals.
    return other instanceof VmPair p && p.first.equals(first) && p.second.equals(second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }
}
