/*
 * Builds the node that applies a VmFunction receiver to one argument of any type. applyNodeGen
 * evaluates the receiver and the argument, then uses bit 0b1 of state_0_ for the eval case and bit
 * 0b10 for fallback, which takes any receiver that is not a VmFunction. Bits only accumulate.
 * Before each new bit the node drops to the interpreter, so compiled code is rebuilt for the wider
 * state.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;

@GeneratedBy(Function1Nodes.class)
public final class Function1NodesFactory {

  @GeneratedBy(Function1Nodes.apply.class)
  public static final class applyNodeGen extends Function1Nodes.apply {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private applyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode_ = receiverNode;
      this.arg1Node_ = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    /**
     * Only the receiver type matters here. Before bit 0b1 is set, a VmFunction receiver makes this
     * return false, so it goes to specialization. After that, the eval check has already taken
     * every VmFunction.
     */
    private boolean fallbackGuard_(int state_0, Object receiverValue, Object arg1Value) {
      if (((state_0 & 0b1)) == 0 && receiverValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        // The argument is passed through as an Object, with no type check of its own.
        if ((state_0 & 0b1)!=0 && receiverValue instanceof VmFunction) {
          VmFunction functionReceiver__ = (VmFunction) receiverValue;
          return eval(functionReceiver__, arg1Value);
        }
        if ((state_0 & 0b10)!=0 && fallbackGuard_(state_0, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_0 = state_0_;
      // The case is chosen only by the receiver type. A null receiver is not a VmFunction, so it
      // is recorded as fallback.
      if (receiverValue instanceof VmFunction) {
        VmFunction functionReceiver__1 = (VmFunction) receiverValue;
        state_0 = state_0 | 0b1 /* add */;
        state_0_ = state_0;
        return eval(functionReceiver__1, arg1Value);
      }
      state_0 = state_0 | 0b10 /* add-fallback */;
      state_0_ = state_0;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // One set bit means MONOMORPHIC. State 0b11 gives 0b11 & 0b10 = 0b10, so the result is
        // POLYMORPHIC.
        boolean isMono = (state & (state - 1)) == 0;
        if (isMono) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static Function1Nodes.apply create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new applyNodeGen(receiverNode, arg1Node);
    }

  }
}
