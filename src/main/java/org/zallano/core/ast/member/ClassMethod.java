package org.zallano.core.ast.member;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmException;

/** A method of a class or module; its body takes {@code [receiver, owner, null, args...]}. */
public final class ClassMethod {
  private final Identifier name;
  private final VmClass owner;
  private final int parameterCount;
  private final RootCallTarget callTarget;

  public ClassMethod(Identifier name, VmClass owner, int parameterCount, RootCallTarget callTarget) {
    this.name = name;
    this.owner = owner;
    this.parameterCount = parameterCount;
    this.callTarget = callTarget;
  }

  public CallTarget getCallTarget(SourceSection callSite) {
    return callTarget;
  }

  /** The call arguments for calling this method on {@code receiver}; checks their number unless it is any (-1). */
  public Object[] arguments(Object receiver, Object[] args, SourceSection callSite) {
    if (parameterCount >= 0 && args.length != parameterCount) {
      throw new VmException("Method `" + name + "` of `" + owner + "` expects " + parameterCount
          + " arguments but got " + args.length + ".", callSite);
    }
    Object[] all = new Object[args.length + 3];
    all[0] = receiver;
    all[1] = owner;
    System.arraycopy(args, 0, all, 3, args.length);
    return all;
  }
}
