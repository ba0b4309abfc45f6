package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmSet;

/**
 * Holder for the Set method nodes. Each nested class binds its child expressions to a method's
 * eval and records in state_0_ which paths have already run.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  @GeneratedBy(SetNodes.min.class)
  public static final class minNodeGen extends SetNodes.min {

    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Bit 0b1 is set once a VmSet receiver has been seen. Compiled code treats this field as a
     * constant, so each write happens only after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private minNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      // State 0 means the node has not run yet. Both that case and a non-VmSet receiver leave
      // compiled code first, because the slow path may change state_0_.
      if (state_ == 0 || !(receiverValue_ instanceof VmSet)) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_);
      }
      VmSet receiverValue = (VmSet) receiverValue_;
      return eval(receiverValue);
    }

    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet) {
        // Bits are only ever added, never cleared, so the node moves from uninitialized to
        // specialized exactly once.
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue);
      }
      // min has no fallback. Any receiver that is not a VmSet, including null, fails here and
      // reports the receiver child and its value.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return NodeCost.MONOMORPHIC;
    }

    /**
     * create never returns null; callers can adopt the result directly as a child.
     */
    @NeverDefault
    public static SetNodes.min create(ExpressionNode receiverNode) {
      return new minNodeGen(receiverNode);
    }
  }

  /**
   * Same dispatch as minNodeGen: a single VmSet path, and an UnsupportedSpecializationException
   * for any other receiver.
   */
  @GeneratedBy(SetNodes.minOrNull.class)
  public static final class minOrNullNodeGen extends SetNodes.minOrNull {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      // The first call, or a receiver that is not a VmSet, leaves compiled code before state_0_
      // can change.
      if (state_ == 0 || !(receiverValue_ instanceof VmSet)) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_);
      }
      VmSet receiverValue = (VmSet) receiverValue_;
      return eval(receiverValue);
    }

    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.minOrNull create(ExpressionNode receiverNode) {
      return new minOrNullNodeGen(receiverNode);
    }
  }

  @GeneratedBy(SetNodes.minBy.class)
  public static final class minByNodeGen extends SetNodes.minBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Bit 0b1 marks the eval(VmSet, VmFunction) path as active and 0b10 the fallback path.
     * Neither, either or both may be set.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private minByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only when the arguments fit eval but eval is not yet active. Such a call then
     * goes through executeAndSpecialize and activates eval, instead of being taken by a fallback
     * that is already active.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      // Both children are evaluated before any state check, receiver first and then arg1. Their
      // side effects therefore happen once per call on every path.
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        // The eval check comes before the fallback check, so matching arguments never reach
        // fallback once bit 0b1 is set.
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      // Reached on the first call or when the arguments match no active path. Compiled code is
      // invalidated because state_0_ may change.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      // eval is tried first. Every other combination, including a null receiver or argument, goes
      // to fallback rather than throwing.
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      // Both bits set means eval and fallback have both run. For example, 0b11 has a bitCount of 2
      // and reports POLYMORPHIC, while 0b01 or 0b10 reports MONOMORPHIC.
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.minBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minByNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same dispatch as minByNodeGen: bit 0b1 selects eval(VmSet, VmFunction) and bit 0b10 selects
   * fallback for any other argument pair.
   */
  @GeneratedBy(SetNodes.minByOrNull.class)
  public static final class minByOrNullNodeGen extends SetNodes.minByOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minByOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Keeps a matching call out of fallback until eval has been activated.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      // The receiver is evaluated before arg1 on every path, regardless of state.
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.minByOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minByOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same dispatch as minByNodeGen, with the eval path active under bit 0b1 and fallback under bit
   * 0b10.
   */
  @GeneratedBy(SetNodes.minWith.class)
  public static final class minWithNodeGen extends SetNodes.minWith {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only for arguments that fit eval before eval is active, so they specialize instead of
     * falling back.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      // The slow path may set a new bit, so compiled code that assumed the old state is discarded
      // first.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.minWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minWithNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same dispatch as minByNodeGen. A receiver or argument that is not a VmSet and VmFunction pair
   * goes to fallback, never to an exception.
   */
  @GeneratedBy(SetNodes.reduce.class)
  public static final class reduceNodeGen extends SetNodes.reduce {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private reduceNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only when eval would accept the arguments but bit 0b1 is still clear.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      // Both children run before dispatch, so argument evaluation order does not depend on which
      // paths are active.
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.reduce create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new reduceNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same dispatch as minByNodeGen: eval under bit 0b1, fallback under bit 0b10, and both may be
   * active at once.
   */
  @GeneratedBy(SetNodes.reduceOrNull.class)
  public static final class reduceOrNullNodeGen extends SetNodes.reduceOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private reduceOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * A matching call seen before eval is active goes to executeAndSpecialize, not to fallback.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        // Fallback sets its bit even when eval is already active, which makes getCost report
        // POLYMORPHIC.
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.reduceOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new reduceOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same dispatch as minByNodeGen, with eval for a VmSet and VmFunction pair and fallback for
   * anything else.
   */
  @GeneratedBy(SetNodes.groupBy.class)
  public static final class groupByNodeGen extends SetNodes.groupBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private groupByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only for a VmSet and VmFunction pair while eval is still inactive.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      // Compiled code is invalidated before the state can change on the slow path.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.groupBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new groupByNodeGen(receiverNode, arg1Node);
    }
  }
}
