/*
 * Adds one element of an object body to the ObjectData under the next free index. This works for
 * Dynamic and Listing parents, whether given as an object or as their class. Any other parent
 * raises cannotAmend at the element's section.
 */
package org.zallano.core.ast.expression.generator;

import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmListing;

/** An element of an object body. */
public abstract class GeneratorElementNode extends GeneratorMemberNode {
  protected final ObjectMember element;

  protected GeneratorElementNode(ObjectMember element) {
    this.element = element;
  }

  void evalDynamic(VmDynamic parent, ObjectData data) {
    // addElement takes nextIndex and then increments it, so elements are numbered in body order,
    // starting after the parent's existing length.
    data.addElement(element);
  }

  void evalListing(VmListing parent, ObjectData data) {
    data.addElement(element);
  }

  void evalDynamicClass(VmClass parent, ObjectData data) {
    data.addElement(element);
  }

  void evalListingClass(VmClass parent, ObjectData data) {
    data.addElement(element);
  }

  void fallback(Object parent, ObjectData data) {
    throw cannotAmend(parent, element.getSection());
  }
}
