/*
 * Turns an object or a map into .properties text by walking it depth first. renderDocument creates
 * a fresh instance whose builder collects one line per non-null leaf. flatten recurses into nested
 * objects and maps, carrying the dotted path built so far. text and escape turn keys and scalar
 * values into escaped strings. renderValue reuses the same walk for objects and maps and only
 * escapes a scalar.
 */
package org.zallano.core.stdlib.base;

import java.util.Map;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmPair;
import org.zallano.core.runtime.VmValue;

/**
 * Renders values in the Java {@code .properties} format: objects and maps flatten to dotted keys
 * (elements keyed by index), null values are left out, and a collection is an error.
 */
public final class PropertiesRenderer {
  /**
   * Filled by every level of the recursion for one document; a new renderer per call keeps two
   * documents from mixing.
   */
  private final StringBuilder out = new StringBuilder();

  private PropertiesRenderer() {}

  /** The lines {@code key = value} of an object or a map, each ending with a newline. */
  public static String renderDocument(Object value) {
    if (!(value instanceof VmObject || value instanceof VmMap)) throw JsonRenderer.cannotRender(value, "a properties document");
    PropertiesRenderer r = new PropertiesRenderer();
    r.flatten("", value);
    return r.out.toString();
  }

  /** The text of a scalar; the lines of an object or a map. */
  public static String renderValue(Object value) {
    if (!(value instanceof VmObject || value instanceof VmMap)) return escape(text(value), false);
    String lines = renderDocument(value);
    // Drops only the final newline, so "a = 1\nb = 2\n" comes back as "a = 1\nb = 2"; an empty
    // document stays empty.
    return lines.isEmpty() ? lines : lines.substring(0, lines.length() - 1);
  }

  private void flatten(String prefix, Object value) {
    Map<?, ?> members = value instanceof VmObject o ? o.visibleMembers() : ((VmMap) value).entries();
    members.forEach((key, member) -> {
      // An element key becomes its index, so the second element under the prefix "xs." gets the
      // key "xs.1". Identifiers use their name, and any other map key goes through text, which
      // throws for composite keys.
      String name = key instanceof VmObject.Elem e ? String.valueOf(e.index()) : key instanceof Identifier ? key.toString() : text(key);
      String path = prefix + escape(name, true);
      VmObject.render(value, key, () -> {
        if (member instanceof VmObject || member instanceof VmMap) {
          // A nested object or map adds no line of its own; only its leaves do, each under the
          // extended path.
          flatten(path + ".", member);
        } else if (!(member instanceof VmNull)) {
          out.append(path).append(" = ").append(escape(text(member), false)).append('\n');
        }
      });
    });
  }

  /** The text of a scalar, Pair or IntSeq; an error for any other value. */
  private static String text(Object value) {
    // Any VmValue other than null, Pair and IntSeq throws. Values that are not VmValue instances
    // fall through to Elements.text.
    if (value instanceof VmValue && !(value instanceof VmNull || value instanceof VmPair || value instanceof VmIntSeq)) {
      throw JsonRenderer.cannotRender(value, "properties");
    }
    return Elements.text(value);
  }

  /** Escapes a key or value as {@code java.util.Properties} reads it back; non-ASCII as {@code \\uXXXX}. */
  private static String escape(String s, boolean key) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\', '=', ':', '#', '!' -> out.append('\\').append(c);
        case '\n' -> out.append("\\n");
        case '\r' -> out.append("\\r");
        case '\t' -> out.append("\\t");
        case '\f' -> out.append("\\f");
        // Spaces are escaped everywhere in a key, because an unescaped space ends the key. In a
        // value they are escaped only at the start, where a reader would strip them as leading
        // whitespace, so " a b" is written as "\ a b".
        case ' ' -> out.append(key || i == 0 ? "\\ " : " ");
        default -> out.append(c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
    }
    return out.toString();
  }
}
