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
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmSet;

// Node factories for set operations of the set standard library, each
// specialised on the receiver set and, where present, a function argument.
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * Node for minWithOrNull with a receiver expression and one argument expression. A VmSet with a
   * VmFunction goes to eval; every other pair goes to fallback.
   */
  @GeneratedBy(SetNodes.minWithOrNull.class)
  public static final class minWithOrNullNodeGen extends SetNodes.minWithOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    /**
     * Bit 0b1 marks eval(VmSet, VmFunction) active and bit 0b10 marks fallback active. Bits are
     * only ever added, never cleared. Compiled code treats this value as constant, so every change
     * must follow an invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private minWithOrNullNodeGen(ExpressionNode receiver, ExpressionNode arg1) {
      this.receiverNode_ = receiver;
      this.arg1Node_ = arg1;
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
     * Keeps fallback from claiming a VmSet and VmFunction pair before eval is active. Such a pair
     * gets false here and drops to executeAndSpecialize, which activates eval instead. Once bit
     * 0b1 is set the guard passes everything, because the eval branch above has already taken
     * matching pairs.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      // Both children are evaluated, receiver first, before any state check. Their side effects
      // and errors therefore happen exactly once per call, whichever path follows.
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      // Reached when no active specialisation accepts the values, including the first call while
      // state_ is 0. Compiled code is discarded before state_ changes, since it was built against
      // the old value.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          // The bit is stored before eval runs, so it stays set even if eval throws.
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      // Any pair that is not a VmSet with a VmFunction ends up here, and fallback gets the raw
      // values. If eval is also active, the node reports itself polymorphic from then on.
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Always returns a new, non-null node. The constructor is private, so this is the only way to
     * build one.
     */
    @NeverDefault
    public static SetNodes.minWithOrNull create(ExpressionNode receiver, ExpressionNode arg1) {
      return new minWithOrNullNodeGen(receiver, arg1);
    }
  }

  /**
   * Node for max. Only a VmSet receiver is accepted.
   */
  @GeneratedBy(SetNodes.max.class)
  public static final class maxNodeGen extends SetNodes.max {

    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Only bit 0b1 is used, so any nonzero value means eval(VmSet) is active.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private maxNodeGen(ExpressionNode receiver) {
      this.receiverNode_ = receiver;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      // A receiver that is not a VmSet falls through to executeAndSpecialize, which throws.
      if (state_ != 0 /* is-active eval(VmSet) */
          && receiverValue_ instanceof VmSet receiver) {
        return eval(receiver);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmSet receiver) {
        state_ = state_ | 0b1 /* add-active eval(VmSet) */;
        this.state_ = state_;
        return eval(receiver);
      }
      // There is no fallback here. A receiver that is not a VmSet raises this and leaves state_
      // unchanged, so the next such call takes the same path and throws again.
      throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.max create(ExpressionNode receiver) {
      return new maxNodeGen(receiver);
    }
  }

  /**
   * Node for maxOrNull, with the same single-bit dispatch as maxNodeGen. Only a VmSet receiver is
   * accepted, and anything else throws.
   */
  @GeneratedBy(SetNodes.maxOrNull.class)
  public static final class maxOrNullNodeGen extends SetNodes.maxOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxOrNullNodeGen(ExpressionNode receiver) {
      this.receiverNode_ = receiver;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet) */
          && receiverValue_ instanceof VmSet receiver) {
        return eval(receiver);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmSet receiver) {
        state_ = state_ | 0b1 /* add-active eval(VmSet) */;
        this.state_ = state_;
        return eval(receiver);
      }
      // Same rule as in maxNodeGen: a receiver that is not a VmSet throws and state_ is left
      // unchanged.
      throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.maxOrNull create(ExpressionNode receiver) {
      return new maxOrNullNodeGen(receiver);
    }
  }

  /**
   * Node for maxBy. It uses the same two-bit layout and dispatch as minWithOrNullNodeGen: eval for
   * a VmSet with a VmFunction, fallback for everything else.
   */
  @GeneratedBy(SetNodes.maxBy.class)
  public static final class maxByNodeGen extends SetNodes.maxBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxByNodeGen(ExpressionNode receiver, ExpressionNode arg1) {
      this.receiverNode_ = receiver;
      this.arg1Node_ = arg1;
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
     * Returns false only while eval is inactive and the pair matches eval, so that pair activates
     * eval rather than fallback.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      // The argument is evaluated even when the receiver will be rejected, keeping evaluation
      // order fixed.
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.maxBy create(ExpressionNode receiver, ExpressionNode arg1) {
      return new maxByNodeGen(receiver, arg1);
    }
  }

  /**
   * Node for maxByOrNull, with the same two-bit dispatch as maxByNodeGen.
   */
  @GeneratedBy(SetNodes.maxByOrNull.class)
  public static final class maxByOrNullNodeGen extends SetNodes.maxByOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxByOrNullNodeGen(ExpressionNode receiver, ExpressionNode arg1) {
      this.receiverNode_ = receiver;
      this.arg1Node_ = arg1;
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
     * Same gate as maxByNodeGen: a matching pair never reaches fallback before eval is activated.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.maxByOrNull create(ExpressionNode receiver, ExpressionNode arg1) {
      return new maxByOrNullNodeGen(receiver, arg1);
    }
  }

  /**
   * Node for maxWith, with the same two-bit dispatch as minWithOrNullNodeGen.
   */
  @GeneratedBy(SetNodes.maxWith.class)
  public static final class maxWithNodeGen extends SetNodes.maxWith {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxWithNodeGen(ExpressionNode receiver, ExpressionNode arg1) {
      this.receiverNode_ = receiver;
      this.arg1Node_ = arg1;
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
     * Blocks fallback for a VmSet with a VmFunction until bit 0b1 is set.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.maxWith create(ExpressionNode receiver, ExpressionNode arg1) {
      return new maxWithNodeGen(receiver, arg1);
    }
  }

  /**
   * Node for maxWithOrNull, with the same two-bit dispatch as minWithOrNullNodeGen.
   */
  @GeneratedBy(SetNodes.maxWithOrNull.class)
  public static final class maxWithOrNullNodeGen extends SetNodes.maxWithOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxWithOrNullNodeGen(ExpressionNode receiver, ExpressionNode arg1) {
      this.receiverNode_ = receiver;
      this.arg1Node_ = arg1;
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
     * Blocks fallback for a VmSet with a VmFunction until bit 0b1 is set.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.maxWithOrNull create(ExpressionNode receiver, ExpressionNode arg1) {
      return new maxWithOrNullNodeGen(receiver, arg1);
    }
  }

  /**
   * Node for sort on a VmSet receiver, with single-bit dispatch and no fallback.
   */
  @GeneratedBy(SetNodes.sort.class)
  public static final class sortNodeGen extends SetNodes.sort {

    @Node.Child private ExpressionNode receiverNode_;
    @CompilerDirectives.CompilationFinal private int state_;

    private sortNodeGen(ExpressionNode receiver) {
      this.receiverNode_ = receiver;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet) */
          && receiverValue_ instanceof VmSet receiver) {
        return eval(receiver);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Typed VmList because eval(VmSet) here yields a list. A receiver that is not a VmSet throws
     * instead.
     */
    private VmList executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmSet receiver) {
        state_ = state_ | 0b1 /* add-active eval(VmSet) */;
        this.state_ = state_;
        return eval(receiver);
      }
      // state_ stays unchanged, so every later call with a receiver that is not a VmSet also
      // reaches this throw.
      throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.sort create(ExpressionNode receiver) {
      return new sortNodeGen(receiver);
    }
  }

}
