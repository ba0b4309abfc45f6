/*
 * Dynamic objects: isDynamic answers true, so their members need no class declaration, and their
 * class comes from BaseModule, not from a field.
 */
package org.zallano.core.runtime;

import java.util.Map;
import org.zallano.core.util.Nullable;

/** An object of class Dynamic: any properties, elements and entries. */
public final class VmDynamic extends VmObject {
  public VmDynamic(@Nullable VmObject parent, Map<Object, Member> members) {
    super(parent, members);
  }

  @Override
  public boolean isDynamic() {
    return true;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getDynamicClass();
  }
}
