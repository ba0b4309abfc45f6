/*
 * Exposes the property list renderer to the language. Both members ignore the receiving object and
 * call the static methods, so renderDocument adds the XML header and plist wrapper that
 * renderValue leaves out.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class PListRenderer, rendering with {@link PListRenderer}. */
public final class PListRendererNodes {
  private PListRendererNodes() {}

  /** {@code r.renderDocument(value)}: an XML property list document. */
  public abstract static class renderDocument extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return PListRenderer.renderDocument(value);
    }
  }

  /** {@code r.renderValue(value)}: a property list element. */
  public abstract static class renderValue extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return PListRenderer.renderValue(value);
    }
  }
}
