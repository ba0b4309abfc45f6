/*
 * Base of all expression nodes: subclasses implement executeGeneric, and the typed execute methods
 * unbox its result, throwing UnexpectedResultException when the value has another type. The source
 * section may be null; errors then take the nearest ancestor's section.
 */
package org.zallano.core.ast;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.runtime.VmTypesGen;
import org.zallano.core.util.Nullable;

/** A node that evaluates to a value. */
public abstract class ExpressionNode extends Node {
  protected @Nullable SourceSection sourceSection;

  protected ExpressionNode() {}

  protected ExpressionNode(@Nullable SourceSection sourceSection) {
    this.sourceSection = sourceSection;
  }

  public abstract Object executeGeneric(VirtualFrame frame);

  public boolean executeBoolean(VirtualFrame frame) throws UnexpectedResultException {
    return VmTypesGen.expectBoolean(executeGeneric(frame));
  }

  /**
   * Despite its name, this returns a long, since integer values are Longs.
   */
  public long executeInt(VirtualFrame frame) throws UnexpectedResultException {
    return VmTypesGen.expectLong(executeGeneric(frame));
  }

  @Override
  public @Nullable SourceSection getSourceSection() {
    if (sourceSection != null) return sourceSection;
    Node parent = getParent();
    return parent == null ? null : parent.getSourceSection();
  }
}
