/*
 * Evaluates a `super` call: it finds the named method on the superclass of the class that `in`
 * set, then calls that method with the current receiver. The parent must call `in` before
 * findSupermethod runs. Until then lexicalClass is null and every lookup fails with the not-found
 * error. The receiver is read from slot 0 of the running frame's arguments, so the superclass body
 * runs with the same `this`.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmException;

/** {@code super.methodName(args)}: the method of the superclass of the class that holds the call. */
public abstract class InvokeSuperMethodNode extends ExpressionNode {
  protected final Identifier methodName;
  @Children private final ExpressionNode[] argumentNodes;
  private final boolean isInIterable;
  private final boolean needsConst;
  private VmClass lexicalClass;

  protected InvokeSuperMethodNode(SourceSection sourceSection, Identifier methodName, boolean isInIterable,
      ExpressionNode[] argumentNodes, boolean needsConst) {
    super(sourceSection);
    this.methodName = methodName;
    this.isInIterable = isInIterable;
    this.argumentNodes = argumentNodes;
    this.needsConst = needsConst;
  }

  /** Sets the class whose body holds this call. */
  public InvokeSuperMethodNode in(VmClass lexicalClass) {
    // Returns this node so the setter can be chained onto construction.
    this.lexicalClass = lexicalClass;
    return this;
  }

  ClassMethod findSupermethod(VirtualFrame frame) {
    // A class with no superclass, or no lexical class set, ends in the same not-found error as a
    // superclass that lacks the method.
    VmClass superclass = lexicalClass == null ? null : lexicalClass.getSuperclass();
    ClassMethod method = superclass == null ? null : superclass.getMethod(methodName);
    if (method == null) throw new VmException("Cannot find method `" + methodName + "` in a superclass.", sourceSection);
    return method;
  }

  Object eval(VirtualFrame frame, ClassMethod supermethod, DirectCallNode callNode) {
    Object[] args = InvokeMethodLexicalNode.evalArguments(frame, argumentNodes);
    try {
      // Slot 0 of the running frame's arguments is its receiver; passing it on gives the
      // supermethod the caller's `this` rather than an instance of the superclass.
      return callNode.call(supermethod.arguments(frame.getArguments()[0], args, sourceSection));
    } catch (VmException e) {
      throw e.at(sourceSection);
    }
  }
}
