package org.zallano.core.stdlib;

import org.zallano.core.ast.ExpressionNode;

/** An external method of two arguments. */
public abstract class ExternalMethod2Node extends ExternalNode {
  protected abstract ExpressionNode getArg1Node();

  protected abstract ExpressionNode getArg2Node();
}
