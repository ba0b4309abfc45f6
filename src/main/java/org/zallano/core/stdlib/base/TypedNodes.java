/*
 * Java bodies for the reflective methods of Typed objects, each handed the receiver and the string
 * argument. Only hasProperty works from the class declaration; the other methods delegate to
 * shared DynamicNodes helpers, so Typed and Dynamic objects behave alike for lookup and
 * conversion.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod0Node;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class Typed. */
public final class TypedNodes {
  /**
   * Holder of the member node classes, never instantiated.
   */
  private TypedNodes() {}

  /** {@code t.hasProperty(name)}: whether the class declares it. */
  public abstract static class hasProperty extends ExternalMethod1Node {
    protected Object eval(VmTyped self, String name) {
      // Only the class declaration is consulted, not the object's values, so every instance of a
      // class gives the same answer for a name.
      return self.getVmClass().getProperty(Identifier.get(name)) != null;
    }
  }

  /** {@code t.getProperty(name)}: an error when absent. */
  public abstract static class getProperty extends ExternalMethod1Node {
    protected Object eval(VmTyped self, String name) {
      return DynamicNodes.property(self, name, getSourceSection());
    }
  }

  /** {@code t.getPropertyOrNull(name)}. */
  public abstract static class getPropertyOrNull extends ExternalMethod1Node {
    protected Object eval(VmTyped self, String name) {
      Object value = DynamicNodes.propertyOrNull(self, name);
      // A Java null from the helper is turned into the language's null value, so callers never see
      // a Java null.
      return value == null ? VmNull.INSTANCE : value;
    }
  }

  /** {@code t.toMap()}: property name to value. */
  public abstract static class toMap extends ExternalMethod0Node {
    protected VmMap eval(VmTyped self) {
      return DynamicNodes.toMap(self);
    }
  }

  /** {@code t.toDynamic()}: a Dynamic with the same properties. */
  public abstract static class toDynamic extends ExternalMethod0Node {
    protected VmDynamic eval(VmTyped self) {
      return new VmDynamic(null, DynamicNodes.properties(self));
    }
  }
}
