/*
 * Evaluates a member's key, finds the object in the owner's parent chain that holds that key, and
 * evaluates the member there with the current receiver.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmObject;

/**
 * Inside a member that amends with a body ({@code name { ... }}, {@code [key] { ... }}): the value
 * that the member has in the parent of the object defining it, or the Dynamic class (a new
 * Dynamic) when no parent defines it.
 */
public final class ReadParentMemberNode extends ExpressionNode {
  @Child private ExpressionNode keyNode;

  public ReadParentMemberNode(SourceSection section, ExpressionNode keyNode) {
    super(section);
    this.keyNode = keyNode;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    Object key = keyNode.executeGeneric(frame);
    // Argument 0 is the receiver and argument 1 the object owning the member being evaluated. The
    // cast fails if argument 1 is not a VmObject.
    VmObject owner = (VmObject) frame.getArguments()[1];
    // In a listing an Int key names an element, so it is wrapped to match element keys. For
    // example, key 2 becomes Elem(2).
    if (owner instanceof VmListing && key instanceof Long index) key = new VmObject.Elem(index);
    // The search starts at the owner's parent, skipping the owner's own definition. With no
    // parent, or no holder, the result is the Dynamic class.
    VmObject holder = owner.getParent() == null ? null : owner.getParent().findHolder(key);
    return holder == null ? BaseModule.getDynamicClass() : holder.evalMember(frame.getArguments()[0], key);
  }
}
