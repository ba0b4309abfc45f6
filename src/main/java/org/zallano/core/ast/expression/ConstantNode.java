/*
 * Holds one value fixed when the node is built and returns it on every execution, without reading
 * the frame.
 */
package org.zallano.core.ast.expression;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;

/** A literal, or any value known when the node is built. */
public final class ConstantNode extends ExpressionNode {
  private final Object value;

  public ConstantNode(SourceSection section, Object value) {
    super(section);
    this.value = value;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    return value;
  }
}
