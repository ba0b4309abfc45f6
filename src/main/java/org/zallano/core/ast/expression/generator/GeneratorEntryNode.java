/*
 * Records one `[key] = value` entry in the ObjectData. For Dynamic and Mapping parents, given as
 * object or class, the evaluated key is used as it is. For Listing parents the key must be an Int
 * that names an existing element, and the entry is stored under that element's VmObject.Elem key
 * so it amends that element. Duplicate keys within the body are rejected by ObjectData.put.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.frame.VirtualFrame;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmObject;

/** An entry {@code [key] = value} of an object body; on a Listing it amends the element at the index. */
public abstract class GeneratorEntryNode extends GeneratorMemberNode {
  @Child private ExpressionNode keyNode;
  protected final ObjectMember member;

  protected GeneratorEntryNode(ExpressionNode keyNode, ObjectMember member) {
    this.keyNode = keyNode;
    this.member = member;
  }

  void evalDynamic(VirtualFrame frame, VmDynamic parent, ObjectData data) {
    data.put(keyNode.executeGeneric(frame), member);
  }

  void evalMapping(VirtualFrame frame, VmMapping parent, ObjectData data) {
    data.put(keyNode.executeGeneric(frame), member);
  }

  void evalListing(VirtualFrame frame, VmListing parent, ObjectData data) {
    // The bound is the parent listing's length, so only elements inherited from the parent can be
    // targeted, not those appended earlier in this body.
    data.put(elementKey(frame, parent.getLength()), member);
  }

  void evalDynamicClass(VirtualFrame frame, VmClass parent, ObjectData data) {
    data.put(keyNode.executeGeneric(frame), member);
  }

  void evalMappingClass(VirtualFrame frame, VmClass parent, ObjectData data) {
    data.put(keyNode.executeGeneric(frame), member);
  }

  void evalListingClass(VirtualFrame frame, VmClass parent, ObjectData data) {
    // With a class parent the bound is data.nextIndex, which starts at 0 and counts the elements
    // this body has added so far. For example, after two elements, indices 0 and 1 pass and 2
    // fails.
    data.put(elementKey(frame, data.nextIndex), member);
  }

  void fallback(Object parent, ObjectData data) {
    throw cannotAmend(parent, member.getSection());
  }

  /** The key of the existing element that the entry's Int key names. */
  private VmObject.Elem elementKey(VirtualFrame frame, long length) {
    Object key = keyNode.executeGeneric(frame);
    // Only a Long in 0..length-1 passes. With length 3, keys 3, -1 or a String all fail with the
    // range shown as 0..2. With length 0 every key fails and the range reads 0..-1.
    if (key instanceof Long index && index >= 0 && index < length) return new VmObject.Elem(index);
    throw new VmException("Element index `" + key + "` is out of range 0.." + (length - 1) + ".", member.getSection());
  }
}
