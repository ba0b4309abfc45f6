package org.zallano.core.runtime;

import java.util.Map;
import org.zallano.core.util.Nullable;

/** An instance of a class, a class prototype or a module: properties declared by its class. */
public final class VmTyped extends VmObject {
  private final VmClass vmClass;
  private final boolean prototype;

  public VmTyped(@Nullable VmObject parent, VmClass vmClass, Map<Object, Member> members, boolean prototype) {
    super(parent, members);
    this.vmClass = vmClass;
    this.prototype = prototype;
  }

  @Override
  public VmClass getVmClass() {
    return vmClass;
  }

  public boolean isPrototype() {
    return prototype;
  }

  @Override
  public boolean isTyped() {
    return true;
  }
}
