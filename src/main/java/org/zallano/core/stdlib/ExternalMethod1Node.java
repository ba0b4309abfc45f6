package org.zallano.core.stdlib;

import org.zallano.core.ast.ExpressionNode;

/** An external method of one argument. */
public abstract class ExternalMethod1Node extends ExternalNode {
  protected abstract ExpressionNode getArg1Node();
}
