/*
 * Evaluates `left ?? right` so that the right operand runs only when the left value is VmNull. Any
 * other left value passes through unchanged.
 */
package org.zallano.core.ast.expression.binary;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmNull;

/** {@code left ?? right}: right when left is null, else left. */
public abstract class NullCoalescingNode extends ExpressionNode {
  @Child private ExpressionNode rightNode;

  protected NullCoalescingNode(SourceSection sourceSection, ExpressionNode rightNode) {
    super(sourceSection);
    this.rightNode = rightNode;
  }

  protected abstract ExpressionNode getLeftNode();

  /**
   * The right child is executed only here, so its side effects and errors happen only when the
   * left value is null.
   */
  Object eval(VirtualFrame frame, VmNull left) {
    return rightNode.executeGeneric(frame);
  }

  Object fallback(Object left) {
    return left;
  }
}
