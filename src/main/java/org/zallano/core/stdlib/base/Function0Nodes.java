/*
 * Gives class Function0 its apply member, which calls the receiving function with no arguments and
 * returns whatever it gives.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmFunction;
import org.zallano.core.stdlib.ExternalMethod0Node;

/** The external members of class Function0. */
public final class Function0Nodes {
  private Function0Nodes() {}

  /** {@code f.apply()}. */
  public abstract static class apply extends ExternalMethod0Node {
    protected Object eval(VmFunction self) {
      return self.apply();
    }
  }
}
