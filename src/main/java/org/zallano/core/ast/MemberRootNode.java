/*
 * Wraps a body expression as a callable root whose frame carries the receiver, the owner, the
 * enclosing frame and the arguments described below.
 */
package org.zallano.core.ast;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmLanguage;
import org.zallano.core.util.Nullable;

/**
 * The root of a member, method or lambda body. Its call arguments are {@code [receiver, owner,
 * scope, args...]}: the value {@code this} refers to, the object (or function) that defines the
 * body, the enclosing frame that outer locals are read from (or null), and the arguments.
 */
public class MemberRootNode extends RootNode {
  @Child protected ExpressionNode bodyNode;
  private final @Nullable SourceSection section;

  public MemberRootNode(@Nullable VmLanguage language, FrameDescriptor descriptor, ExpressionNode bodyNode,
      @Nullable SourceSection section) {
    super(language, descriptor);
    this.bodyNode = bodyNode;
    this.section = section;
  }

  @Override
  public Object execute(VirtualFrame frame) {
    try {
      return bodyNode.executeGeneric(frame);
    } catch (VmException e) {
      // Any VmException leaving the body passes through `at` with this body's section, so the
      // error carries the location of the member, method or lambda it came from.
      throw e.at(section);
    }
  }

  @Override
  public @Nullable SourceSection getSourceSection() {
    return section;
  }
}
