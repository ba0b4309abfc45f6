/*
 * Recursive descent over Lexer's tokens with one index i shared by every method: each reads from
 * i, advances past what it consumed and builds an Ast record whose section runs from its first to
 * its last consumed token. A module is read as header, imports, then declarations until EOF.
 * Expressions pass through the LEVELS precedence table, then unary, postfix and primary forms.
 * Lookahead is the current token and its line-break flag, except for the scan that detects
 * lambdas.
 */
package org.zallano.core.parser;

import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.api.source.SourceSection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import org.zallano.core.parser.Ast.*;
import org.zallano.core.parser.Ast.Module;
import org.zallano.core.parser.Lexer.Token;
import org.zallano.core.runtime.VmException;
import org.zallano.core.util.Nullable;

/**
 * Builds the {@link Ast} of a module. A {@code (} that starts a call or constraint, a {@code {} that starts an
 * amend and a binary {@code -} do not continue an expression across a line break.
 */
public final class Parser {
  /** Binary operators, loosest first; all are left-associative except {@code ??}. */
  private static final List<Set<String>> LEVELS = List.of(Set.of("|>"), Set.of("??"), Set.of("||"),
      Set.of("&&"), Set.of("==", "!="), Set.of("<", "<=", ">", ">="), Set.of("+", "-"), Set.of("*", "/", "%"));
  /**
   * Collected in any order before a declaration or class member.
   */
  private static final Set<String> MODIFIERS = Set.of("local", "abstract", "open", "external");

  private final Source source;
  private final List<Token> toks;
  private int i;

  private Parser(Source source) {
    this.source = source;
    // The whole source is lexed up front, so a lexical error surfaces before any parsing.
    toks = new Lexer(source).tokens();
  }

  /** Parses a module; a lexical or syntax error is a {@link VmException} at the offending token. */
  public static Module parseModule(Source source) {
    return new Parser(source).module();
  }

  private Module module() {
    String name = null, amends = null, extend = null;
    // A dotted module name such as a.b.c is joined back into one string.
    if (accept("module")) {
      StringBuilder b = new StringBuilder(ident());
      while (accept(".")) b.append('.').append(ident());
      name = b.toString();
    }
    // At most one of amends and extends is read; a second clause fails as an unexpected token in
    // the loop below.
    if (accept("amends")) amends = string();
    else if (accept("extends")) extend = string();
    List<Import> imports = new ArrayList<>();
    // Imports must all come before the first declaration; a later import fails as an unexpected
    // token.
    while (at("import")) {
      int s = i++;
      String uri = string();
      imports.add(new Import(span(s), uri));
    }
    List<ClassDecl> classes = new ArrayList<>();
    List<TypeAlias> aliases = new ArrayList<>();
    List<Method> methods = new ArrayList<>();
    List<Property> properties = new ArrayList<>();
    while (!at("EOF")) {
      int s = i;
      // Modifiers are read before the declaration kind is known and are kept on whatever follows.
      Set<String> mods = modifiers();
      if (accept("class")) {
        String n = ident();
        List<String> tps = typeParams();
        Type sup = accept("extends") ? type() : null;
        List<Property> props = new ArrayList<>();
        List<Method> meths = new ArrayList<>();
        // The body is optional, so class Foo alone declares an empty class.
        if (accept("{")) {
          while (!accept("}")) {
            int m = i;
            Set<String> ms = modifiers();
            if (at("function")) meths.add(method(m, ms));
            else if (at("ID")) props.add(property(m, ms, false));
            else throw error("a property, method or '}'");
          }
        }
        classes.add(new ClassDecl(span(s), mods, n, tps, sup, props, meths));
      } else if (accept("typealias")) {
        String n = ident();
        List<String> tps = typeParams();
        expect("=");
        Type t = type();
        aliases.add(new TypeAlias(span(s), mods, n, tps, t));
      } else if (at("function")) {
        methods.add(method(s, mods));
      } else if (at("ID")) {
        properties.add(property(s, mods, false));
      } else {
        throw error("a class, typealias, function or property");
      }
    }
    return new Module(source.createSection(0, source.getLength()), name, amends, extend, imports, classes,
        aliases, methods, properties);
  }

  private Set<String> modifiers() {
    Set<String> mods = new LinkedHashSet<>();
    while (MODIFIERS.contains(peek().kind())) mods.add(toks.get(i++).kind());
    return mods;
  }

  private List<String> typeParams() {
    return at("<") ? list("<", ">", this::ident) : List.of();
  }

  private Method method(int s, Set<String> mods) {
    expect("function");
    String n = ident();
    List<String> tps = typeParams();
    List<Param> params = list("(", ")", this::param);
    Type result = accept(":") ? type() : null;
    Expr body = accept("=") ? expr() : null;
    return new Method(span(s), mods, n, tps, params, result, body);
  }

  private Property property(int s, Set<String> mods, boolean valueRequired) {
    String n = ident();
    Type t = accept(":") ? type() : null;
    List<Body> bodies = new ArrayList<>();
    // valueRequired is false only for module and class properties; body members pass true.
    Expr v = value(bodies, valueRequired);
    return new Property(span(s), mods, n, t, v, bodies);
  }

  /** Parses {@code = expr} and returns the expression, or parses bodies into {@code bodies}. */
  private @Nullable Expr value(List<Body> bodies, boolean required) {
    // An '=' value excludes bodies; otherwise several bodies may follow in sequence, as in name {
    // ... } { ... }, and having none is an error only when required.
    if (accept("=")) return expr();
    while (at("{")) bodies.add(body());
    if (required && bodies.isEmpty()) throw error("'=' or '{'");
    return null;
  }

  private Param param() {
    int s = i;
    String n = ident();
    Type t = accept(":") ? type() : null;
    return new Param(span(s), n, t);
  }

  private Body body() {
    int s = i;
    expect("{");
    List<Member> members = new ArrayList<>();
    while (!accept("}")) members.add(member());
    return new Body(span(s), members);
  }

  private Member member() {
    int s = i;
    if (accept("[")) {
      Expr key = expr();
      expect("]");
      List<Body> bodies = new ArrayList<>();
      Expr v = value(bodies, true);
      return new Entry(span(s), key, v, bodies);
    }
    if (accept("for")) {
      expect("(");
      // With one parameter it is the value; with two, the first becomes the key and the second the
      // value.
      Param key = null, value = param();
      if (accept(",")) {
        key = value;
        value = param();
      }
      expect("in");
      Expr iterable = expr();
      expect(")");
      Body b = body();
      return new For(span(s), key, value, iterable, b);
    }
    if (accept("when")) {
      expect("(");
      Expr c = expr();
      expect(")");
      Body then = body();
      Body otherwise = accept("else") ? body() : null;
      return new When(span(s), c, then, otherwise);
    }
    if (at("...") || at("...?")) {
      boolean nullable = toks.get(i++).kind().equals("...?");
      Expr e = expr();
      return new Spread(span(s), e, nullable);
    }
    // Inside a body, local is the only modifier accepted, and such a property needs a value or a
    // body.
    if (accept("local")) return property(s, Set.of("local"), true);
    // One token of lookahead tells a property (name followed by '=', ':' or '{') from an
    // expression element; the next token exists because at ID means i is not at EOF.
    if (at("ID") && Set.of("=", ":", "{").contains(toks.get(i + 1).kind())) return property(s, Set.of(), true);
    Expr e = expr();
    return new Element(span(s), e);
  }

  private Expr expr() {
    return binary(0);
  }

  private Expr binary(int level) {
    if (level == LEVELS.size()) return unary();
    int s = i;
    // The left operand is parsed one level tighter, then operators of this level are folded in
    // left to right.
    Expr left = binary(level + 1);
    // A '-' starting a new line ends the expression, so it begins the next member rather than
    // subtracting.
    while (LEVELS.get(level).contains(peek().kind()) && !(at("-") && peek().nl())) {
      String op = toks.get(i++).kind();
      // For ?? the right side reparses at the same level, making it right-associative: a ?? b ?? c
      // groups as a ?? (b ?? c), while a - b - c groups as (a - b) - c.
      Expr right = binary(op.equals("??") ? level : level + 1);
      left = new Binary(span(s), op, left, right);
    }
    return left;
  }

  private Expr unary() {
    int s = i;
    if (!at("-") && !at("!")) return postfix();
    String op = toks.get(i++).kind();
    // Recursing allows stacked prefixes such as !!x; prefixes bind tighter than any binary
    // operator but looser than member access, so -x.y negates x.y.
    Expr operand = unary();
    return new Unary(span(s), op, operand);
  }

  private Expr postfix() {
    int s = i;
    Expr e = primary();
    while (true) {
      if (accept(".")) {
        String n = ident();
        // A '(' on the same line makes it a method call; otherwise it is a property read.
        if (callStarts()) {
          List<Expr> args = list("(", ")", this::expr);
          e = new Call(span(s), e, n, args);
        } else {
          e = new Read(span(s), e, n);
        }
      } else if (at("{") && !peek().nl()) {
        Body b = body();
        e = new Amend(span(s), e, b);
      } else {
        return e;
      }
    }
  }

  private Expr primary() {
    int s = i;
    // Lambda detection must run before the '(' is taken as a parenthesized expression.
    if (at("(") && lambdaAhead()) {
      List<Param> params = list("(", ")", this::param);
      expect("->");
      Expr body = expr();
      return new Lambda(span(s), params, body);
    }
    Token t = toks.get(i++);
    switch (t.kind()) {
      case "NUM", "STR":
        return new Literal(span(s), t.value());
      case "true", "false":
        return new Literal(span(s), Boolean.valueOf(t.kind()));
      case "null":
        return new Literal(span(s), null);
      case "this":
        return new This(span(s));
      case "module":
        return new ModuleRef(span(s));
      // Parentheses leave no node of their own; the inner expression keeps its narrower section.
      case "(": {
        Expr e = expr();
        expect(")");
        return e;
      }
      case "super": {
        expect(".");
        String n = ident();
        List<Expr> args = list("(", ")", this::expr);
        return new SuperCall(span(s), n, args);
      }
      case "if": {
        expect("(");
        Expr c = expr();
        expect(")");
        Expr then = expr();
        expect("else");
        Expr otherwise = expr();
        return new If(span(s), c, then, otherwise);
      }
      case "new": {
        Type type = at("{") ? null : type();
        Body b = body();
        return new New(span(s), type, b);
      }
      case "ID": {
        // A same-line '(' turns a name into a receiverless call.
        if (!callStarts()) return new Name(span(s), (String) t.value());
        List<Expr> args = list("(", ")", this::expr);
        return new Call(span(s), null, (String) t.value(), args);
      }
      default:
        // Rewinding i makes the error point at the token that could not start an expression.
        i = s;
        throw error("an expression");
    }
  }

  /** Whether the {@code (} at the current token closes with a {@code )} followed by {@code ->}. */
  private boolean lambdaAhead() {
    // Counts nesting from the current '(' to its matching ')': (x, y) -> x gives true, (x) * 2
    // gives false, and an unmatched '(' runs to EOF and gives false.
    for (int j = i, depth = 0; !toks.get(j).kind().equals("EOF"); j++) {
      String k = toks.get(j).kind();
      if (k.equals("(")) depth++;
      else if (k.equals(")") && --depth == 0) return toks.get(j + 1).kind().equals("->");
    }
    return false;
  }

  private Type type() {
    int s = i;
    Type t = nullableType();
    // A lone member is returned as is, which is why a UnionType always holds two or more.
    if (!at("|")) return t;
    List<Type> members = new ArrayList<>(List.of(t));
    while (accept("|")) members.add(nullableType());
    return new UnionType(span(s), members);
  }

  private Type nullableType() {
    int s = i;
    Type t = typeAtom();
    while (true) {
      // Suffixes apply left to right, so T?(c) constrains the nullable type while T(c)? makes the
      // constrained type nullable.
      if (accept("?")) {
        t = new NullableType(span(s), t);
      } else if (callStarts()) {
        List<Expr> constraints = list("(", ")", this::expr);
        t = new ConstrainedType(span(s), t, constraints);
      } else {
        return t;
      }
    }
  }

  private Type typeAtom() {
    int s = i;
    if (at("(")) {
      List<Type> params = list("(", ")", this::type);
      // (T) is plain grouping; () -> R and (A) -> R become function types.
      if (params.size() == 1 && !at("->")) return params.get(0);
      expect("->");
      Type result = type();
      return new FunctionType(span(s), params, result);
    }
    Token t = toks.get(i++);
    switch (t.kind()) {
      case "STR":
        return new StringLiteralType(span(s), (String) t.value());
      case "module":
        return new TypeName(span(s), "module", List.of());
      case "ID": {
        // Type arguments are read only when the next token is '<'.
        List<Type> args = at("<") ? list("<", ">", this::type) : List.of();
        return new TypeName(span(s), (String) t.value(), args);
      }
      default:
        i = s;
        throw error("a type");
    }
  }

  /** Parses {@code open item (, item)* close}, or {@code open close}. */
  private <T> List<T> list(String open, String close, Supplier<T> item) {
    // A trailing comma is rejected, since each ',' must be followed by another item.
    expect(open);
    List<T> out = new ArrayList<>();
    if (accept(close)) return out;
    do out.add(item.get());
    while (accept(","));
    expect(close);
    return out;
  }

  private boolean callStarts() {
    return at("(") && !peek().nl();
  }

  private Token peek() {
    return toks.get(i);
  }

  private boolean at(String kind) {
    return peek().kind().equals(kind);
  }

  private boolean accept(String kind) {
    if (!at(kind)) return false;
    i++;
    return true;
  }

  private Token expect(String kind) {
    if (!at(kind)) {
      throw error(kind.equals("ID") ? "an identifier" : kind.equals("STR") ? "a string" : "'" + kind + "'");
    }
    return toks.get(i++);
  }

  private String ident() {
    return (String) expect("ID").value();
  }

  private String string() {
    return (String) expect("STR").value();
  }

  /** The section from token {@code start} to the last token consumed. */
  private SourceSection span(int start) {
    // At least one token must have been consumed since start, because the end comes from the token
    // before i.
    int from = toks.get(start).start();
    return source.createSection(from, toks.get(i - 1).end() - from);
  }

  private VmException error(String expected) {
    Token t = peek();
    // With '}' where an expression belongs, the message reads: Unexpected token '}'; expected an
    // expression.
    String found = t.kind().equals("EOF") ? "end of input" : "token '" + t.text() + "'";
    return new VmException("Unexpected " + found + "; expected " + expected,
        source.createSection(t.start(), t.end() - t.start()));
  }
}
