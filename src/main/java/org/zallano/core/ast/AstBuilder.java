/*
 * Walks a parsed module and builds its runtime VmClass, its prototype and module object, and a
 * root node for every member, method and lambda body. Imports, classes and type aliases become
 * hidden members whose values are made lazily on first read, while methods and properties are
 * compiled right away. The builder keeps mutable state across its recursive calls: the chain of
 * local scopes, the class being built for super calls, and the enclosing property for an untyped
 * `new`. Each step that changes this state saves and restores it around the nested build. Names
 * that are not locals are left for ResolveNameNode to look up at run time.
 */
package org.zallano.core.ast;

import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.FrameSlotKind;
import com.oracle.truffle.api.source.SourceSection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.zallano.core.ast.expression.ConstantNode;
import org.zallano.core.ast.expression.IfNode;
import org.zallano.core.ast.expression.LazyValueNode;
import org.zallano.core.ast.expression.ReadLocalNode;
import org.zallano.core.ast.expression.ThisNode;
import org.zallano.core.ast.expression.binary.BinaryNode;
import org.zallano.core.ast.expression.binary.NullCoalescingNodeGen;
import org.zallano.core.ast.expression.binary.PipeNodeGen;
import org.zallano.core.ast.expression.generator.GeneratorElementNodeGen;
import org.zallano.core.ast.expression.generator.GeneratorEntryNodeGen;
import org.zallano.core.ast.expression.generator.GeneratorForNodeGen;
import org.zallano.core.ast.expression.generator.GeneratorMemberNode;
import org.zallano.core.ast.expression.generator.GeneratorPropertyNodeGen;
import org.zallano.core.ast.expression.generator.GeneratorSpreadNodeGen;
import org.zallano.core.ast.expression.generator.GeneratorWhenNode;
import org.zallano.core.ast.expression.generator.ObjectBodyNode;
import org.zallano.core.ast.expression.generator.ReadParentMemberNode;
import org.zallano.core.ast.expression.member.InvokeMethodLexicalNode;
import org.zallano.core.ast.expression.member.InvokeMethodVirtualNodeGen;
import org.zallano.core.ast.expression.member.ReadPropertyNode;
import org.zallano.core.ast.expression.member.ResolveNameNode;
import org.zallano.core.ast.internal.GetClassNode;
import org.zallano.core.ast.expression.member.InferParentWithinPropertyNodeGen;
import org.zallano.core.ast.expression.member.InvokeSuperMethodNodeGen;
import org.zallano.core.ast.lambda.LambdaNode;
import org.zallano.core.ast.type.TypeConstraintNode;
import org.zallano.core.ast.type.TypeConstraintNodeGen;
import org.zallano.core.ast.type.TypeNode;
import org.zallano.core.ast.type.TypeNodeFactory;
import org.zallano.core.ast.type.UnresolvedTypeNode;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.ast.member.ClassProperty;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.parser.Ast;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.ModuleLoader;
import org.zallano.core.runtime.ModuleScope;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject.Member;
import org.zallano.core.runtime.VmTypeAlias;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMembers;
import org.zallano.core.util.Nullable;

/** Turns the syntax tree of a module into its class, its object and the nodes of their members. */
public final class AstBuilder {
  /** The locals of one root node being built; its frame's argument 2 is the parent scope's frame. */
  private static final class Scope {
    /**
     * The scope whose frame is argument 2 of this scope's frame, or null when the body starts a
     * fresh chain and cannot read outer locals.
     */
    final @Nullable Scope parent;
    /**
     * Slots for `for` bindings are added while the body is walked, so the descriptor is built only
     * after the whole body is done.
     */
    final FrameDescriptor.Builder frame = FrameDescriptor.newBuilder();
    /**
     * Parameter name to argument index; indexes start at 3 because arguments 0 to 2 are the
     * receiver, the owner and the enclosing frame.
     */
    final Map<String, Integer> params = new HashMap<>();
    /** The frame slots of the {@code for} bindings in scope. */
    final Map<String, Integer> slots = new HashMap<>();

    Scope(@Nullable Scope parent) {
      this.parent = parent;
    }
  }

  /**
   * Its URI resolves relative imports and names the module, and its loader loads imported modules.
   */
  private final ModuleScope module;
  /**
   * The innermost scope of the body being built, or null between bodies; name lookup walks it and
   * its parents.
   */
  private @Nullable Scope scope;
  /** The class whose body is being built, for {@code super} calls. */
  private @Nullable VmClass currentClass;
  /** The property whose body is being built, and its scope, for {@code new { ... }}. */
  private @Nullable Identifier currentProperty;
  /**
   * The scope of currentProperty's own body; an untyped `new` counts scopes out to it to find the
   * frame whose owner argument to read.
   */
  private @Nullable Scope propertyScope;

  private AstBuilder(ModuleScope module) {
    this.module = module;
  }

  /** Builds the module's class and object and gives the object to {@code module}. */
  public static VmTyped buildModule(Ast.Module ast, ModuleScope module) {
    return new AstBuilder(module).module(ast);
  }

  private VmTyped module(Ast.Module ast) {
    // Only the base module itself may build a module class without the Module superclass and an
    // Any class without a superclass.
    boolean isBase = module.getUri().toString().equals("zallano:base");
    // An amending module reuses the amended module's class and becomes a child object of the
    // amended module.
    VmTyped amended = ast.amendsUri() == null ? null : load(ast.amendsUri(), ast.pos());
    VmClass cls;
    if (amended != null) {
      cls = amended.getVmClass();
    } else {
      // Order of choice: an explicit extends URI, else no superclass for the base module, else the
      // base Module class.
      VmClass superclass = ast.extendsUri() != null ? load(ast.extendsUri(), ast.pos()).getVmClass()
          : isBase ? null : BaseModule.getClass("Module");
      // A new module class is always created with the `open` modifier, so other modules can extend
      // it.
      cls = new VmClass(moduleName(ast), superclass, Set.of("open"), List.of(), module);
    }
    Map<Object, Member> members = new LinkedHashMap<>();
    for (Ast.Import i : ast.imports()) {
      // The hidden name is the last path segment, or the part after the colon when the URI has no
      // slash. For example `lib/util.zal` gives `util`, and `zallano:json` gives `json`.
      String path = i.uri().substring(i.uri().lastIndexOf(i.uri().contains("/") ? '/' : ':') + 1);
      hidden(members, path.endsWith(".zal") ? path.substring(0, path.length() - 4) : path, i.pos(),
          new LazyValueNode(i.pos(), () -> load(i.uri(), i.pos())));
    }
    for (Ast.ClassDecl c : ast.classes()) {
      // Building a class waits until its name is first read, after the module object is set at the
      // end of this method, so global can find the module's own names then.
      hidden(members, c.name(), c.pos(), new LazyValueNode(c.pos(), () -> classDecl(c)));
    }
    for (Ast.TypeAlias a : ast.aliases()) {
      // The alias's type is resolved only when the supplier is called, with the alias's own type
      // parameters standing for any value.
      hidden(members, a.name(), a.pos(), new ConstantNode(a.pos(), new VmTypeAlias(a.name(), a.typeParams(), () -> type(a.type(), Set.copyOf(a.typeParams())))));
    }
    for (Ast.Method m : ast.methods()) method(cls, m);
    // Properties are declared in the class only when not amending; an amending module only
    // supplies member values.
    properties(cls, ast.properties(), members, amended == null, Set.of());
    VmTyped object;
    if (amended != null) {
      // The amended module object is the parent, so members not set here are read from it.
      object = new VmTyped(amended, cls, members, false);
    } else {
      // The prototype holds the declared members and chains to the superclass prototype; the
      // module object is an empty child of that prototype.
      VmTyped prototype = new VmTyped(cls.getSuperclass() == null ? null : cls.getSuperclass().getPrototype(), cls, members, true);
      cls.setPrototype(prototype);
      object = new VmTyped(prototype, cls, new LinkedHashMap<>(), false);
    }
    module.setObject(object);
    return object;
  }

  private String moduleName(Ast.Module ast) {
    if (ast.name() != null) return ast.name();
    // Without a declared name the module is named after its file: `a/b/config.zal` gives `config`.
    String path = module.getUri().getSchemeSpecificPart();
    path = path.substring(path.lastIndexOf('/') + 1);
    return path.endsWith(".zal") ? path.substring(0, path.length() - 4) : path;
  }

  private VmTyped load(String uri, SourceSection at) {
    // Relative URIs are resolved against this module's URI before loading.
    return module.getLoader().load(ModuleLoader.resolve(module.getUri(), uri), at);
  }

  private void hidden(Map<Object, Member> members, String name, SourceSection pos, ExpressionNode body) {
    ObjectMember member = new ObjectMember(pos, Identifier.get(name), true);
    // Hidden members read no arguments or locals, so the root has an empty frame and no language.
    member.setCallTarget(new MemberRootNode(null, new FrameDescriptor(), body, pos).getCallTarget());
    members.put(member.getName(), new Member(member, null));
  }

  /** Declares the properties in {@code cls} (when asked) and puts their values into {@code members}. */
  private void properties(VmClass cls, List<Ast.Property> properties, Map<Object, Member> members, boolean declare,
      Set<String> typeParams) {
    for (Ast.Property p : properties) {
      Identifier name = Identifier.get(p.name());
      boolean external = p.modifiers().contains("external");
      // Local properties are never declared. An untyped property is declared only when
      // cls.getProperty finds nothing by that name, so an untyped redefinition keeps the
      // declaration getProperty returns.
      if (declare && !p.modifiers().contains("local") && (p.type() != null || cls.getProperty(name) == null)) {
        // An external property gets a getter that calls the external member `Class.name` with no
        // arguments.
        RootCallTarget getter = !external ? null
            : new MemberRootNode(null, new FrameDescriptor(), external(cls.getName() + "." + p.name(), p.pos(), 0), null).getCallTarget();
        cls.getDeclaredProperties().put(name, new ClassProperty(name, p.pos(), p.modifiers(), getter, lazyType(p.type(), typeParams)));
      }
      // A property with a value or amend bodies always gets a member, whether or not it is
      // declared.
      if (p.value() != null || !p.bodies().isEmpty()) {
        members.put(name, new Member(property(p, false), null));
      } else if (declare && !external) {
        Ast.Expr none = new Ast.Literal(p.pos(), null);
        ObjectMember member = member(p.pos(), name, false, p.type() instanceof Ast.NullableType ? none : null, List.of(), null, false);
        members.put(name, new Member(member, null));
      }
    }
  }

  private VmClass classDecl(Ast.ClassDecl c) {
    VmClass superclass = null;
    if (c.superclass() != null) {
      // The superclass is looked up by name when the class is built and must be open or abstract.
      superclass = classNamed(c.superclass());
      if (!superclass.isOpen()) {
        throw new VmException("Cannot extend class `" + superclass + "` because it is not `open` or `abstract`.", c.superclass().pos());
      }
    } else if (!c.name().equals("Any") || !module.getUri().toString().equals("zallano:base")) {
      superclass = BaseModule.getClass("Typed");
    }
    VmClass cls = new VmClass(c.name(), superclass, c.modifiers(), c.typeParams(), module);
    // Set so that super calls in property bodies bind to this class; it is cleared before the
    // prototype is made.
    currentClass = cls;
    for (Ast.Method m : c.methods()) method(cls, m);
    Map<Object, Member> members = new LinkedHashMap<>();
    properties(cls, c.properties(), members, true, Set.copyOf(c.typeParams()));
    currentClass = null;
    // Unlike a module, a class keeps its members only in its prototype, chained to the superclass
    // prototype.
    cls.setPrototype(new VmTyped(superclass == null ? null : superclass.getPrototype(), cls, members, true));
    return cls;
  }

  private VmClass classNamed(Ast.Type type) {
    // Only a plain type name can name a class; any other type form fails with `Expected a class`.
    Object value = type instanceof Ast.TypeName t ? global(t.name(), t.pos()) : null;
    if (value instanceof VmClass c) return c;
    throw new VmException("Expected a class.", type.pos());
  }

  /** A name of the module or the base module, read when the module is built. */
  private Object global(String name, SourceSection pos) {
    Identifier id = Identifier.get(name);
    // A name on the module object takes precedence over the base module; before the module object
    // is set, only base names are found.
    VmTyped m = module.getObject() != null && module.getObject().hasMember(id) ? module.getObject() : BaseModule.getModule();
    if (!m.hasMember(id)) throw new VmException("Cannot find name `" + name + "`.", pos);
    return m.readMember(id);
  }

  private void method(VmClass cls, Ast.Method m) {
    boolean external = m.modifiers().contains("external");
    // A method with neither a body nor `external` gets no entry, so the class declares nothing for
    // it.
    if (m.body() == null && !external) return;
    // Method bodies start a fresh scope with no parent, so they cannot read locals of any
    // enclosing body.
    scope = new Scope(null);
    // Saved because methods are also built while classDecl has currentClass set.
    VmClass outerClass = currentClass;
    currentClass = cls;
    for (int i = 0; i < m.params().size(); i++) scope.params.put(m.params().get(i).name(), i + 3);
    // External methods read their receiver and arguments straight from the frame instead of a
    // parsed body.
    ExpressionNode body = external ? external(cls.getName() + "." + m.name(), m.pos(), m.params().size()) : expr(m.body());
    MemberRootNode root = new MemberRootNode(null, scope.frame.build(), body, external ? null : m.pos());
    // Cleared before the method is registered, so the next body starts with no scope.
    scope = null;
    currentClass = outerClass;
    Identifier name = Identifier.get(m.name());
    // Arity -1 marks a variadic external method listed in ExternalMembers.VARIADIC; every other
    // method has a fixed count.
    int arity = external && ExternalMembers.VARIADIC.contains(cls.getName() + "." + m.name()) ? -1 : m.params().size();
    // Both the method's and the class's type parameters stand for any value in parameter and
    // return types.
    Set<String> typeParams = new HashSet<>(m.typeParams());
    typeParams.addAll(cls.getTypeParameters());
    Map<String, UnresolvedTypeNode> params = new LinkedHashMap<>();
    for (Ast.Param p : m.params()) params.put(p.name(), lazyType(p.type(), typeParams));
    cls.getDeclaredMethods().put(name, new ClassMethod(name, cls, arity, root.getCallTarget(), params,
        lazyType(m.returnType(), typeParams)));
  }

  /** The node of the external member {@code name}; its receiver and arguments come from the frame. */
  private static ExpressionNode external(String name, SourceSection pos, int arity) {
    ExpressionNode[] args = new ExpressionNode[arity];
    // Argument i + 3 is parameter i, after the receiver, owner and scope arguments.
    for (int i = 0; i < arity; i++) args[i] = new ReadLocalNode(pos, 0, i + 3, true);
    ExpressionNode node = ExternalMembers.create(name, new ReadLocalNode(pos, 0, 0, true), args);
    // An external name with no implementation still builds, and fails only when evaluated.
    return node != null ? node : new LazyValueNode(pos, () -> {
      throw new VmException("External member `" + name + "` is not implemented yet.", null);
    });
  }

  /** The member for a property; {@code nested} when it is defined in an object body. */
  private ObjectMember property(Ast.Property p, boolean nested) {
    Identifier name = Identifier.get(p.name());
    return member(p.pos(), name, p.modifiers().contains("local"), p.value(), p.bodies(), null, nested);
  }

  private ObjectMember member(SourceSection pos, @Nullable Identifier name, boolean local, @Nullable Ast.Expr value,
      List<Ast.Body> bodies, @Nullable Ast.Expr key, boolean nested) {
    // Saves the builder state, because member bodies nest and each one sets its own.
    Scope outer = scope;
    Identifier outerProperty = currentProperty;
    Scope outerPropertyScope = propertyScope;
    // A nested member's scope chains to the enclosing scope so its body can read enclosing `for`
    // bindings and parameters; a top-level property starts fresh.
    scope = new Scope(nested ? outer : null);
    currentProperty = name;
    propertyScope = scope;
    ExpressionNode body;
    if (value != null) {
      body = expr(value);
    } else if (bodies.isEmpty()) {
      body = new LazyValueNode(pos, () -> {
        throw new VmException("Property `" + name + "` has no value.", pos);
      });
    } else {
      // With bodies and no value, the member starts from the parent's member of the same name, or
      // of the key for an entry. It then applies each body in order, each one amending the result
      // of the previous.
      body = new ReadParentMemberNode(pos, key == null ? new ConstantNode(pos, name) : expr(key));
      for (Ast.Body b : bodies) body = new ObjectBodyNode(b.pos(), body, body(b));
    }
    // The frame is built after the body, so it includes every `for` slot added while walking it.
    ObjectMember member = ObjectMember.create(pos, name, local, scope.frame.build(), body);
    scope = outer;
    currentProperty = outerProperty;
    propertyScope = outerPropertyScope;
    return member;
  }

  private GeneratorMemberNode[] body(Ast.Body body) {
    List<GeneratorMemberNode> nodes = new ArrayList<>();
    for (Ast.Member m : body.members()) {
      if (m instanceof Ast.Property p) {
        nodes.add(GeneratorPropertyNodeGen.create(property(p, true)));
      } else if (m instanceof Ast.Element e) {
        // Elements have no name, so an untyped `new` inside them has no property to infer a parent
        // from.
        nodes.add(GeneratorElementNodeGen.create(member(e.pos(), null, false, e.value(), List.of(), null, true)));
      } else if (m instanceof Ast.Entry e) {
        // The key is built twice: once for the generator to compute the entry's key, and once for
        // the member to find the parent value it amends.
        nodes.add(GeneratorEntryNodeGen.create(expr(e.key()), member(e.pos(), null, false, e.value(), e.bodies(), e.key(), true)));
      } else if (m instanceof Ast.For f) {
        ExpressionNode iterable = expr(f.iterable());
        // `for` bindings are visible only inside the loop body, so the slots map is restored
        // afterwards; the frame slots themselves stay allocated.
        Map<String, Integer> outerSlots = new HashMap<>(scope.slots);
        // -1 marks that there is no key binding.
        int keySlot = f.key() == null ? -1 : slot(f.key().name());
        int valueSlot = slot(f.value().name());
        GeneratorMemberNode[] children = body(f.body());
        scope.slots.clear();
        scope.slots.putAll(outerSlots);
        nodes.add(GeneratorForNodeGen.create(f.pos(), keySlot, valueSlot, iterable, lazyType(f.key() == null ? null : f.key().type(), Set.of()), lazyType(f.value().type(), Set.of()),
            children, f.key() != null, true));
      } else if (m instanceof Ast.When w) {
        // A missing else branch generates no members.
        GeneratorMemberNode[] otherwise = w.otherwise() == null ? new GeneratorMemberNode[0] : body(w.otherwise());
        nodes.add(new GeneratorWhenNode(expr(w.condition()), body(w.then()), otherwise));
      } else {
        // Any member that is not one of the kinds above is a spread.
        Ast.Spread s = (Ast.Spread) m;
        nodes.add(GeneratorSpreadNodeGen.create(s.pos(), expr(s.iterable()), s.nullable()));
      }
    }
    return nodes.toArray(new GeneratorMemberNode[0]);
  }

  /** A new frame slot of the current scope, bound to {@code name}. */
  private int slot(String name) {
    // Each call adds a new slot even for a repeated name, so nested loops binding the same name
    // each get their own slot while the map points at the innermost one.
    int slot = scope.frame.addSlot(FrameSlotKind.Object, name, null);
    scope.slots.put(name, slot);
    return slot;
  }

  /** A declared type, resolved when first used, or null when none is declared. */
  private @Nullable UnresolvedTypeNode lazyType(@Nullable Ast.Type t, Set<String> typeParams) {
    // The supplier captures the syntax tree, so a type naming something undefined fails only when
    // it is first used.
    return t == null ? null : new UnresolvedTypeNode(() -> type(t, typeParams));
  }

  private ExpressionNode[] exprs(List<Ast.Expr> list) {
    ExpressionNode[] nodes = new ExpressionNode[list.size()];
    for (int i = 0; i < nodes.length; i++) nodes[i] = expr(list.get(i));
    return nodes;
  }

  private ExpressionNode expr(Ast.Expr e) {
    SourceSection pos = e.pos();
    // A null literal becomes VmNull.INSTANCE, so this node never yields a Java null.
    if (e instanceof Ast.Literal l) return new ConstantNode(pos, l.value() == null ? VmNull.INSTANCE : l.value());
    if (e instanceof Ast.Name n) return name(n);
    // Plain `this` reads argument 0; `module` reads the module's object on each execution.
    if (e instanceof Ast.This) return new ThisNode(pos, null);
    if (e instanceof Ast.ModuleRef) return new ThisNode(pos, module);
    if (e instanceof Ast.Binary b) {
      if (b.op().equals("|>")) return PipeNodeGen.create(pos, expr(b.left()), expr(b.right()));
      if (b.op().equals("??")) return NullCoalescingNodeGen.create(pos, expr(b.right()), expr(b.left()));
      return new BinaryNode(pos, b.op(), expr(b.left()), expr(b.right()));
    }
    // Unary operators reuse BinaryNode with no left operand.
    if (e instanceof Ast.Unary u) return new BinaryNode(pos, u.op(), null, expr(u.operand()));
    if (e instanceof Ast.If i) return new IfNode(pos, expr(i.condition()), expr(i.then()), expr(i.otherwise()));
    if (e instanceof Ast.Lambda l) {
      Scope outer = scope;
      // The lambda's scope chains to the current one, so its body reads outer locals through
      // argument 2 of its frame.
      scope = new Scope(outer);
      for (int i = 0; i < l.params().size(); i++) scope.params.put(l.params().get(i).name(), i + 3);
      ExpressionNode body = expr(l.body());
      MemberRootNode root = new MemberRootNode(null, scope.frame.build(), body, pos);
      scope = outer;
      return new LambdaNode(pos, root.getCallTarget(), l.params().size());
    }
    if (e instanceof Ast.Read r) return new ReadPropertyNode(pos, expr(r.receiver()), Identifier.get(r.name()));
    if (e instanceof Ast.Call c) {
      // A call with no receiver is looked up lexically from the module; one with a receiver is
      // looked up on the receiver's value.
      if (c.receiver() == null) return new InvokeMethodLexicalNode(pos, Identifier.get(c.name()), module, exprs(c.args()));
      return InvokeMethodVirtualNodeGen.create(pos, Identifier.get(c.name()), exprs(c.args()),
          MemberLookupMode.EXPLICIT_RECEIVER, false, expr(c.receiver()), new GetClassNode());
    }
    if (e instanceof Ast.Amend a) return new ObjectBodyNode(pos, expr(a.parent()), body(a.body()));
    if (e instanceof Ast.New n) {
      ExpressionNode parent;
      if (n.type() instanceof Ast.TypeName t) {
        // A named type is resolved at run time like any other name.
        parent = new ResolveNameNode(t.pos(), Identifier.get(t.name()), module);
      } else if (n.type() == null && currentProperty != null) {
        // depth counts the scopes between the current one and the property's own, such as lambdas
        // inside the property. Argument 1 of that frame is the owner read for parent inference;
        // for example, `new` inside one lambda in the property gives depth 1.
        int depth = 0;
        for (Scope s = scope; s != propertyScope; s = s.parent) depth++;
        parent = InferParentWithinPropertyNodeGen.create(pos, currentProperty, new ReadLocalNode(pos, depth, 1, true));
      } else {
        // Outside any named property, such as inside an element, an untyped `new` makes a Dynamic
        // object.
        parent = new ConstantNode(pos, BaseModule.getDynamicClass());
      }
      return new ObjectBodyNode(pos, parent, body(n.body()));
    }
    Ast.SuperCall c = (Ast.SuperCall) e;
    // The call is bound to currentClass, the class whose method or body is being built.
    return InvokeSuperMethodNodeGen.create(pos, Identifier.get(c.name()), false, exprs(c.args()), false).in(currentClass);
  }

  /** The type node of a declared type; names of {@code typeParams} stand for any value. */
  private TypeNode type(Ast.Type t, Set<String> typeParams) {
    SourceSection pos = t.pos();
    if (t instanceof Ast.NullableType n) return new TypeNode.NullableTypeNode(pos, type(n.member(), typeParams));
    if (t instanceof Ast.StringLiteralType l) return new TypeNode.StringLiteralTypeNode(pos, l.value());
    if (t instanceof Ast.UnionType u) return new TypeNode.UnionTypeNode(pos, types(u.members(), typeParams));
    if (t instanceof Ast.FunctionType f) {
      return TypeNodeFactory.FunctionTypeNodeGen.create(pos, types(f.params(), typeParams), type(f.result(), typeParams));
    }
    if (t instanceof Ast.ConstrainedType c) {
      TypeConstraintNode[] constraints = new TypeConstraintNode[c.constraints().size()];
      Scope outer = scope;
      // Constraint expressions get their own frame with no parent, separate from the body that
      // declares the type.
      scope = new Scope(null);
      for (int i = 0; i < constraints.length; i++) {
        Ast.Expr constraint = c.constraints().get(i);
        constraints[i] = TypeConstraintNodeGen.create(constraint.pos(), expr(constraint));
      }
      FrameDescriptor frame = scope.frame.build();
      scope = outer;
      return new TypeNode.ConstrainedTypeNode(pos, type(c.base(), typeParams), constraints, frame);
    }
    Ast.TypeName n = (Ast.TypeName) t;
    // Type parameters are checked first, so a type parameter shadows a class of the same name.
    if (typeParams.contains(n.name())) return new TypeNode.UnknownTypeNode(pos, n.name());
    if (n.name().equals("unknown")) return new TypeNode.UnknownTypeNode(pos, null);
    if (n.name().equals("nothing")) return new TypeNode.NothingTypeNode(pos);
    // `module` checks against the class of this module's object, so the module object must already
    // be set when this type is resolved.
    if (n.name().equals("module")) {
      TypeNode check = TypeNodeFactory.NonFinalClassTypeNodeGen.create(pos, module.getObject().getVmClass());
      return new TypeNode.DeclaredTypeNode(pos, check, null, new TypeNode[0]);
    }
    // Other names are read from the module or the base module; a type alias keeps its arguments
    // next to its own type node.
    Object value = global(n.name(), pos);
    if (value instanceof VmTypeAlias alias) return new TypeNode.DeclaredTypeNode(pos, alias.newTypeNode(), alias, types(n.args(), typeParams));
    if (!(value instanceof VmClass cls)) throw new VmException("`" + n.name() + "` is not a type.", pos);
    // Set, Function, FunctionN, Listing and Mapping with matching argument counts get dedicated
    // nodes; any other class with arguments checks the class and keeps the arguments.
    if (n.args().size() == 1 && n.name().equals("Set")) return TypeNodeFactory.SetTypeNodeGen.create(pos, type(n.args().get(0), typeParams));
    if (n.args().size() == 1 && n.name().equals("Function")) {
      return TypeNodeFactory.FunctionClassTypeNodeGen.create(pos, type(n.args().get(0), typeParams));
    }
    // Function0 to Function5 with arguments check each argument type.
    if (!n.args().isEmpty() && n.name().matches("Function[0-5]")) {
      return TypeNodeFactory.FunctionNClassTypeNodeGen.create(pos, types(n.args(), typeParams));
    }
    // Listing takes one element type; Mapping takes a key type and then a value type, so the last
    // argument is always the value.
    if (cls == BaseModule.getListingClass() && n.args().size() == 1 || cls == BaseModule.getMappingClass() && n.args().size() == 2) {
      TypeNode key = n.args().size() == 2 ? type(n.args().get(0), typeParams) : null;
      return new TypeNode.ListingOrMappingTypeNode(pos, cls, key, type(n.args().get(n.args().size() - 1), typeParams));
    }
    TypeNode check = TypeNodeFactory.NonFinalClassTypeNodeGen.create(pos, cls);
    return n.args().isEmpty() ? check : new TypeNode.DeclaredTypeNode(pos, check, cls, types(n.args(), typeParams));
  }

  private TypeNode[] types(List<Ast.Type> list, Set<String> typeParams) {
    TypeNode[] nodes = new TypeNode[list.size()];
    for (int i = 0; i < nodes.length; i++) nodes[i] = type(list.get(i), typeParams);
    return nodes;
  }

  private ExpressionNode name(Ast.Name n) {
    int depth = 0;
    // Searches scopes innermost first, and within a scope a `for` binding shadows a parameter of
    // the same name. depth tells ReadLocalNode how many enclosing frames to step out.
    for (Scope s = scope; s != null; s = s.parent, depth++) {
      Integer slot = s.slots.get(n.name());
      if (slot != null) return new ReadLocalNode(n.pos(), depth, slot, false);
      Integer index = s.params.get(n.name());
      if (index != null) return new ReadLocalNode(n.pos(), depth, index, true);
    }
    // Not a local, so ResolveNameNode resolves it by name at run time.
    return new ResolveNameNode(n.pos(), Identifier.get(n.name()), module);
  }
}
