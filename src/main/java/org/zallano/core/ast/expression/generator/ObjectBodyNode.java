/*
 * Evaluates the parent expression and runs every generator of the body against a fresh ObjectData
 * seeded with the materialized current frame. It then builds the new object from the collected
 * members.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.expression.generator.GeneratorMemberNode.ObjectData;

/**
 * {@code new C { ... }} or {@code parent { ... }}: runs the body's generators once against the
 * parent (a class or an object) and builds the new object; the members stay lazy.
 */
public final class ObjectBodyNode extends ExpressionNode {
  @Child private ExpressionNode parentNode;
  @Children private final GeneratorMemberNode[] memberNodes;

  public ObjectBodyNode(SourceSection section, ExpressionNode parentNode, GeneratorMemberNode[] memberNodes) {
    super(section);
    this.parentNode = parentNode;
    this.memberNodes = memberNodes;
  }

  @Override
  @ExplodeLoop
  public Object executeGeneric(VirtualFrame frame) {
    Object parent = parentNode.executeGeneric(frame);
    // The frame is materialized so members generated outside any for loop can still read its
    // locals after this call returns.
    ObjectData data = new ObjectData(parent, frame.materialize());
    // Generators run in body order, which decides element numbering and which of two duplicate
    // definitions gets reported.
    for (GeneratorMemberNode member : memberNodes) member.execute(frame, parent, data);
    return data.build(parent, sourceSection);
  }
}
