/*
 * A lambda value bound to its call target, receiver, captured frame and arity. arguments() builds
 * the array that apply hands to the call target.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.frame.MaterializedFrame;
import org.zallano.core.util.Nullable;

/**
 * A lambda. Its call target takes the arguments {@code [thisValue, this function, scope, args...]}
 * (see {@link org.zallano.core.ast.MemberRootNode}).
 */
public final class VmFunction extends VmObjectLike {
  private final RootCallTarget callTarget;
  private final Object thisValue;
  private final @Nullable MaterializedFrame scope;
  private final int arity;

  public VmFunction(RootCallTarget callTarget, Object thisValue, @Nullable MaterializedFrame scope, int arity) {
    this.callTarget = callTarget;
    this.thisValue = thisValue;
    this.scope = scope;
    this.arity = arity;
  }

  public RootCallTarget getCallTarget() {
    return callTarget;
  }

  /** The call arguments for applying this function to {@code args}. */
  public Object[] arguments(Object... args) {
    // The error from this check has no section of its own.
    if (args.length != arity) {
      throw new VmException("Function expects " + arity + " arguments but got " + args.length + ".", null);
    }
    // Three fixed slots come first: applying a two-parameter function to (a, b) gives [thisValue,
    // this, scope, a, b].
    Object[] all = new Object[args.length + 3];
    all[0] = thisValue;
    all[1] = this;
    all[2] = scope;
    System.arraycopy(args, 0, all, 3, args.length);
    return all;
  }

  public Object apply(Object... args) {
    return callTarget.call(arguments(args));
  }

  @Override
  public VmClass getVmClass() {
    // The class follows the arity: arity 2 gives Function2.
    return BaseModule.getClass("Function" + arity);
  }
}
