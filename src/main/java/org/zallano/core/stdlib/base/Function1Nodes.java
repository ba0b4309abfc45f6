/*
 * Gives class Function1 its apply member, which passes its one argument to the receiving function
 * and returns the result unchanged.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmFunction;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class Function1. */
public final class Function1Nodes {
  private Function1Nodes() {}

  /** {@code f.apply(a)}. */
  public abstract static class apply extends ExternalMethod1Node {
    protected Object eval(VmFunction self, Object arg) {
      return self.apply(arg);
    }
  }
}
