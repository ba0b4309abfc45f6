/*
 * Holds one method's call target, its arity and its declared types, and packs the call arguments
 * for it. Callers first ask arguments to check the count and build the array, then call the target
 * with that array, as the invoke nodes do.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.source.SourceSection;
import java.util.Map;
import org.zallano.core.ast.type.UnresolvedTypeNode;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmException;
import org.zallano.core.util.Nullable;

/** A method of a class or module; its body takes {@code [receiver, owner, null, args...]}. */
public final class ClassMethod {
  private final Identifier name;
  private final VmClass owner;
  /**
   * A negative value, -1, means any number of arguments is accepted.
   */
  private final int parameterCount;
  private final RootCallTarget callTarget;
  /**
   * Maps each parameter name to its declared type.
   */
  private final Map<String, UnresolvedTypeNode> parameters;
  private final @Nullable UnresolvedTypeNode returnType;

  /** {@code parameters} maps each parameter's name to its declared type, or to null when it has none. */
  public ClassMethod(Identifier name, VmClass owner, int parameterCount, RootCallTarget callTarget,
      Map<String, UnresolvedTypeNode> parameters, @Nullable UnresolvedTypeNode returnType) {
    this.name = name;
    this.owner = owner;
    this.parameterCount = parameterCount;
    this.callTarget = callTarget;
    this.parameters = parameters;
    this.returnType = returnType;
  }

  public Map<String, UnresolvedTypeNode> getParameters() {
    return parameters;
  }

  public @Nullable UnresolvedTypeNode getReturnType() {
    return returnType;
  }

  /**
   * Every call site receives the same target.
   */
  public CallTarget getCallTarget(SourceSection callSite) {
    return callTarget;
  }

  /** The call arguments for calling this method on {@code receiver}; checks their number unless it is any (-1). */
  public Object[] arguments(Object receiver, Object[] args, SourceSection callSite) {
    // Example: with parameterCount 2, a call with three arguments fails with "expects 2 arguments
    // but got 3"; with -1, any count passes.
    if (parameterCount >= 0 && args.length != parameterCount) {
      throw new VmException("Method `" + name + "` of `" + owner + "` expects " + parameterCount
          + " arguments but got " + args.length + ".", callSite);
    }
    // Example: receiver r and args [a, b] give [r, owner, null, a, b]. Slot 2 is left null, so no
    // enclosing frame is passed and ResolveNameNode's walk stops at the method's frame.
    Object[] all = new Object[args.length + 3];
    all[0] = receiver;
    all[1] = owner;
    System.arraycopy(args, 0, all, 3, args.length);
    return all;
  }
}
