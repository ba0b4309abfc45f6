/*
 * Picks the parent for an untyped `new { ... }` from the object that owns the property. For a
 * typed owner or a prototype it is the class of the property's declared type. For Dynamic, Listing
 * and Mapping owners it is always the Dynamic class.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ClassProperty;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmTyped;

/**
 * The parent of {@code new { ... }} in the property {@code ownPropertyName}: the class of the
 * property's declared type in a typed owner, else Dynamic.
 */
public abstract class InferParentWithinPropertyNode extends ExpressionNode {
  private final Identifier ownPropertyName;

  protected InferParentWithinPropertyNode(SourceSection sourceSection, Identifier ownPropertyName) {
    super(sourceSection);
    this.ownPropertyName = ownPropertyName;
  }

  Object evalTypedObject(VmTyped owner) {
    ClassProperty property = owner.getVmClass().getProperty(ownPropertyName);
    // Dynamic is used when the owner's class does not declare the property, the property has no
    // type, or the type has no class. For example, a property typed Listing yields the Listing
    // class.
    VmClass declared = property == null || property.getType() == null ? null : property.getType().getVmClass();
    return declared != null ? declared : BaseModule.getDynamicClass();
  }

  Object evalPrototype(VmTyped owner) {
    // A prototype owner is handled the same way as an instance.
    return evalTypedObject(owner);
  }

  Object eval(VmDynamic owner) {
    return BaseModule.getDynamicClass();
  }

  Object eval(VmListing owner) {
    return BaseModule.getDynamicClass();
  }

  Object eval(VmMapping owner) {
    return BaseModule.getDynamicClass();
  }
}
