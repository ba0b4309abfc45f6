/*
 * Declares the shape of a two-argument external method: its two argument expressions, and a
 * fallback that raises a type error naming the receiver and both arguments.
 */
package org.zallano.core.stdlib;

import org.zallano.core.ast.ExpressionNode;

/** An external method of two arguments; values it does not take reach {@code fallback}, a type error. */
public abstract class ExternalMethod2Node extends ExternalNode {
  protected abstract ExpressionNode getArg1Node();

  protected abstract ExpressionNode getArg2Node();

  protected Object fallback(Object self, Object arg1, Object arg2) {
    throw typeError(self, arg1, arg2);
  }
}
