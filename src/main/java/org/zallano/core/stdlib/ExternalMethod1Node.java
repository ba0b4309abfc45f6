/*
 * Declares the shape of a one-argument external method: its argument expression, and a fallback
 * that raises a type error naming the receiver and the argument.
 */
package org.zallano.core.stdlib;

import org.zallano.core.ast.ExpressionNode;

/** An external method of one argument; values it does not take reach {@code fallback}, a type error. */
public abstract class ExternalMethod1Node extends ExternalNode {
  protected abstract ExpressionNode getArg1Node();

  protected Object fallback(Object self, Object arg1) {
    throw typeError(self, arg1);
  }
}
