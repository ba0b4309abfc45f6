/*
 * Exposes the properties renderer's two external methods to the language runtime. Each node
 * ignores its receiver and hands its one argument to the matching static method of
 * PropertiesRenderer, whose checks decide which values are accepted.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class PropertiesRenderer, rendering with {@link PropertiesRenderer}. */
public final class PropertiesRendererNodes {
  private PropertiesRendererNodes() {}

  /** {@code r.renderDocument(value)}: a .properties document. */
  public abstract static class renderDocument extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return PropertiesRenderer.renderDocument(value);
    }
  }

  /** {@code r.renderValue(value)}: a properties value. */
  public abstract static class renderValue extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return PropertiesRenderer.renderValue(value);
    }
  }
}
