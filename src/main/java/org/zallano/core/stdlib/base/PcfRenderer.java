/*
 * Writes values back in the language's own syntax. renderDocument accepts only an object and
 * writes its members one per line at the top level, while renderValue writes any supported value
 * as an expression. Both recurse through members, body and value, and body wraps nested members in
 * braces two spaces deeper. Names that are not plain identifiers, or that are keywords, are put in
 * backquotes.
 */
package org.zallano.core.stdlib.base;

import java.util.Map;
import java.util.regex.Pattern;
import org.zallano.core.parser.Lexer;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmPair;

/** Renders values in the language's own syntax (pcf). */
public final class PcfRenderer {
  /**
   * ASCII letters, digits, underscore and dollar, not starting with a digit; any other name needs
   * backquotes.
   */
  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
  private final StringBuilder out = new StringBuilder();

  private PcfRenderer() {}

  /** The members of an object, one a line, ending with a newline. */
  public static String renderDocument(Object value) {
    if (!(value instanceof VmObject o)) {
      throw new VmException("Cannot render a value of type `" + BaseModule.classOf(value) + "` as a pcf document.", null);
    }
    PcfRenderer r = new PcfRenderer();
    r.members(o, "");
    return r.out.toString();
  }

  /** A value as an expression. */
  public static String renderValue(Object value) {
    PcfRenderer r = new PcfRenderer();
    r.value(value, "");
    return r.out.toString();
  }

  private void members(VmObject object, String indent) {
    // Each member line gets the indent first, then either the element's value, a name and its
    // value, or a bracketed key and its value.
    for (Map.Entry<Object, Object> member : object.visibleMembers().entrySet()) {
      Object key = member.getKey();
      Object value = member.getValue();
      out.append(indent);
      VmObject.render(object, key, () -> {
        // Elements are written bare: just the value, with no name or equals sign.
        if (key instanceof VmObject.Elem) {
          value(value, indent);
        } else {
          if (key instanceof Identifier id) {
            out.append(name(id.toString()));
          } else {
            // Keys that are not Identifiers, such as String or Int entry keys, are written as a
            // bracketed expression, as in ["a"] = 1.
            out.append('[');
            value(key, indent);
            out.append(']');
          }
          // Object values use the form name { ... } with no equals sign; every other value is
          // written as name = value.
          if (value instanceof VmObject o) {
            out.append(' ');
            body(o, indent);
          } else {
            out.append(" = ");
            value(value, indent);
          }
        }
      });
      out.append('\n');
    }
  }

  private void body(VmObject object, String indent) {
    // An object with no visible members prints as {} on the same line.
    if (object.visibleMembers().isEmpty()) {
      out.append("{}");
      return;
    }
    out.append("{\n");
    members(object, indent + "  ");
    out.append(indent).append('}');
  }

  private void value(Object value, String indent) {
    if (value instanceof String s) {
      string(s);
    } else if (value instanceof Long || value instanceof Double || value instanceof Boolean || value instanceof VmNull) {
      out.append(value);
    } else if (value instanceof VmObject o) {
      out.append("new ").append(o.getVmClass()).append(' ');
      body(o, indent);
    } else if (value instanceof VmCollection c) {
      // Any collection that is not a List is written as Set(...).
      out.append(c instanceof VmList ? "List(" : "Set(");
      String sep = "";
      for (Object e : c) {
        out.append(sep);
        value(e, indent);
        sep = ", ";
      }
      out.append(')');
    } else if (value instanceof VmMap m) {
      out.append("Map(");
      String sep = "";
      // Keys and values alternate in one argument list, so a Map from "a" to 1 gives Map("a", 1).
      for (Map.Entry<Object, Object> e : m.entries().entrySet()) {
        out.append(sep);
        value(e.getKey(), indent);
        out.append(", ");
        value(e.getValue(), indent);
        sep = ", ";
      }
      out.append(')');
    } else if (value instanceof VmPair p) {
      out.append("Pair(");
      value(p.getFirst(), indent);
      out.append(", ");
      value(p.getSecond(), indent);
      out.append(')');
    } else if (value instanceof VmIntSeq s) {
      out.append("IntSeq(").append(s.getStart()).append(", ").append(s.getEnd()).append(')');
    } else {
      throw new VmException("Cannot render a value of type `" + BaseModule.classOf(value) + "` as pcf.", null);
    }
  }

  private static String name(String name) {
    // A name such as my-key fails the pattern and becomes `my-key`; a keyword is backquoted even
    // when it matches.
    return IDENTIFIER.matcher(name).matches() && !Lexer.KEYWORDS.contains(name) ? name : "`" + name + "`";
  }

  private void string(String s) {
    out.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\n' -> out.append("\\n");
        case '\t' -> out.append("\\t");
        case '\r' -> out.append("\\r");
        case '"' -> out.append("\\\"");
        case '\\' -> out.append("\\\\");
        default -> {
          if (c < 0x20) out.append("\\u{").append(Integer.toHexString(c)).append('}');
          else out.append(c);
        }
      }
    }
    out.append('"');
  }
}
