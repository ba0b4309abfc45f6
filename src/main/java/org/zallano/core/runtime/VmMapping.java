/*
 * Mapping objects, whose members are entries; as with Listing, the class comes from BaseModule,
 * not a field.
 */
package org.zallano.core.runtime;

import java.util.Map;
import org.zallano.core.util.Nullable;

/** An object of class Mapping: entries. */
public final class VmMapping extends VmObject {
  public VmMapping(@Nullable VmObject parent, Map<Object, Member> members) {
    super(parent, members);
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getMappingClass();
  }
}
