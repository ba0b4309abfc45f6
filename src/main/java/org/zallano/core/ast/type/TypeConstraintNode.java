/*
 * Checks one constraint of a constrained type inside the frame that ConstrainedTypeNode builds,
 * where argument 0 is the value being checked. A Boolean result from the constraint is checked
 * directly. A function result is applied to the value and must give a Boolean. A function that
 * gives anything else raises an error naming the constraint's text.
 */
package org.zallano.core.ast.type;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.lambda.ApplyVmFunction1Node;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;

/**
 * A type constraint: a Boolean expression over {@code this}, the value being checked (argument 0),
 * or a function applied to it; false is an error naming the constraint and the value.
 */
public abstract class TypeConstraintNode extends Node {
  protected final SourceSection sourceSection;

  protected TypeConstraintNode(SourceSection sourceSection) {
    this.sourceSection = sourceSection;
  }

  public abstract void execute(VirtualFrame frame);

  /**
   * Gives each function-valued constraint its own apply node.
   */
  static ApplyVmFunction1Node createApplyNode() {
    return new ApplyVmFunction1Node();
  }

  void eval(VirtualFrame frame, boolean holds) {
    if (!holds) {
      Object value = frame.getArguments()[0];
      // The message is passed as a lambda, so the value is not rendered at this point; no section
      // is given here.
      throw new VmException(() -> "Type constraint `" + sourceSection.getCharacters() + "` violated by value "
          + TypeNode.describe(value) + ".", null);
    }
  }

  void eval(VirtualFrame frame, VmFunction function, ApplyVmFunction1Node applyNode) {
    Object result = applyNode.execute(function, frame.getArguments()[0]);
    if (!(result instanceof Boolean b)) {
      // The fallback always throws, so the return after it is never reached.
      fallback(result);
      return;
    }
    eval(frame, b);
  }

  void fallback(Object value) {
    throw new VmException("Type constraint `" + sourceSection.getCharacters()
        + "` must give a Boolean or a function, but gave " + TypeNode.describe(value) + ".", sourceSection);
  }
}
