package org.zallano.core.runtime;

import java.util.Map;
import org.zallano.core.util.Nullable;

/** An instance of a class, a class prototype or a module: properties declared by its class. */
public final class VmTyped extends VmObject {
  private final VmClass vmClass;
  private final boolean prototype;
  /** Data kept beside the members, such as the bytes of a Resource read from a file. */
  private @Nullable Object extraStorage;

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
