/*
 * Turns a value into indented JSON text by a recursive walk that appends to one StringBuilder per
 * rendering call. Each value is tried first as a scalar, then as an array through items, then as
 * an object through fields, and any other value fails inside fields. items and fields are
 * package-visible so the property list renderer applies the same shape rules and errors under its
 * own format name. Each nested level indents two spaces deeper than its parent.
 */
package org.zallano.core.stdlib.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.LongStream;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmPair;
import org.zallano.core.util.Nullable;

/**
 * Renders values as JSON. Its model of values (arrays of items, objects of String-keyed fields) is
 * the property list's too, which {@link PListRenderer} shares through {@link #items} and {@link #fields}.
 */
public final class JsonRenderer {
  /**
   * Belongs to one renderer instance, and the static entry points create a fresh instance for
   * every call, so output is never shared between renderings.
   */
  private final StringBuilder out = new StringBuilder();

  private JsonRenderer() {}

  /** A value, ending with a newline. */
  public static String renderDocument(Object value) {
    return renderValue(value) + "\n";
  }

  /** A value alone. */
  public static String renderValue(Object value) {
    JsonRenderer r = new JsonRenderer();
    r.value(value, "");
    return r.out.toString();
  }

  /** The error for a value that {@code format} cannot hold. */
  static VmException cannotRender(Object value, String format) {
    return new VmException("Cannot render a value of type `" + BaseModule.classOf(value) + "` as " + format + ".", null);
  }

  /**
   * The items of a value rendered as an array: a List, Set, Pair, IntSeq or an object with elements
   * (an error when it also has properties or entries); null for any other value.
   */
  static @Nullable List<Object> items(Object value, String format) {
    // The elements are copied into a new ArrayList, so the caller gets a list of its own.
    if (value instanceof VmCollection c) return new ArrayList<>(c.elements());
    if (value instanceof VmPair p) return List.of(p.getFirst(), p.getSecond());
    // An IntSeq includes both ends, so start 1 and end 3 give 1, 2, 3. A start above the end gives
    // no items.
    if (value instanceof VmIntSeq s) return LongStream.rangeClosed(s.getStart(), s.getEnd()).<Object>mapToObj(i -> i).toList();
    // A Listing always counts as an array, even when empty. Any other object counts only when it
    // has elements; otherwise it falls through to fields and renders as an object.
    if (value instanceof VmObject o && (o.getLength() > 0 || o instanceof VmListing)) {
      // The visible members include the elements, so any count above the length means properties
      // or entries are present as well.
      if (o.visibleMembers().size() > o.getLength()) {
        throw new VmException("Cannot render " + o.describe() + " that mixes elements with properties or entries as "
            + format + ".", null);
      }
      return o.elements();
    }
    return null;
  }

  /** The fields of an object (properties and entries) or a Map, keyed by name; an error for other values and keys. */
  static Map<?, ?> fields(Object value, String format) {
    Map<?, ?> members = value instanceof VmObject o ? o.visibleMembers() : value instanceof VmMap m ? m.entries() : null;
    // Every value that is neither a scalar nor array-like ends up here when it is also neither an
    // object nor a Map.
    if (members == null) throw cannotRender(value, format);
    members.forEach((key, member) -> {
      // Keys must print as JSON names, so an Int key, for example, fails here, before value writes
      // the opening brace.
      if (!(key instanceof Identifier || key instanceof String)) {
        throw new VmException("Cannot render an entry key of type `" + BaseModule.classOf(key) + "` as " + format + ".", null);
      }
    });
    return members;
  }

  private void value(Object value, String indent) {
    if (value instanceof String s) {
      string(s);
      return;
    }
    // Scalars go out through their own toString, with no quoting.
    if (value instanceof Long || value instanceof Double || value instanceof Boolean || value instanceof VmNull) {
      out.append(value);
      return;
    }
    String inner = indent + "  ";
    // The separator starts as a bare newline so the first item or field gets no comma; every later
    // one is preceded by a comma and a newline.
    String sep = "\n";
    List<Object> items = items(value, "JSON");
    if (items != null) {
      out.append('[');
      for (Object item : items) {
        out.append(sep).append(inner);
        value(item, inner);
        sep = ",\n";
      }
      // An empty array stays on one line as []. Otherwise the closing bracket goes on its own line
      // at the parent's indent.
      out.append(items.isEmpty() ? "]" : "\n" + indent + "]");
      return;
    }
    Map<?, ?> fields = fields(value, "JSON");
    out.append('{');
    for (Map.Entry<?, ?> field : fields.entrySet()) {
      out.append(sep).append(inner);
      string(field.getKey().toString());
      out.append(": ");
      // The field's value is not rendered directly: the rendering step is handed to
      // VmObject.render together with the container and the key.
      VmObject.render(value, field.getKey(), () -> value(field.getValue(), inner));
      sep = ",\n";
    }
    out.append(fields.isEmpty() ? "}" : "\n" + indent + "}");
  }

  private void string(String s) {
    out.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"' -> out.append("\\\"");
        case '\\' -> out.append("\\\\");
        case '\n' -> out.append("\\n");
        case '\r' -> out.append("\\r");
        case '\t' -> out.append("\\t");
        default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
    }
    out.append('"');
  }
}
