/*
 * Runs the body of a listing element or mapping entry. For a Listing or Mapping receiver it then
 * checks the result against the value type stored on that receiver. A Dynamic receiver gets the
 * body's value with no check. The eval variants differ only in the kind of receiver they accept.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.MemberRootNode;
import org.zallano.core.ast.expression.ReadLocalNode;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmLanguage;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.util.Nullable;

/**
 * The root of an element's or entry's body: on a Listing or Mapping of a declared element or value
 * type (the receiver, argument 0), the value is checked against that type.
 */
public abstract class ElementOrEntryNode extends MemberRootNode {
  @Child ExpressionNode receiverNode;

  protected ElementOrEntryNode(@Nullable VmLanguage language, FrameDescriptor frameDescriptor,
      ObjectMember objectMember, ExpressionNode bodyNode) {
    super(language, frameDescriptor, bodyNode, objectMember.getSection());
    // Reads the receiver, which is the frame's argument 0.
    this.receiverNode = new ReadLocalNode(objectMember.getSection(), 0, 0, true);
  }

  Object evalListing(VirtualFrame frame, VmListing receiver, IndirectCallNode callNode) {
    return evalChecked(frame, receiver, callNode);
  }

  Object evalMapping(VirtualFrame frame, VmMapping receiver, IndirectCallNode callNode) {
    return evalChecked(frame, receiver, callNode);
  }

  Object evalDynamic(VirtualFrame frame, VmDynamic receiver) {
    // A Dynamic receiver carries no value type, so the body's value is returned as it is.
    return super.execute(frame);
  }

  private Object evalChecked(VirtualFrame frame, VmObject receiver, IndirectCallNode callNode) {
    Object value = super.execute(frame);
    // A null type means no value type was set on this receiver, and the value is returned
    // unchecked.
    CallTarget type = receiver.getValueType();
    try {
      // The check target takes the value in slot 0 and the receiver in slot 1 and returns the
      // value. Example: an element of a Listing<Int> whose body gives "x" fails the check, and the
      // error is rethrown pointing at the element's own source.
      return type == null ? value : callNode.call(type, value, receiver, null);
    } catch (VmException e) {
      throw e.at(getSourceSection());
    }
  }
}
