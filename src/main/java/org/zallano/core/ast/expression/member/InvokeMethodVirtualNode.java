/*
 * Evaluates a method call on a receiver that the caller has already computed, together with its
 * class. A call of `apply` on a function goes to that function's own call target. Any other name
 * is looked up in the receiver's class and called with the array that ClassMethod.arguments packs,
 * [receiver, owner, null, args...]. The cached variants get a call node already bound to one
 * target, while eval takes an indirect call node and resolves the method again on every call.
 * Errors raised while packing or calling are re-attached to this call's source section.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.MemberLookupMode;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;

/** {@code receiver.methodName(args)}: the method of the receiver's class, or a function's apply. */
public abstract class InvokeMethodVirtualNode extends ExpressionNode {
  protected final Identifier methodName;
  @Children private final ExpressionNode[] argumentNodes;
  private final MemberLookupMode lookupMode;
  private final boolean needsConst;
  private final boolean isInIterable;

  protected InvokeMethodVirtualNode(SourceSection sourceSection, Identifier methodName, ExpressionNode[] argumentNodes,
      MemberLookupMode lookupMode, boolean needsConst, boolean isInIterable) {
    super(sourceSection);
    this.methodName = methodName;
    this.argumentNodes = argumentNodes;
    this.lookupMode = lookupMode;
    this.needsConst = needsConst;
    this.isInIterable = isInIterable;
  }

  protected InvokeMethodVirtualNode(SourceSection sourceSection, Identifier methodName, ExpressionNode[] argumentNodes,
      MemberLookupMode lookupMode, boolean isInIterable) {
    this(sourceSection, methodName, argumentNodes, lookupMode, false, isInIterable);
  }

  /**
   * The receiver is not a child of this node; only the argument expressions are, so the caller
   * must evaluate the receiver and find its class first.
   */
  public abstract Object executeWith(VirtualFrame frame, Object receiver, VmClass receiverClass);

  Object evalFunctionCached(VirtualFrame frame, VmFunction receiver, VmClass receiverClass,
      RootCallTarget cachedCallTarget, DirectCallNode callNode) {
    // The call node is already bound to the function's target, so only the packed arguments are
    // passed.
    return callNode.call(functionArguments(frame, receiver));
  }

  Object evalFunction(VirtualFrame frame, VmFunction receiver, VmClass receiverClass, IndirectCallNode callNode) {
    return callNode.call(receiver.getCallTarget(), functionArguments(frame, receiver));
  }

  Object evalCached(VirtualFrame frame, Object receiver, VmClass receiverClass, VmClass cachedReceiverClass,
      ClassMethod method, DirectCallNode callNode) {
    try {
      // The argument expressions run before ClassMethod.arguments checks their count, so a wrong
      // count is reported only after every argument has been evaluated.
      return callNode.call(method.arguments(receiver, evalArguments(frame), sourceSection));
    } catch (VmException e) {
      // Re-attaches errors from the count check or from the callee's body to this call site.
      throw e.at(sourceSection);
    }
  }

  Object eval(VirtualFrame frame, Object receiver, VmClass receiverClass, IndirectCallNode callNode) {
    // Only the name `apply` on a function takes the function path; any other name, even on a
    // function, is looked up as a method of receiverClass.
    if (receiver instanceof VmFunction f && methodName == Identifier.APPLY) return evalFunction(frame, f, receiverClass, callNode);
    ClassMethod method = resolveMethod(receiverClass);
    try {
      // Both the target and the packed arguments come from the method resolved just above, on
      // every execution.
      return callNode.call(method.getCallTarget(sourceSection), method.arguments(receiver, evalArguments(frame), sourceSection));
    } catch (VmException e) {
      throw e.at(sourceSection);
    }
  }

  ClassMethod resolveMethod(VmClass receiverClass) {
    // A missing method on the receiver's class is an error here; there is no further fallback.
    ClassMethod method = receiverClass.getMethod(methodName);
    if (method == null) {
      throw new VmException("Cannot find method `" + methodName + "` in class `" + receiverClass + "`.", sourceSection);
    }
    return method;
  }

  private Object[] functionArguments(VirtualFrame frame, VmFunction function) {
    try {
      return function.arguments(evalArguments(frame));
    } catch (VmException e) {
      throw e.at(sourceSection);
    }
  }

  private Object[] evalArguments(VirtualFrame frame) {
    // Uses the same argument evaluation as lexical calls.
    return InvokeMethodLexicalNode.evalArguments(frame, argumentNodes);
  }
}
