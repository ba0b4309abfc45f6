/*
 * Builds the node that applies a VmFunction receiver with no arguments. applyNodeGen evaluates its
 * receiver and, once a VmFunction has set bit 0b1 in state_0_, calls eval directly. Otherwise it
 * leaves compiled code and specializes. A receiver that is not a VmFunction, null included, throws
 * UnsupportedSpecializationException instead of taking a fallback.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;

@GeneratedBy(Function0Nodes.class)
public final class Function0NodesFactory {

  @GeneratedBy(Function0Nodes.apply.class)
  public static final class applyNodeGen extends Function0Nodes.apply {

    @Child private ExpressionNode receiverNode_;

    /**
     * Only bit 0b1 is ever set, so any nonzero value means the eval case is active.
     */
    @CompilationFinal private int state_0_;

    private applyNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      // A nonzero state alone is not enough. The receiver type is still checked, so a later
      // non-function value reaches executeAndSpecialize and throws there.
      if ((state_0 != 0)) {
        if (receiverValue instanceof VmFunction) {
          VmFunction functionReceiver__ = (VmFunction) receiverValue;
          return eval(functionReceiver__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Sets bit 0b1 before calling eval, so the first VmFunction already enables the fast path for
     * the next call.
     */
    private Object executeAndSpecialize(Object receiverValue) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmFunction) {
        VmFunction functionReceiver__1 = (VmFunction) receiverValue;
        state_0 = state_0 | 0b1 /* add */;
        state_0_ = state_0;
        return eval(functionReceiver__1);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static Function0Nodes.apply create(ExpressionNode receiverNode) {
      return new applyNodeGen(receiverNode);
    }

  }
}
