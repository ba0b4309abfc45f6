/*
 * Writes values as an XML property list by the same recursive walk as the JSON renderer, reusing
 * its items and fields to choose between arrays and dictionaries and to reject other values.
 * Scalars map to string, integer, real and true/false elements. Each nested level indents two
 * spaces deeper.
 */
package org.zallano.core.stdlib.base;

import java.util.List;
import java.util.Map;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;

/** Renders values in the XML property list format; null fields are left out. */
public final class PListRenderer {
  private final StringBuilder out = new StringBuilder();

  private PListRenderer() {}

  /** A value inside the XML declaration, doctype and {@code <plist>}, ending with a newline. */
  public static String renderDocument(Object value) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
        + "<plist version=\"1.0\">\n" + renderValue(value) + "\n</plist>\n";
  }

  /** A value alone, as one element. */
  public static String renderValue(Object value) {
    PListRenderer r = new PListRenderer();
    r.value(value, "");
    return r.out.toString();
  }

  private void value(Object value, String indent) {
    if (value instanceof String s) {
      out.append("<string>").append(xml(s)).append("</string>");
      return;
    }
    if (value instanceof Long || value instanceof Double) {
      // The tag text includes its closing '>' so one string serves for both the opening and the
      // closing tag, as in <integer>5</integer>.
      String tag = value instanceof Long ? "integer>" : "real>";
      out.append('<').append(tag).append(value).append("</").append(tag);
      return;
    }
    if (value instanceof Boolean) {
      // Booleans become empty elements named by their value: <true/> or <false/>.
      out.append('<').append(value).append("/>");
      return;
    }
    String inner = indent + "  ";
    List<Object> items = JsonRenderer.items(value, "plist");
    if (items != null) {
      out.append("<array>\n");
      for (Object item : items) {
        out.append(inner);
        value(item, inner);
        out.append('\n');
      }
      out.append(indent).append("</array>");
      return;
    }
    out.append("<dict>\n");
    for (Map.Entry<?, ?> field : JsonRenderer.fields(value, "plist").entrySet()) {
      // Property lists have no null, so a null field is dropped entirely, key included.
      if (field.getValue() instanceof VmNull) continue;
      out.append(inner).append("<key>").append(xml(field.getKey().toString())).append("</key>\n").append(inner);
      VmObject.render(value, field.getKey(), () -> value(field.getValue(), inner));
      out.append('\n');
    }
    out.append(indent).append("</dict>");
  }

  private static String xml(String s) {
    // & is replaced first so the ampersands added for < and > are not escaped a second time.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
