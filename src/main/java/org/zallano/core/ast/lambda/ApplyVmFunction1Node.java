/*
 * Calls a function with a single argument through VmFunction.apply, as a node that type
 * constraints hold.
 */
package org.zallano.core.ast.lambda;

import com.oracle.truffle.api.nodes.Node;
import org.zallano.core.runtime.VmFunction;

/** Applies a function to one argument. */
public final class ApplyVmFunction1Node extends Node {
  public Object execute(VmFunction function, Object arg) {
    return function.apply(arg);
  }
}
