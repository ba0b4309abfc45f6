/*
 * Evaluates the condition, which must be a Boolean, and then evaluates only the chosen branch.
 */
package org.zallano.core.ast.expression;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.expression.binary.BinaryNode;

/** {@code if (condition) then else otherwise}. */
public final class IfNode extends ExpressionNode {
  @Child private ExpressionNode conditionNode;
  @Child private ExpressionNode thenNode;
  @Child private ExpressionNode elseNode;

  public IfNode(SourceSection section, ExpressionNode conditionNode, ExpressionNode thenNode, ExpressionNode elseNode) {
    super(section);
    this.conditionNode = conditionNode;
    this.thenNode = thenNode;
    this.elseNode = elseNode;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // A non-Boolean condition fails with a message naming `if` and this node's section.
    boolean condition = BinaryNode.expectBoolean(conditionNode.executeGeneric(frame), "if", sourceSection);
    // The branch not taken is never evaluated, so errors inside it never surface.
    return condition ? thenNode.executeGeneric(frame) : elseNode.executeGeneric(frame);
  }
}
