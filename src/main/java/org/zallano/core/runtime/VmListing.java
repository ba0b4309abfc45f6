/*
 * Listing objects, whose members are elements; their class is BaseModule's Listing class, not a
 * field.
 */
package org.zallano.core.runtime;

import java.util.Map;
import org.zallano.core.util.Nullable;

/** An object of class Listing: elements. */
public final class VmListing extends VmObject {
  public VmListing(@Nullable VmObject parent, Map<Object, Member> members) {
    super(parent, members);
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getListingClass();
  }
}
