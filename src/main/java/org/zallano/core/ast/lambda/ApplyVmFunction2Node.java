/*
 * Calls a function with two arguments through VmFunction.apply; the class is abstract but declares
 * no abstract method.
 */
package org.zallano.core.ast.lambda;

import com.oracle.truffle.api.nodes.Node;
import org.zallano.core.runtime.VmFunction;

/** Applies a function to two arguments. */
public abstract class ApplyVmFunction2Node extends Node {
  public Object execute(VmFunction function, Object arg1, Object arg2) {
    return function.apply(arg1, arg2);
  }
}
