/*
 * Implements the Boolean members xor and implies over Java booleans.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class Boolean; both operands are always evaluated. */
public final class BooleanNodes {
  private BooleanNodes() {}

  /** {@code a.xor(b)}. */
  public abstract static class xor extends ExternalMethod1Node {
    protected boolean eval(boolean self, boolean other) {
      return self ^ other;
    }
  }

  /** {@code a.implies(b)}. */
  public abstract static class implies extends ExternalMethod1Node {
    protected boolean eval(boolean self, boolean other) {
      // The result is false only when self is true and other is false: true.implies(false) is
      // false, while false.implies(true) is true.
      return !self || other;
    }
  }
}
