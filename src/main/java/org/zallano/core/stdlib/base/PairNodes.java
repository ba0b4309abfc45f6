/*
 * Gives class Pair four read-only properties. first and key both read the first component, and
 * second and value both read the second, so the two spellings always agree whether a Pair is used
 * as a tuple or as an entry.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmPair;
import org.zallano.core.stdlib.ExternalPropertyNode;

/** The external members of class Pair. */
public final class PairNodes {
  private PairNodes() {}

  /** {@code p.first}. */
  public abstract static class first extends ExternalPropertyNode {
    protected Object eval(VmPair self) {
      return self.getFirst();
    }
  }

  /** {@code p.second}. */
  public abstract static class second extends ExternalPropertyNode {
    protected Object eval(VmPair self) {
      return self.getSecond();
    }
  }

  /** {@code p.key}: the first component. */
  public abstract static class key extends ExternalPropertyNode {
    protected Object eval(VmPair self) {
      return self.getFirst();
    }
  }

  /** {@code p.value}: the second component. */
  public abstract static class value extends ExternalPropertyNode {
    protected Object eval(VmPair self) {
      return self.getSecond();
    }
  }
}
