/*
 * Records and sealed interfaces that the parser fills in, where expressions, type annotations and
 * object-body members nest inside each other. A Module record gathers a file's imports, classes,
 * aliases, methods and properties. Every record carries the source section it was parsed from.
 */
package org.zallano.core.parser;

import com.oracle.truffle.api.source.SourceSection;
import java.util.List;
import java.util.Set;
import org.zallano.core.util.Nullable;

/** The syntax tree that {@link Parser} builds from a module's text, before it becomes nodes. */
public final class Ast {
  private Ast() {}

  /** An expression. */
  public sealed interface Expr
      permits Literal, Name, This, ModuleRef, Binary, Unary, If, Lambda, Read, Call, SuperCall, Amend, New {
    SourceSection pos();
  }

  /** {@code value} is a Long, Double, Boolean, String, or null for {@code null}. */
  public record Literal(SourceSection pos, @Nullable Object value) implements Expr {}

  /**
   * An identifier with no same-line '(' after it; a following call makes it a Call with a null
   * receiver instead.
   */
  public record Name(SourceSection pos, String name) implements Expr {}

  public record This(SourceSection pos) implements Expr {}

  /**
   * The keyword module used as an expression.
   */
  public record ModuleRef(SourceSection pos) implements Expr {}

  /** {@code op} is one of |> ?? || && == != < <= > >= + - * / %. */
  public record Binary(SourceSection pos, String op, Expr left, Expr right) implements Expr {}

  /** {@code op} is "-" or "!". */
  public record Unary(SourceSection pos, String op, Expr operand) implements Expr {}

  /**
   * Both branches are required, because the parser always expects else.
   */
  public record If(SourceSection pos, Expr condition, Expr then, Expr otherwise) implements Expr {}

  /**
   * Parsed only when a '(' is matched by a ')' directly followed by '->'; parameter types are
   * optional.
   */
  public record Lambda(SourceSection pos, List<Param> params, Expr body) implements Expr {}

  /** {@code receiver.name}. */
  public record Read(SourceSection pos, Expr receiver, String name) implements Expr {}

  /** {@code receiver.name(args)}, or {@code name(args)} when the receiver is null. */
  public record Call(SourceSection pos, @Nullable Expr receiver, String name, List<Expr> args) implements Expr {}

  /**
   * super.name(args); the argument list is always present, possibly empty.
   */
  public record SuperCall(SourceSection pos, String name, List<Expr> args) implements Expr {}

  /** {@code parent { ... }}. */
  public record Amend(SourceSection pos, Expr parent, Body body) implements Expr {}

  /** {@code new T { ... }}, or {@code new { ... }} when the type is null. */
  public record New(SourceSection pos, @Nullable Type type, Body body) implements Expr {}

  /** A type annotation. */
  public sealed interface Type
      permits TypeName, NullableType, UnionType, StringLiteralType, FunctionType, ConstrainedType {
    SourceSection pos();
  }

  /** A class, alias or type parameter name with its type arguments; also unknown, nothing and module. */
  public record TypeName(SourceSection pos, String name, List<Type> args) implements Type {}

  /**
   * T?; repeated marks nest, so T?? wraps twice.
   */
  public record NullableType(SourceSection pos, Type member) implements Type {}

  /**
   * Built only for two or more members; each member binds its own '?' and constraints first.
   */
  public record UnionType(SourceSection pos, List<Type> members) implements Type {}

  public record StringLiteralType(SourceSection pos, String value) implements Type {}

  /**
   * (A, B) -> R; a single parenthesized type without an arrow is just that type, not a function
   * type.
   */
  public record FunctionType(SourceSection pos, List<Type> params, Type result) implements Type {}

  /**
   * T(expr, ...), with the '(' on the same line as the base type.
   */
  public record ConstrainedType(SourceSection pos, Type base, List<Expr> constraints) implements Type {}

  /** An object body {@code { ... }}. */
  public record Body(SourceSection pos, List<Member> members) {}

  /** A member of an object body. */
  public sealed interface Member permits Property, Element, Entry, For, When, Spread {
    SourceSection pos();
  }

  /**
   * A property of an object body, module or class: {@code name: type = value} or
   * {@code name { ... } { ... }}; type, value and bodies may each be absent.
   */
  public record Property(SourceSection pos, Set<String> modifiers, String name, @Nullable Type type,
      @Nullable Expr value, List<Body> bodies) implements Member {}

  /**
   * A bare expression in a body, chosen when the member is not an entry, for, when, spread or
   * property.
   */
  public record Element(SourceSection pos, Expr value) implements Member {}

  /**
   * [key] = value, or [key] followed by bodies with a null value; the parser requires one of the
   * two.
   */
  public record Entry(SourceSection pos, Expr key, @Nullable Expr value, List<Body> bodies) implements Member {}

  /** {@code for (key, value in iterable) { ... }}; the key is null when absent. */
  public record For(SourceSection pos, @Nullable Param key, Param value, Expr iterable, Body body) implements Member {}

  public record When(SourceSection pos, Expr condition, Body then, @Nullable Body otherwise) implements Member {}

  /**
   * ... iterable, or ...? iterable when nullable is true.
   */
  public record Spread(SourceSection pos, Expr iterable, boolean nullable) implements Member {}

  /**
   * A lambda, method or for parameter; the type is null when no ':' follows the name.
   */
  public record Param(SourceSection pos, String name, @Nullable Type type) {}

  public record Import(SourceSection pos, String uri) {}

  /**
   * The superclass follows extends; class properties may lack both a value and bodies.
   */
  public record ClassDecl(SourceSection pos, Set<String> modifiers, String name, List<String> typeParams,
      @Nullable Type superclass, List<Property> properties, List<Method> methods) {}

  public record TypeAlias(SourceSection pos, Set<String> modifiers, String name, List<String> typeParams,
      Type type) {}

  /**
   * The body is null when no '=' follows the signature.
   */
  public record Method(SourceSection pos, Set<String> modifiers, String name, List<String> typeParams,
      List<Param> params, @Nullable Type returnType, @Nullable Expr body) {}

  /** A module file; amendsUri and extendsUri are null when absent. */
  public record Module(SourceSection pos, @Nullable String name, @Nullable String amendsUri,
      @Nullable String extendsUri, List<Import> imports, List<ClassDecl> classes, List<TypeAlias> aliases,
      List<Method> methods, List<Property> properties) {}
}
