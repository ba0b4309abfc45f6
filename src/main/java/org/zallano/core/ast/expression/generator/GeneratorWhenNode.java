/*
 * Chooses between two lists of generators by evaluating a Boolean condition, then runs only the
 * chosen list against the same parent and ObjectData.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.frame.VirtualFrame;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.expression.binary.BinaryNode;

/** {@code when (condition) { ... } else { ... }}: generates the members of one of its bodies. */
public final class GeneratorWhenNode extends GeneratorMemberNode {
  @Child private ExpressionNode conditionNode;
  @Children private final GeneratorMemberNode[] thenNodes;
  @Children private final GeneratorMemberNode[] elseNodes;

  public GeneratorWhenNode(ExpressionNode conditionNode, GeneratorMemberNode[] thenNodes, GeneratorMemberNode[] elseNodes) {
    this.conditionNode = conditionNode;
    this.thenNodes = thenNodes;
    this.elseNodes = elseNodes;
  }

  @Override
  public void execute(VirtualFrame frame, Object parent, ObjectData data) {
    // A non-Boolean condition is handed to expectBoolean along with "when" and the condition's own
    // section.
    boolean condition = BinaryNode.expectBoolean(conditionNode.executeGeneric(frame), "when", conditionNode.getSourceSection());
    // An empty else list means a false condition generates nothing.
    for (GeneratorMemberNode member : condition ? thenNodes : elseNodes) member.execute(frame, parent, data);
  }
}
