/*
 * Calls the super method found for this node through a DirectCallNode. The first execution looks
 * the method up with findSupermethod, requires a non-null result, stores it together with a
 * DirectCallNode for its call target and sets the single state bit. Later executions reuse both
 * without looking up again. getCost reports UNINITIALIZED before that first execution and
 * MONOMORPHIC after it.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.runtime.Identifier;

@GeneratedBy(InvokeSuperMethodNode.class)
public final class InvokeSuperMethodNodeGen extends InvokeSuperMethodNode {

  @CompilationFinal private int state;
  /**
   * Written, together with callNode and the state bit, only in executeAndSpecialize.
   */
  @CompilationFinal private ClassMethod supermethod;

  @Child private DirectCallNode callNode;

  private InvokeSuperMethodNodeGen(
      SourceSection sourceSection,
      Identifier methodName,
      boolean isInIterable,
      ExpressionNode[] argumentNodes,
      boolean needsConst) {
    super(sourceSection, methodName, isInIterable, argumentNodes, needsConst);
  }

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    int stateValue = state;
    if (stateValue != 0 /* only-active */) {
      ClassMethod supermethod_ = this.supermethod;
      // Either field still being null sends execution to specialization instead of calling through
      // a missing node.
      if (supermethod_ != null) {
        if (this.callNode != null) {
          return eval(frameValue, supermethod_, this.callNode);
        }
      }
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue);
  }

  private Object executeAndSpecialize(VirtualFrame frameValue) {
    int stateValue = state;
    // The lookup uses the current frame. A null result fails right here with NullPointerException,
    // not later at the call.
    ClassMethod supermethod_ = this.findSupermethod(frameValue);
    Objects.requireNonNull(supermethod_, "Specialization 'eval(VirtualFrame, ClassMethod, DirectCallNode)' cache 'supermethod' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
    // The fences order the writes of `supermethod`, then the built `callNode`, then `state`. A
    // thread that sees the state bit therefore finds both fields set.
    VarHandle.storeStoreFence();
    this.supermethod = supermethod_;
    // The call target is taken for this node's sourceSection and adopted as a child before it is
    // published.
    DirectCallNode callNode_ = this.insert((DirectCallNode.create(supermethod_.getCallTarget(sourceSection))));
    VarHandle.storeStoreFence();
    this.callNode = callNode_;
    stateValue = stateValue | 0b1 /* add-active eval(VirtualFrame, ClassMethod, DirectCallNode) */;
    state = stateValue;
    return eval(frameValue, supermethod_, this.callNode);
  }

  @Override
  public NodeCost getCost() {
    int stateValue = state;
    if (stateValue == 0) {
      return NodeCost.UNINITIALIZED;
    }
    return NodeCost.MONOMORPHIC;
  }

  /**
   * Factory; this node builds its call state lazily, so it takes no child node for the call.
   */
  @NeverDefault
  public static InvokeSuperMethodNode create(
      SourceSection sourceSection,
      Identifier methodName,
      boolean isInIterable,
      ExpressionNode[] argumentNodes,
      boolean needsConst) {
    return new InvokeSuperMethodNodeGen(sourceSection, methodName, isInIterable, argumentNodes, needsConst);
  }
}
