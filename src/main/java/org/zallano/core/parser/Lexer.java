/*
 * Scans the text left to right with one cursor, producing identifiers, keywords, numbers, strings
 * and punctuation while skipping whitespace and comments. Each token records its span and whether
 * a line break came before it, which the parser uses to decide whether an expression continues.
 * The list always ends in an EOF token, and a lexical error becomes a VmException at the offending
 * characters.
 */
package org.zallano.core.parser;

import com.oracle.truffle.api.source.Source;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.zallano.core.runtime.VmException;
import org.zallano.core.util.Nullable;

/** Splits a module's text into tokens. */
public final class Lexer {
  /**
   * A token; {@code kind} is ID, STR, NUM, EOF, or the keyword or punctuation itself. {@code value} is the
   * name, string or number, and {@code nl} tells whether a line break precedes the token.
   */
  record Token(String kind, String text, @Nullable Object value, int start, int end, boolean nl) {}

  /**
   * An identifier that matches one of these becomes a token whose kind is the word itself rather
   * than ID.
   */
  public static final Set<String> KEYWORDS = Set.of("module", "amends", "extends", "import", "class",
      "typealias", "function", "local", "abstract", "open", "external", "new", "if", "else", "for", "in", "when",
      "this", "super", "true", "false", "null");
  /**
   * Tried in order and the first match wins, so longer operators precede their prefixes: '...?'
   * before '...', '->' before '-', '<=' before '<'.
   */
  private static final String[] PUNCT = {"...?", "...", "|>", "??", "||", "&&", "==", "!=", "<=", ">=", "->",
      "<", ">", "+", "-", "*", "/", "%", "!", ".", "(", ")", "{", "}", "[", "]", ",", ":", "=", "|", "?"};

  private final Source source;
  private final String s;
  private int p;

  Lexer(Source source) {
    this.source = source;
    s = source.getCharacters().toString();
  }

  /** All tokens of the source, ending with an EOF token. */
  List<Token> tokens() {
    List<Token> out = new ArrayList<>();
    // Set by any newline, including one inside a block comment, and cleared once a token takes it.
    boolean nl = false;
    while (true) {
      if (p >= s.length()) {
        out.add(new Token("EOF", "", null, p, p, true));
        return out;
      }
      char c = s.charAt(p);
      if (Character.isWhitespace(c)) {
        nl |= c == '\n';
        p++;
      } else if (s.startsWith("//", p)) {
        while (p < s.length() && s.charAt(p) != '\n') p++;
      } else if (s.startsWith("/*", p)) {
        int e = s.indexOf("*/", p + 2);
        if (e < 0) throw error("Unterminated comment", p, 2);
        // A block comment that spans lines counts as a line break.
        nl |= s.substring(p, e).indexOf('\n') >= 0;
        p = e + 2;
      } else {
        out.add(token(c, nl));
        nl = false;
      }
    }
  }

  private Token token(char c, boolean nl) {
    int start = p;
    String kind;
    Object value = null;
    if (isIdent(c, true)) {
      while (p < s.length() && isIdent(s.charAt(p), false)) p++;
      value = s.substring(start, p);
      kind = KEYWORDS.contains(value) ? (String) value : "ID";
    } else if (c == '`') {
      int e = s.indexOf('`', p + 1);
      // Backticks quote an identifier that may hold any characters except a newline; it always
      // becomes an ID, even if it spells a keyword.
      if (e < 0 || s.substring(p, e).indexOf('\n') >= 0) throw error("Unterminated identifier", p, 1);
      value = s.substring(p + 1, e);
      p = e + 1;
      kind = "ID";
    } else if (isDigit(p)) {
      value = number();
      kind = "NUM";
    } else if (c == '"') {
      value = string();
      kind = "STR";
    } else {
      kind = null;
      for (String q : PUNCT) {
        if (s.startsWith(q, p)) {
          kind = q;
          break;
        }
      }
      if (kind == null) throw error("Unexpected character '" + c + "'", p, 1);
      p += kind.length();
    }
    return new Token(kind, s.substring(start, p), value, start, p, nl);
  }

  private Object number() {
    int start = p;
    boolean isFloat = false;
    while (isDigit(p)) p++;
    // The dot counts only before a digit, so 1.5 is a Double, while in 1.foo the 1 stays a Long
    // and the dot is punctuation.
    if (p < s.length() && s.charAt(p) == '.' && isDigit(p + 1)) {
      isFloat = true;
      p++;
      while (isDigit(p)) p++;
    }
    // Setting bit 0x20 folds 'E' to 'e'. If no digit follows the optional sign, the exponent is
    // left unread, so 2e lexes as 2 then the identifier e.
    if (p < s.length() && (s.charAt(p) | 0x20) == 'e') {
      int q = p + 1;
      if (q < s.length() && (s.charAt(q) == '+' || s.charAt(q) == '-')) q++;
      if (isDigit(q)) {
        isFloat = true;
        p = q;
        while (isDigit(p)) p++;
      }
    }
    String text = s.substring(start, p);
    if (isFloat) return Double.parseDouble(text);
    // Integers that overflow a 64-bit long are rejected rather than widened to Double.
    try {
      return Long.parseLong(text);
    } catch (NumberFormatException e) {
      throw error("Integer literal out of range", start, p - start);
    }
  }

  private String string() {
    int start = p++;
    StringBuilder b = new StringBuilder();
    while (true) {
      // Strings cannot span lines.
      if (p >= s.length() || s.charAt(p) == '\n') throw error("Unterminated string", start, 1);
      char c = s.charAt(p++);
      if (c == '"') return b.toString();
      if (c != '\\') {
        b.append(c);
        continue;
      }
      // A backslash at end of input falls through to the unterminated-string error on the next
      // pass.
      if (p >= s.length()) continue;
      switch (s.charAt(p++)) {
        case 'n' -> b.append('\n');
        case 't' -> b.append('\t');
        case 'r' -> b.append('\r');
        case '"' -> b.append('"');
        case '\\' -> b.append('\\');
        case 'u' -> {
          int e = s.indexOf('}', p);
          int cp = -1;
          if (p < s.length() && s.charAt(p) == '{' && e > p + 1 && e - p <= 7) {
            try {
              cp = Integer.parseInt(s.substring(p + 1, e), 16);
            } catch (NumberFormatException ignored) {
              // reported below
            }
          }
          // A malformed escape leaves cp at -1, and out-of-range values fail too; the error points
          // at the backslash and the u.
          if (!Character.isValidCodePoint(cp)) throw error("Invalid unicode escape", p - 2, 2);
          b.appendCodePoint(cp);
          p = e + 1;
        }
        default -> throw error("Unknown escape sequence '\\" + s.charAt(p - 1) + "'", p - 2, 2);
      }
    }
  }

  private boolean isDigit(int at) {
    return at < s.length() && s.charAt(at) >= '0' && s.charAt(at) <= '9';
  }

  private static boolean isIdent(char c, boolean first) {
    // Only ASCII letters, '_' and '$' can start an identifier; digits may follow.
    return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_' || c == '$' || !first && c >= '0' && c <= '9';
  }

  private VmException error(String message, int at, int length) {
    return new VmException(message, source.createSection(at, length));
  }
}
