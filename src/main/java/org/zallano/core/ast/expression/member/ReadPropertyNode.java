/*
 * Reads a named property in two steps: first as a member stored on the object, then through the
 * external getter that the value's class declares. A value of any type can reach the second step,
 * so properties of non-object values are read only through getters. When neither step yields a
 * value, the read fails and the error names the property and the receiver's class.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ClassProperty;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmObject;

/** {@code receiver.name}: a property of an object; local properties are not visible. */
public final class ReadPropertyNode extends ExpressionNode {
  @Child private ExpressionNode receiverNode;
  private final Identifier name;

  public ReadPropertyNode(SourceSection section, ExpressionNode receiverNode, Identifier name) {
    super(section);
    this.receiverNode = receiverNode;
    this.name = name;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    Object receiver = receiverNode.executeGeneric(frame);
    if (receiver instanceof VmObject o && !o.isLocal(name)) {
      Object value = o.readMember(name);
      // A null result falls through to the class lookup, the same as a local member or a receiver
      // that is not a VmObject.
      if (value != null) return value;
    }
    ClassProperty property = BaseModule.classOf(receiver).getProperty(name);
    if (property != null && property.getExternalGetter() != null) {
      try {
        // The getter receives the receiver in slot 0, with null in the owner slot and the third
        // slot.
        return property.getExternalGetter().call(receiver, null, null);
      } catch (VmException e) {
        throw e.at(sourceSection);
      }
    }
    throw new VmException("Cannot find property `" + name + "` in a value of type `"
        + BaseModule.classOf(receiver) + "`.", sourceSection);
  }
}
