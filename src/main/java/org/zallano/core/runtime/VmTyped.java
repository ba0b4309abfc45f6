/*
 * Objects that have a class: instances, class prototypes and module objects all use this type.
 * They are told apart by the prototype flag and by what sits in extra storage.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.frame.FrameDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import org.zallano.core.ast.expression.LazyValueNode;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.util.Nullable;

/** An instance of a class, a class prototype or a module: properties declared by its class. */
public final class VmTyped extends VmObject {
  private final VmClass vmClass;
  private final boolean prototype;
  /** Data kept beside the members: the bytes of a Resource read from a file, or a module object's scope. */
  private @Nullable Object extraStorage;

  public VmTyped(@Nullable VmObject parent, VmClass vmClass, Map<Object, Member> members, boolean prototype) {
    super(parent, members);
    this.vmClass = vmClass;
    this.prototype = prototype;
  }

  /**
   * An instance of {@code clazz} with the given property names and values, alternating; a
   * {@link Supplier} value is read when the property is first read.
   */
  public static VmTyped of(VmClass clazz, Object... properties) {
    // Arguments alternate name and value, so of(c, "x", 1L, "y", 2L) defines x and y. An odd count
    // runs past the end of the array, and a name that is not a String fails the cast.
    Map<Object, Member> members = new LinkedHashMap<>();
    for (int i = 0; i < properties.length; i += 2) {
      Identifier name = Identifier.get((String) properties[i]);
      // A Supplier is wrapped in a LazyValueNode, so its value is computed only when the property
      // is evaluated; any other value becomes a constant.
      members.put(name, properties[i + 1] instanceof Supplier<?> s
          ? new Member(ObjectMember.create(null, name, false, new FrameDescriptor(), new LazyValueNode(null, s::get)), null)
          : constant(null, name, properties[i + 1]));
    }
    // The class prototype becomes the parent, so the instance inherits every prototype member it
    // does not define itself.
    return new VmTyped(clazz.getPrototype(), clazz, members, false);
  }

  @Override
  public VmClass getVmClass() {
    return vmClass;
  }

  public boolean isPrototype() {
    return prototype;
  }

  public boolean hasExtraStorage() {
    return extraStorage != null;
  }

  public @Nullable Object getExtraStorage() {
    return extraStorage;
  }

  public void setExtraStorage(Object extraStorage) {
    this.extraStorage = extraStorage;
  }

  @Override
  public boolean isTyped() {
    return true;
  }
}
