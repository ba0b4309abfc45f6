/*
 * Adds a named property to the ObjectData under its name, for Dynamic, typed, Mapping and Listing
 * parents given as object or class. The checkIsValid methods test whether a member is local or
 * declared by a class, which is the condition for a typed, Mapping or Listing target to accept a
 * property. When no case applies, fallback reports either an unknown property or a parent that
 * cannot be amended.
 */
package org.zallano.core.ast.expression.generator;

import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmTyped;

/** A property of an object body; a typed object takes only the properties its class declares. */
public abstract class GeneratorPropertyNode extends GeneratorMemberNode {
  protected final ObjectMember member;

  protected GeneratorPropertyNode(ObjectMember member) {
    this.member = member;
  }

  void evalDynamic(VmDynamic parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalTyped(VmTyped parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalMapping(VmMapping parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalListing(VmListing parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalDynamicClass(VmClass parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalMappingClass(VmClass parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalListingClass(VmClass parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void evalTypedObjectClass(VmClass parent, ObjectData data) {
    data.put(member.getName(), member);
  }

  void fallback(Object parent, ObjectData data) {
    // Parents with a fixed set of properties get a message naming the missing property. For
    // example, property `foo` on a Listing reports that `foo` is not found in its class.
    if (parent instanceof VmClass || parent instanceof VmTyped || parent instanceof VmListing || parent instanceof VmMapping) {
      VmClass c = parent instanceof VmClass pc ? pc : BaseModule.classOf(parent);
      throw new VmException("Cannot find property `" + member.getName() + "` in class `" + c + "`.", member.getSection());
    }
    throw cannotAmend(parent, member.getSection());
  }

  boolean checkIsValidTypedProperty(VmClass clazz, ObjectMember member) {
    // Local members pass without a class lookup, whatever their name.
    return member.isLocal() || clazz.getProperty(member.getName()) != null;
  }

  boolean checkIsValidMappingProperty() {
    return checkIsValidTypedProperty(BaseModule.getMappingClass(), member);
  }

  boolean checkIsValidListingProperty() {
    return checkIsValidTypedProperty(BaseModule.getListingClass(), member);
  }
}
