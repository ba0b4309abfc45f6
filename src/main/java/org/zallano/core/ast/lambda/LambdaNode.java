/*
 * Builds a new function value each time the lambda expression runs. The function captures the
 * current receiver from argument slot 0 and the materialized frame.
 */
package org.zallano.core.ast.lambda;

import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;

/** {@code (params) -> body}: a function that keeps {@code this} and the enclosing frame. */
public final class LambdaNode extends ExpressionNode {
  private final RootCallTarget callTarget;
  private final int arity;

  public LambdaNode(SourceSection section, RootCallTarget callTarget, int arity) {
    super(section);
    this.callTarget = callTarget;
    this.arity = arity;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // The frame is materialized because a virtual frame must not outlive its call, and the
    // function may be called after this one returns.
    return new VmFunction(callTarget, frame.getArguments()[0], frame.materialize(), arity);
  }
}
