/*
 * Binds the two external methods of the language's PCF renderer class to the static entry points
 * of PcfRenderer. Each node ignores its receiver and passes its single argument straight through,
 * so all rendering and every error come from PcfRenderer.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class PcfRenderer, rendering with {@link PcfRenderer}. */
public final class PcfRendererNodes {
  private PcfRendererNodes() {}

  /** {@code r.renderDocument(value)}: a pcf document. */
  public abstract static class renderDocument extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return PcfRenderer.renderDocument(value);
    }
  }

  /** {@code r.renderValue(value)}: a pcf expression. */
  public abstract static class renderValue extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return PcfRenderer.renderValue(value);
    }
  }
}
