/*
 * Reads a local from the current frame or from one of the frames enclosing it.
 */
package org.zallano.core.ast.expression;

import com.oracle.truffle.api.frame.Frame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;

/**
 * Reads a parameter (argument {@code index}) or a {@code for} binding (slot {@code index}) of the
 * frame {@code depth} scopes out; each scope's enclosing frame is its argument 2.
 */
public final class ReadLocalNode extends ExpressionNode {
  private final int depth;
  private final int index;
  private final boolean argument;

  public ReadLocalNode(SourceSection section, int depth, int index, boolean argument) {
    super(section);
    this.depth = depth;
    this.index = index;
    this.argument = argument;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    Frame f = frame;
    // Each step follows argument 2 to the enclosing frame; depth 2 reads two scopes out, such as a
    // method parameter read inside two nested lambdas.
    for (int i = 0; i < depth; i++) f = (Frame) f.getArguments()[2];
    // Parameters sit in the arguments array from index 3, while `for` bindings sit in frame slots.
    return argument ? f.getArguments()[index] : f.getValue(index);
  }
}
