/*
 * Builds the executable nodes for three members of AnyNodes: getClass, toString and ifNonNull.
 * Each node evaluates its receiver child, and ifNonNull also an argument child, then hands the
 * values to methods of the base class. getClass and toString have a single unconditional path, so
 * they carry no state. ifNonNull keeps a bit set that chooses between a VmNull receiver, any value
 * accepted by isNonNull, and a fallback, enabling each bit on first use.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmNull;

@GeneratedBy(AnyNodes.class)
public final class AnyNodesFactory {
  @GeneratedBy(AnyNodes.getClass.class)
  public static final class getClassNodeGen extends AnyNodes.getClass {
    @Node.Child private ExpressionNode receiverNode_;

    private getClassNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      Object receiverNodeValue_;
      receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      // The frame is passed along with the value, unlike toString, whose evalString receives the
      // value only.
      return eval(frameValue, receiverNodeValue_);
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public NodeCost getCost() {
      // With no state and one path, the cost is fixed no matter how often the node has run.
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static AnyNodes.getClass create(ExpressionNode receiverNode) {
      return new getClassNodeGen(receiverNode);
    }
  }

  @GeneratedBy(AnyNodes.toString.class)
  public static final class toStringNodeGen extends AnyNodes.toString {
    @Node.Child private ExpressionNode receiverNode_;

    private toStringNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      Object receiverNodeValue_;
      receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      return evalString(receiverNodeValue_);
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static AnyNodes.toString create(ExpressionNode receiverNode) {
      return new toStringNodeGen(receiverNode);
    }
  }

  @GeneratedBy(AnyNodes.ifNonNull.class)
  public static final class ifNonNullNodeGen extends AnyNodes.ifNonNull {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Bits: 0b1 is a VmNull receiver with a VmFunction argument, 0b10 is a receiver accepted by
     * isNonNull with a VmFunction argument, and 0b100 is fallback. Bits are only ever added, and
     * only after leaving compiled code.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private ifNonNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only when the argument is a VmFunction and a function path that is not yet
     * enabled would take the receiver. That case must reach executeAndSpecialize so the right bit
     * is set rather than the fallback one.
     */
    private boolean fallbackGuard_(int state_0_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (arg1NodeValue_ instanceof VmFunction) {
        if (((state_0_ & 0b1)) == 0 && (receiverNodeValue_ instanceof VmNull)) {
          return false;
        }
        if (((state_0_ & 0b10)) == 0 && (isNonNull(receiverNodeValue_))) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_;
      Object arg1NodeValue_;
      receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        // Mask 0b11 skips the VmFunction test when neither function path is enabled; for example,
        // state 0b100 goes straight to the fallback check.
        if (((state_0 & 0b11)) != 0 && (arg1NodeValue_ instanceof VmFunction)) {
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          // VmNull is tested before isNonNull, in the same order as in executeAndSpecialize, so a
          // receiver that would satisfy both always takes the VmNull path.
          if (((state_0 & 0b1)) != 0 && (receiverNodeValue_ instanceof VmNull)) {
            VmNull receiverNodeValue__ = (VmNull) receiverNodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
          if (((state_0 & 0b10)) != 0 && (isNonNull(receiverNodeValue_))) {
            return eval(receiverNodeValue_, arg1NodeValue__);
          }
        }
        if (((state_0 & 0b100)) != 0
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if ((arg1NodeValue_ instanceof VmFunction)) {
        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
        if ((receiverNodeValue_ instanceof VmNull)) {
          VmNull receiverNodeValue__ = (VmNull) receiverNodeValue_;
          state_0 = state_0 | 0b1;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Reached only when the receiver is not VmNull. A receiver rejected by isNonNull, like any
        // non-function argument, ends in fallback.
        if ((isNonNull(receiverNodeValue_))) {
          state_0 = state_0 | 0b10;
          state_0_ = state_0;
          return eval(receiverNodeValue_, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b100;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      }
      // State 0b101, the VmNull path plus fallback, has two bits: 0b101 & 0b100 = 0b100, so the
      // node reports POLYMORPHIC.
      if ((state & (state - 1)) == 0 /* is power-of-two */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static AnyNodes.ifNonNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new ifNonNullNodeGen(receiverNode, arg1Node);
    }
  }
}
