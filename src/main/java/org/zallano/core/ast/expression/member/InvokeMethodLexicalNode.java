/*
 * Resolves an unqualified method call at run time. It walks frames outward and asks each frame
 * receiver's class for the method, then tries the module object and the base module. The first
 * match is called through an IndirectCallNode with that receiver and the arguments, which were
 * evaluated beforehand.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.frame.Frame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.ModuleScope;
import org.zallano.core.runtime.VmException;

/**
 * {@code name(args)}: the method of the class of {@code this} or of an enclosing receiver,
 * innermost first, then of the module, then of the base module.
 */
public final class InvokeMethodLexicalNode extends ExpressionNode {
  private final Identifier name;
  private final ModuleScope module;
  @Children private final ExpressionNode[] argumentNodes;
  @Child private IndirectCallNode callNode = IndirectCallNode.create();

  public InvokeMethodLexicalNode(SourceSection section, Identifier name, ModuleScope module, ExpressionNode[] argumentNodes) {
    super(section);
    this.name = name;
    this.module = module;
    this.argumentNodes = argumentNodes;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // Arguments are evaluated once, before the lookup, so their side effects happen even when no
    // method is found.
    Object[] args = evalArguments(frame, argumentNodes);
    // Argument 2 of each frame links to the enclosing frame and argument 0 is its receiver. The
    // walk stops only at a null link.
    for (Frame f = frame; f != null; f = (Frame) f.getArguments()[2]) {
      Object receiver = f.getArguments()[0];
      ClassMethod method = BaseModule.classOf(receiver).getMethod(name);
      if (method != null) return call(method, receiver, args);
    }
    // The module is tried only after every enclosing receiver, so a class method with the same
    // name shadows a module method.
    for (Object receiver : new Object[] {module.getObject(), BaseModule.getModule()}) {
      ClassMethod method = BaseModule.classOf(receiver).getMethod(name);
      if (method != null) return call(method, receiver, args);
    }
    throw new VmException("Cannot find method `" + name + "`.", sourceSection);
  }

  private Object call(ClassMethod method, Object receiver, Object[] args) {
    try {
      // The target is found at run time and can differ between calls, so the call goes through an
      // IndirectCallNode.
      return callNode.call(method.getCallTarget(sourceSection), method.arguments(receiver, args, sourceSection));
    } catch (VmException e) {
      // Errors raised by the callee are re-reported at this call's source section.
      throw e.at(sourceSection);
    }
  }

  /** Evaluates argument nodes in order. */
  @ExplodeLoop
  public static Object[] evalArguments(VirtualFrame frame, ExpressionNode[] argumentNodes) {
    Object[] args = new Object[argumentNodes.length];
    // Arguments are evaluated left to right, each exactly once.
    for (int i = 0; i < args.length; i++) args[i] = argumentNodes[i].executeGeneric(frame);
    return args;
  }
}
