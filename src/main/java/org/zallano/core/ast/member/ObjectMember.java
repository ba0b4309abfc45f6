/*
 * Defines one object member and holds the root call target for its body. The create method chooses
 * the root by whether the member has a name. An unnamed member becomes an element or entry,
 * checked by its container. A named member becomes a property, checked by its owner's class. The
 * target can be replaced later through setCallTarget.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.util.Nullable;

/** The definition of a property, element or entry: its name (for properties), flags and body. */
public final class ObjectMember {
  private final SourceSection section;
  private final @Nullable Identifier name;
  private final boolean local;
  /**
   * Stays null after the plain constructor until create or setCallTarget sets it.
   */
  private @Nullable RootCallTarget callTarget;

  public ObjectMember(SourceSection section, @Nullable Identifier name, boolean local) {
    this.section = section;
    this.name = name;
    this.local = local;
  }

  /** A member whose body is {@code body}: a property checked by its owner's class, or an element or entry. */
  public static ObjectMember create(SourceSection section, @Nullable Identifier name, boolean local,
      FrameDescriptor frame, ExpressionNode body) {
    ObjectMember member = new ObjectMember(section, name, local);
    // The member is passed to its own root before the target is stored, so the root can read the
    // member's section and name.
    member.callTarget = (name == null ? ElementOrEntryNodeGen.create(null, frame, member, body)
        : TypeCheckedPropertyNodeGen.create(null, frame, member, body)).getCallTarget();
    return member;
  }

  public SourceSection getSection() {
    return section;
  }

  public @Nullable Identifier getName() {
    return name;
  }

  public boolean isLocal() {
    return local;
  }

  public RootCallTarget getCallTarget() {
    return callTarget;
  }

  public void setCallTarget(RootCallTarget callTarget) {
    this.callTarget = callTarget;
  }
}
