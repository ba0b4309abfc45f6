/*
 * Runs a property's body and checks the value against the property type that the owner's class
 * declares. The owner comes from frame argument 1. For a typed object, the cached path calls a
 * type check already bound to one class's property. For other object-likes, the property and its
 * check target are resolved on every call, and a Dynamic owner skips the check entirely. Any check
 * failure is replaced by an error that names the property and points at its definition.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import java.util.Set;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.MemberRootNode;
import org.zallano.core.ast.expression.ReadLocalNode;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmObjectLike;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.runtime.VmLanguage;
import org.zallano.core.util.Nullable;

/**
 * The root of a property's body: its value is checked against the type that the class of the
 * owner (the object defining the property, argument 1) declares; a Dynamic owner declares none.
 */
public abstract class TypeCheckedPropertyNode extends MemberRootNode {
  @Child ExpressionNode ownerNode;
  private final ObjectMember objectMember;

  protected TypeCheckedPropertyNode(@Nullable VmLanguage language, FrameDescriptor frameDescriptor,
      ObjectMember objectMember, ExpressionNode bodyNode) {
    super(language, frameDescriptor, bodyNode, objectMember.getSection());
    this.objectMember = objectMember;
    // Reads the owner from argument 1 of the frame.
    this.ownerNode = new ReadLocalNode(objectMember.getSection(), 0, 1, true);
  }

  Object evalTypedObjectCached(VirtualFrame frame, VmTyped owner, VmClass cachedOwnerClass, ClassProperty property,
      DirectCallNode callNode) {
    Object value = bodyNode.executeGeneric(frame);
    try {
      // The check receives the value in slot 0 and the owner in slot 1 and returns the value, so
      // the checked result is what the property yields.
      return callNode.call(value, owner, null);
    } catch (VmException e) {
      throw wrongValue(e);
    }
  }

  Object eval(VirtualFrame frame, VmObjectLike owner, IndirectCallNode callNode) {
    Object value = bodyNode.executeGeneric(frame);
    try {
      // Looks up the property and its check target on every call, unlike the cached path.
      return callNode.call(getProperty(owner.getVmClass()).getTypeCheckCallTarget(), value, owner, null);
    } catch (VmException e) {
      throw wrongValue(e);
    }
  }

  Object eval(VirtualFrame frame, VmDynamic owner) {
    return bodyNode.executeGeneric(frame);
  }

  ClassProperty getProperty(VmClass ownerClass) {
    ClassProperty property = ownerClass.getProperty(objectMember.getName());
    // When the class declares no such property, a new untyped property is made, and its check
    // accepts every value; because it is new each time, its check target is also built anew on
    // every call.
    return property != null ? property : new ClassProperty(objectMember.getName(), objectMember.getSection(),
        Set.of(), null, null);
  }

  DirectCallNode createTypeCheckCallNode(ClassProperty property) {
    return DirectCallNode.create(property.getTypeCheckCallTarget());
  }

  private VmException wrongValue(VmException e) {
    // Example: a check failing with "Expected a value of type `Int`, but got `"x"`." becomes
    // "Property `age` has a wrong value: Expected ...", located at the property's definition
    // rather than at the check.
    return new VmException("Property `" + objectMember.getName() + "` has a wrong value: " + e.getMessage(),
        objectMember.getSection());
  }
}
