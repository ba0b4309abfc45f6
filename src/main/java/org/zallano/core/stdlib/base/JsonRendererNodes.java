/*
 * Exposes the JSON renderer to the language. Both members ignore the receiving renderer and pass
 * the value straight to the static methods, so renderDocument differs from renderValue only by its
 * trailing newline.
 */
package org.zallano.core.stdlib.base;

import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class JsonRenderer, rendering with {@link JsonRenderer}. */
public final class JsonRendererNodes {
  private JsonRendererNodes() {}

  /** {@code r.renderDocument(value)}: a JSON document. */
  public abstract static class renderDocument extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return JsonRenderer.renderDocument(value);
    }
  }

  /** {@code r.renderValue(value)}: JSON. */
  public abstract static class renderValue extends ExternalMethod1Node {
    protected Object eval(VmTyped self, Object value) {
      return JsonRenderer.renderValue(value);
    }
  }
}
