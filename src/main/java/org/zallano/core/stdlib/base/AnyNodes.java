/*
 * Implements members every value has: its class, its text form, and applying a function only to
 * non-null values.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.frame.VirtualFrame;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.stdlib.ExternalMethod0Node;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class Any. */
public final class AnyNodes {
  private AnyNodes() {}

  /** {@code x.getClass()}. */
  public abstract static class getClass extends ExternalMethod0Node {
    protected Object eval(VirtualFrame frame, Object self) {
      return BaseModule.classOf(self);
    }
  }

  /** {@code x.toString()}: the pcf text of the value; a String is itself. */
  public abstract static class toString extends ExternalMethod0Node {
    protected String evalString(Object self) {
      // A String is returned unchanged rather than rendered as pcf text.
      return self instanceof String s ? s : PcfRenderer.renderValue(self);
    }
  }

  /** {@code x.ifNonNull(f)}: {@code f(x)}, or null when x is null. */
  public abstract static class ifNonNull extends ExternalMethod1Node {
    /**
     * This overload takes the null receiver, so the function is never called and null is returned.
     */
    protected Object eval(VmNull self, VmFunction function) {
      return self;
    }

    /**
     * Any other receiver is passed to the function, and the function's result is returned as it
     * is.
     */
    protected Object eval(Object self, VmFunction function) {
      return function.apply(self);
    }

    protected static boolean isNonNull(Object value) {
      return !(value instanceof VmNull);
    }
  }
}
