/*
 * Produces either the receiver of the current frame or the module's object.
 */
package org.zallano.core.ast.expression;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.ModuleScope;
import org.zallano.core.util.Nullable;

/** {@code this} (the receiver), or {@code module} when a module scope is given. */
public final class ThisNode extends ExpressionNode {
  private final @Nullable ModuleScope module;

  public ThisNode(SourceSection section, @Nullable ModuleScope module) {
    super(section);
    this.module = module;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // The module object is read on each execution because AstBuilder sets it only after the
    // module's nodes are built.
    return module != null ? module.getObject() : frame.getArguments()[0];
  }
}
