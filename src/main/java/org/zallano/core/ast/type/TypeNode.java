/*
 * Implements type checks as nodes. Each execute takes a value and returns it, or a wrapped form of
 * it, when it fits; when it does not, it throws the VmException that mismatch builds. The mirror
 * method turns each form into its reflect view through TypeMirrors. The getVmClass method reports
 * the class to instantiate and passes through wrappers such as nullable, constrained and declared
 * types. The checkTarget method wraps any type in a root call target that checks argument 0, which
 * is how properties, listings and mappings run checks through call nodes.
 */
package org.zallano.core.ast.type;

import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.RootNode;
import com.oracle.truffle.api.source.SourceSection;
import java.util.LinkedHashMap;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmValue;
import org.zallano.core.stdlib.base.PcfRenderer;
import org.zallano.core.util.Nullable;

/** A type: checks a value against it and gives the value back, or raises an error naming both. */
public abstract class TypeNode extends Node {
  /**
   * Its characters are the type as written, which is the text quoted in mismatch messages.
   */
  protected final SourceSection sourceSection;

  protected TypeNode(SourceSection sourceSection) {
    this.sourceSection = sourceSection;
  }

  /**
   * Returns the value to use from this point on; ListingOrMappingTypeNode returns a new wrapper
   * rather than its input.
   */
  public abstract Object execute(VirtualFrame frame, Object value);

  /** The reflect mirror of this type. */
  public abstract Object mirror(TypeMirrors mirrors);

  public Object executeEagerly(VirtualFrame frame, Object value) {
    // Here this is the same as execute.
    return execute(frame, value);
  }

  /** The class that {@code new { ... }} instantiates for a property of this type, or null. */
  public @Nullable VmClass getVmClass() {
    return null;
  }

  protected Object fallback(Object value) {
    // Always throws the mismatch error.
    throw mismatch(value);
  }

  protected VmException mismatch(Object value) {
    // No source section is attached here; callers that catch the error, such as ElementOrEntryNode
    // or TypeCheckedPropertyNode, supply the location.
    return new VmException(() -> "Expected a value of type `" + sourceSection.getCharacters() + "`, but got "
        + describe(value) + ".", null);
  }

  /** The call target that checks its argument 0 against {@code type} and gives the value back. */
  public static RootCallTarget checkTarget(TypeNode type) {
    // The root has no language, and every call builds a new root and a new target.
    return new RootNode(null) {
      @Child private TypeNode check = type;

      @Override
      public Object execute(VirtualFrame frame) {
        // Slot 0 holds the value; the other slots are ignored here.
        return check.execute(frame, frame.getArguments()[0]);
      }
    }.getCallTarget();
  }

  /** A value for messages: its pcf text, or its class when it has none. */
  public static String describe(Object value) {
    try {
      // When rendering throws a VmException, the value's class is named instead, as in: a value of
      // type `Listing`.
      return "`" + PcfRenderer.renderValue(value) + "`";
    } catch (VmException e) {
      return "a value of type `" + BaseModule.classOf(value) + "`";
    }
  }

  /** A class: the value's class is the class or a subclass. */
  public abstract static class NonFinalClassTypeNode extends TypeNode {
    protected final VmClass clazz;

    protected NonFinalClassTypeNode(SourceSection sourceSection, VmClass clazz) {
      super(sourceSection);
      this.clazz = clazz;
    }

    @Override
    public VmClass getVmClass() {
      return clazz;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.declared(clazz, new TypeNode[0]);
    }

    Object eval(VmValue value, VmClass cachedClass, boolean isSuperclass) {
      // The outcome is decided by the precomputed isSuperclass flag alone.
      if (!isSuperclass) throw mismatch(value);
      return value;
    }

    Object eval(VmValue value) {
      // Example: with clazz Base and a value whose class is a subclass Derived, isSuperclassOf
      // gives true and the value comes back unchanged.
      return eval(value, value.getVmClass(), clazz.isSuperclassOf(value.getVmClass()));
    }

    Object eval(Object value) {
      // Values that are not VmValue are classified through BaseModule.classOf.
      if (!clazz.isSuperclassOf(BaseModule.classOf(value))) throw mismatch(value);
      return value;
    }
  }

  /** {@code Set<E>}: a Set whose elements have type E. */
  public abstract static class SetTypeNode extends TypeNode {
    @Child private TypeNode elementTypeNode;

    protected SetTypeNode(SourceSection sourceSection, TypeNode elementTypeNode) {
      super(sourceSection);
      this.elementTypeNode = elementTypeNode;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      // The Set class is looked up by name in the base module on every call.
      return mirrors.declared(BaseModule.getClass("Set"), new TypeNode[] {elementTypeNode});
    }

    Object eval(VirtualFrame frame, VmSet set) {
      // Every element is checked at once, and the first failing element's error propagates; on
      // success the same Set is returned.
      for (Object element : set) elementTypeNode.execute(frame, element);
      return set;
    }
  }

  /**
   * {@code Listing<E>} or {@code Mapping<K, V>}: the keys are checked at once; the object is given
   * back as a child that checks each element or value when it is read.
   */
  public static final class ListingOrMappingTypeNode extends TypeNode {
    private final VmClass clazz;
    @Child private @Nullable TypeNode keyTypeNode;
    private final TypeNode valueTypeNode;
    /**
     * The check target for values, built once in the constructor and attached to every object this
     * check returns.
     */
    private final RootCallTarget valueType;

    public ListingOrMappingTypeNode(SourceSection sourceSection, VmClass clazz, @Nullable TypeNode keyTypeNode,
        TypeNode valueTypeNode) {
      super(sourceSection);
      this.clazz = clazz;
      this.keyTypeNode = keyTypeNode;
      this.valueTypeNode = valueTypeNode;
      this.valueType = checkTarget(valueTypeNode);
    }

    @Override
    public VmClass getVmClass() {
      return clazz;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.declared(clazz, keyTypeNode == null ? new TypeNode[] {valueTypeNode}
          : new TypeNode[] {keyTypeNode, valueTypeNode});
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      VmObject typed;
      // A Listing matches only when there is no key type, and a Mapping only when there is one;
      // any other pairing, or any other value, is a mismatch.
      if (value instanceof VmListing l && keyTypeNode == null) {
        // The result is a new object built over l, so setValueType below gives the value type to
        // it and not to l.
        typed = new VmListing(l, new LinkedHashMap<>());
      } else if (value instanceof VmMapping m && keyTypeNode != null) {
        for (Object key : m.keys()) {
          // Identifier keys are skipped. Example: a Mapping<String, Int> whose keys are "a" and 1
          // fails on 1.
          if (!(key instanceof Identifier)) keyTypeNode.execute(frame, key);
        }
        typed = new VmMapping(m, new LinkedHashMap<>());
      } else {
        throw mismatch(value);
      }
      // Values are checked later, when ElementOrEntryNode reads each one through this target.
      typed.setValueType(valueType);
      return typed;
    }
  }

  /** {@code (P1, ..., Pn) -> R}: a function of n parameters. */
  public abstract static class FunctionTypeNode extends TypeNode {
    private final TypeNode[] parameterTypeNodes;
    private final TypeNode returnTypeNode;

    protected FunctionTypeNode(SourceSection sourceSection, TypeNode[] parameterTypeNodes, TypeNode returnTypeNode) {
      super(sourceSection);
      this.parameterTypeNodes = parameterTypeNodes;
      this.returnTypeNode = returnTypeNode;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.function(parameterTypeNodes, returnTypeNode);
    }

    VmClass getFunctionNClass() {
      // The arity names the class. Example: two parameter types give Function2.
      return BaseModule.getClass("Function" + parameterTypeNodes.length);
    }

    Object eval(VmFunction function) {
      // Returns the function as it is; the parameter and return types are used by mirror.
      return function;
    }
  }

  /** {@code Function<R>}: a function of any arity. */
  public abstract static class FunctionClassTypeNode extends TypeNode {
    private final TypeNode typeArgumentNode;

    protected FunctionClassTypeNode(SourceSection sourceSection, TypeNode typeArgumentNode) {
      super(sourceSection);
      this.typeArgumentNode = typeArgumentNode;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.declared(BaseModule.getClass("Function"), new TypeNode[] {typeArgumentNode});
    }

    Object eval(VmFunction function) {
      return function;
    }
  }

  /** {@code FunctionN<A1, ..., An, R>}: a function of n parameters. */
  public abstract static class FunctionNClassTypeNode extends TypeNode {
    private final TypeNode[] typeArgumentNodes;

    protected FunctionNClassTypeNode(SourceSection sourceSection, TypeNode[] typeArgumentNodes) {
      super(sourceSection);
      this.typeArgumentNodes = typeArgumentNodes;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.declared(getFunctionNClass(), typeArgumentNodes);
    }

    VmClass getFunctionNClass() {
      // The last type argument is the return type. Example: three type arguments give Function2.
      return BaseModule.getClass("Function" + (typeArgumentNodes.length - 1));
    }

    Object eval(VmFunction function) {
      return function;
    }
  }

  /** {@code unknown}, a type parameter (named), or no type: every value. */
  public static final class UnknownTypeNode extends TypeNode {
    private final @Nullable String typeParameter;

    public UnknownTypeNode(SourceSection sourceSection, @Nullable String typeParameter) {
      super(sourceSection);
      this.typeParameter = typeParameter;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      // A named type parameter mirrors as a type variable; otherwise the type mirrors as unknown.
      return typeParameter == null ? mirrors.unknown() : mirrors.typeVariable(typeParameter);
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      // Accepts every value unchanged, null included.
      return value;
    }
  }

  /** {@code nothing}: no value. */
  public static final class NothingTypeNode extends TypeNode {
    public NothingTypeNode(SourceSection sourceSection) {
      super(sourceSection);
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.nothing();
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      // Every value fails this check.
      throw mismatch(value);
    }
  }

  /** {@code "literal"}: that one String. */
  public static final class StringLiteralTypeNode extends TypeNode {
    private final String literal;

    public StringLiteralTypeNode(SourceSection sourceSection, String literal) {
      super(sourceSection);
      this.literal = literal;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.stringLiteral(literal);
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      // The comparison uses equals, so only a String with the same characters matches; null or any
      // non-String value fails.
      if (!literal.equals(value)) throw mismatch(value);
      return value;
    }
  }

  /** {@code T?}: null or a T. */
  public static final class NullableTypeNode extends TypeNode {
    @Child private TypeNode memberNode;

    public NullableTypeNode(SourceSection sourceSection, TypeNode memberNode) {
      super(sourceSection);
      this.memberNode = memberNode;
    }

    @Override
    public @Nullable VmClass getVmClass() {
      // A nullable type instantiates the same class as its member type.
      return memberNode.getVmClass();
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.nullable(memberNode);
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      // VmNull passes without consulting the member type.
      if (value instanceof VmNull) return value;
      try {
        return memberNode.execute(frame, value);
      } catch (VmException e) {
        // The member's error is replaced, so the message quotes the nullable type's text rather
        // than the member's.
        throw mismatch(value);
      }
    }
  }

  /** {@code A|B}: a value of any of the member types. */
  public static final class UnionTypeNode extends TypeNode {
    @Children private final TypeNode[] memberNodes;

    public UnionTypeNode(SourceSection sourceSection, TypeNode[] memberNodes) {
      super(sourceSection);
      this.memberNodes = memberNodes;
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return mirrors.union(memberNodes);
    }

    @Override
    @ExplodeLoop
    public Object execute(VirtualFrame frame, Object value) {
      // Members are tried in order and the first success wins; its result, which may be a wrapper,
      // is returned. Example: for Int|String, "x" fails Int, passes String, and comes back.
      for (TypeNode member : memberNodes) {
        try {
          return member.execute(frame, value);
        } catch (VmException e) {
          // try the next member
        }
      }
      // This is reached only when every member has failed; each member's own message is dropped.
      throw mismatch(value);
    }
  }

  /**
   * {@code T(constraint, ...)}: a T for which every constraint holds. The constraints run in a frame
   * of their own, whose receiver ({@code this}) is the value.
   */
  public static final class ConstrainedTypeNode extends TypeNode {
    @Child private TypeNode baseNode;
    @Child private DirectCallNode constraintsNode;

    public ConstrainedTypeNode(SourceSection sourceSection, TypeNode baseNode, TypeConstraintNode[] constraintNodes,
        FrameDescriptor descriptor) {
      super(sourceSection);
      this.baseNode = baseNode;
      // The root is built once per type node, so all constraints share one root and one call
      // target, reached through a direct call.
      RootCallTarget target = new RootNode(null, descriptor) {
        @Children private final TypeConstraintNode[] constraints = constraintNodes;

        @Override
        @ExplodeLoop
        public Object execute(VirtualFrame frame) {
          // Constraints run in order; the first one that fails throws, and the rest are skipped.
          for (TypeConstraintNode constraint : constraints) constraint.execute(frame);
          return frame.getArguments()[0];
        }
      }.getCallTarget();
      this.constraintsNode = DirectCallNode.create(target);
    }

    @Override
    public @Nullable VmClass getVmClass() {
      return baseNode.getVmClass();
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      return baseNode.mirror(mirrors);
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      // The result of the base check is not kept; the constraints receive the original value and
      // return it, and that becomes this node's result.
      baseNode.execute(frame, value);
      // The value goes in slot 0, so it is `this` inside the constraint frame; slots 1 and 2 are
      // null.
      return constraintsNode.call(value, null, null);
    }
  }

  /**
   * A type written with a name that its check does not keep: a type alias, a class with type
   * arguments, or {@code module}; it checks as {@code typeNode}.
   */
  public static final class DeclaredTypeNode extends TypeNode {
    @Child private TypeNode typeNode;
    /** The {@code VmClass} or {@code VmTypeAlias} named, or null for {@code module}. */
    private final @Nullable Object referent;
    private final TypeNode[] typeArgumentNodes;

    public DeclaredTypeNode(SourceSection sourceSection, TypeNode typeNode, @Nullable Object referent,
        TypeNode[] typeArgumentNodes) {
      super(sourceSection);
      this.typeNode = typeNode;
      this.referent = referent;
      this.typeArgumentNodes = typeArgumentNodes;
    }

    @Override
    public @Nullable VmClass getVmClass() {
      return typeNode.getVmClass();
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      // Checks exactly as the wrapped form does.
      return typeNode.execute(frame, value);
    }

    @Override
    public Object mirror(TypeMirrors mirrors) {
      // A null referent mirrors as module; otherwise the mirror keeps the declared name and type
      // arguments rather than the form that is checked.
      return referent == null ? mirrors.module() : mirrors.declared(referent, typeArgumentNodes);
    }
  }
}
