package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

/**
 * Generated node implementations for the set methods in SetNodes.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * Node for findOrNull. Bit 0 of state_0_ marks the eval path (a VmSet receiver with a VmFunction
   * argument) as active, and bit 1 marks fallback as active. Both bits can be set at once. Bits
   * are only ever added, never cleared.
   */
  @GeneratedBy(SetNodes.findOrNull.class)
  public static final class findOrNullNodeGen extends SetNodes.findOrNull {

    /**
     * Both children run once per call, receiver first, then argument. Their values are passed on
     * to whichever path handles them, so neither expression is evaluated twice.
     */
    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    /**
     * Compiled code treats this field as a constant. Every write to it must therefore come after
     * transferToInterpreterAndInvalidate, or compiled code would keep running with the old state.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private findOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Fallback may only take inputs that eval would not accept. A set with a function returns
     * false while bit 0 is clear, so that input goes to executeAndSpecialize and activates eval
     * instead of being taken by fallback. Once bit 0 is set, matching input never gets here,
     * because the eval check runs first.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // A state of 0 means nothing is active yet, so the first call always goes to
      // executeAndSpecialize.
      if (state_ != 0 /* is-active */) {
        // The eval check must stay ahead of the fallback check. Once bit 0 is set, fallbackGuard_
        // returns true for a set with a function, so swapping the two would send that input to
        // fallback.
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Reached on the first call, or when the input matches no active path. Compiled code is
      // discarded here because executeAndSpecialize is about to change state_0_.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Chooses the path for these values and records it in state_0_. For example, a first call with
     * a set and a function sets the state to 0b01. A later call with a non-set receiver adds 0b10,
     * giving 0b11.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        // The state is stored before eval runs. A nested call of this same node during eval
        // therefore already sees the eval path as active.
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      // Every other combination goes to fallback, including a null receiver or argument, since
      // instanceof is false for null. This method never throws on its own account.
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      // Used for reporting only. Exactly one set bit means one active path. For example, 0b01 and
      // 0b10 give MONOMORPHIC, while 0b11 & 0b10 = 0b10 is non-zero and gives POLYMORPHIC.
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.findOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same state layout and dispatch as findOrNullNodeGen, applied to findLast.
   */
  @GeneratedBy(SetNodes.findLast.class)
  public static final class findLastNodeGen extends SetNodes.findLast {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private findLastNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.findLast create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findLastNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same state layout and dispatch as findOrNullNodeGen, applied to findLastOrNull.
   */
  @GeneratedBy(SetNodes.findLastOrNull.class)
  public static final class findLastOrNullNodeGen extends SetNodes.findLastOrNull {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private findLastOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.findLastOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findLastOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same state layout and dispatch as findOrNullNodeGen, applied to every. It adds executeBoolean
   * for callers that want an unboxed boolean.
   */
  @GeneratedBy(SetNodes.every.class)
  public static final class everyNodeGen extends SetNodes.every {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private everyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Once fallback is active, the result is no longer known to be a boolean. The call then goes
     * through executeGeneric, and expectBoolean throws UnexpectedResultException carrying the
     * value if it is not a boolean.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_ = state_0_;
      if ((state_ & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      // At this point bit 1 is clear, so a set with a function can return eval's boolean directly
      // without boxing.
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_ & 0b1) != 0
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      // Covers both an uninitialized node and input that eval does not accept.
      // executeAndSpecialize may choose fallback here, and that result is checked the same way.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.every create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new everyNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same as everyNodeGen, applied to any.
   */
  @GeneratedBy(SetNodes.any.class)
  public static final class anyNodeGen extends SetNodes.any {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private anyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Same unboxed path as everyNodeGen.executeBoolean.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_ = state_0_;
      if ((state_ & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_ & 0b1) != 0
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.any create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new anyNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Same state layout and dispatch as findOrNullNodeGen, applied to filter.
   */
  @GeneratedBy(SetNodes.filter.class)
  public static final class filterNodeGen extends SetNodes.filter {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private filterNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.filter create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new filterNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Single-argument node with one specialization and no fallback. The only possible state bit is
   * bit 0.
   */
  @GeneratedBy(SetNodes.filterNonNull.class)
  public static final class filterNonNullNodeGen extends SetNodes.filterNonNull {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private filterNonNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // With only one bit possible, any non-zero state means eval is active, so bit 0 does not
      // need a separate test.
      if (state_ != 0 /* is-active */
          && receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    private VmSet executeAndSpecialize(Object receiverNodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        return eval(receiverNodeValue_);
      }
      // A receiver that is not a VmSet, including null, is reported together with the receiver
      // node and its value. The state is left unchanged, so the next call tries to specialize
      // again.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      // With a single path, any active state is MONOMORPHIC and POLYMORPHIC is never reported.
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.filterNonNull create(ExpressionNode receiverNode) {
      return new filterNonNullNodeGen(receiverNode);
    }
  }
}
