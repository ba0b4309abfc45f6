/*
 * Applies the function value on the right of `|>` to the value on the left, or raises a type error
 * when the right operand is not a VmFunction.
 */
package org.zallano.core.ast.expression.binary;

import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;

/** {@code left |> right}: applies the function on the right to the left value. */
public abstract class PipeNode extends ExpressionNode {
  protected PipeNode(SourceSection sourceSection) {
    super(sourceSection);
  }

  protected abstract ExpressionNode getLeftNode();

  protected abstract ExpressionNode getRightNode();

  Object eval(Object left, VmFunction function) {
    try {
      return function.apply(left);
    } catch (VmException e) {
      // The error is rethrown with this operator's source section, so it points at the pipe
      // expression rather than only inside the function.
      throw e.at(sourceSection);
    }
  }

  /**
   * Any right operand that is not a function ends here. The message names the operand's runtime
   * class as given by BaseModule.classOf.
   */
  Object fallback(Object left, Object right) {
    throw new VmException("Operator `|>` expects a function on its right but got a value of type `"
        + BaseModule.classOf(right) + "`.", sourceSection);
  }
}
