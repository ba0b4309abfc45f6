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

/**
 * Each nested class is a node for one set member, with the receiver, and the argument where there
 * is one, supplied by child expression nodes.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * flatten has a single specialization and no fallback, so a receiver that is not a VmSet fails
   * instead of being handed on.
   */
  @GeneratedBy(SetNodes.flatten.class)
  public static final class flattenNodeGen extends SetNodes.flatten {

    @Child private ExpressionNode receiverNode_;
    /**
     * Bit 0b1 records that eval(VmSet) has been used. The field is compilation-final, so compiled
     * code treats it as a constant and must be invalidated before it changes.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private flattenNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // The state is read once so the check and the branch below see the same value.
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // A state of zero means nothing has run yet, so even a VmSet goes through
      // executeAndSpecialize the first time and sets the bit.
      if ((state_0 != 0) && receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__);
      }
      // The bit is about to change, and any code compiled against the old value must be discarded
      // first.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Bits are only ever ORed in and never cleared, so a node's state can only widen.
     */
    private VmSet executeAndSpecialize(Object receiverNodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        state_0 = state_0 | 0b1 /* add-eval(VmSet) */;
        state_0_ = state_0;
        return eval(receiverNodeValue__);
      }
      // A null receiver also lands here, because instanceof is false for null.
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue_);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * NeverDefault marks that create always returns a new node and never null.
     */
    @NeverDefault
    public static SetNodes.flatten create(ExpressionNode receiverNode) {
      return new flattenNodeGen(receiverNode);
    }
  }

  /**
   * take keeps two state bits: 0b1 for eval(VmSet, long) and 0b10 for fallback. The same layout is
   * used by takeLast and drop.
   */
  @GeneratedBy(SetNodes.take.class)
  public static final class takeNodeGen extends SetNodes.take {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * This returns false only while eval is still inactive and the inputs have eval's types. That
     * keeps such inputs away from fallback so they can activate eval. Once eval is active, the
     * generic path has already returned for matching inputs before this guard runs.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, long) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof Long) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      // The int fast path is used only when eval is the only active specialization. State 0b01
      // qualifies, while 0b00, 0b10 and 0b11 take the generic path.
      if (((state_0 & 0b10)) == 0 /* only-active is-not fallback */ && state_0 != 0) {
        return executeGeneric_long0(state_0, frameValue);
      }
      return executeGeneric_generic1(state_0, frameValue);
    }

    /**
     * The receiver is always evaluated before the argument, on every path, so side effects in the
     * child nodes keep their order.
     */
    private Object executeGeneric_long0(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        // The int result is widened to long. An argument that is not an int, such as a Long
        // outside int range, is delivered instead as the exception's result.
        arg1NodeValue_ = (long) this.arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        // The receiver has already been evaluated, so its value is passed on rather than computed
        // a second time.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // Reaching this method requires state 0b01, so the eval bit must be set.
      assert (state_0 & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      // A receiver that is not a VmSet, including null, goes to specialization and turns on the
      // fallback bit. After that, this node always takes the generic path.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Both children are evaluated as Objects here, so a Long argument arrives boxed and is checked
     * with instanceof.
     */
    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof Long) {
            long arg1NodeValue__ = (long) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        // The fallback is tried only after eval has failed to match. With both bits set, eval
        // still wins for a VmSet with a Long argument.
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Inputs other than a VmSet with a Long go to fallback rather than throwing. These include a
     * null receiver, an Integer argument, or any other type.
     */
    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, long) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        // Once set, the fallback bit permanently disables the int fast path in executeGeneric.
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    /**
     * state & (state - 1) clears the lowest set bit, so the result is zero only when exactly one
     * bit is set. For example, 0b10 & 0b01 is 0, which gives MONOMORPHIC, while 0b11 & 0b10 is
     * 0b10, which gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.take create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * takeWhile follows take's bit layout, with a VmFunction argument in place of a long. There is
   * no primitive fast path, so both children are always evaluated as Objects.
   */
  @GeneratedBy(SetNodes.takeWhile.class)
  public static final class takeWhileNodeGen extends SetNodes.takeWhile {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * As in take, matching inputs are kept from fallback until eval(VmSet, VmFunction) has been
     * activated.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * The receiver is evaluated before the argument, and the whole state is read once for the
     * call.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof VmFunction) {
            VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof VmFunction) {
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, VmFunction) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.takeWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * takeLast has the same structure and state bits as take, including the int fast path through
   * executeInt.
   */
  @GeneratedBy(SetNodes.takeLast.class)
  public static final class takeLastNodeGen extends SetNodes.takeLast {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeLastNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, long) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof Long) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      if (((state_0 & 0b10)) == 0 /* only-active is-not fallback */ && state_0 != 0) {
        return executeGeneric_long0(state_0, frameValue);
      }
      return executeGeneric_generic1(state_0, frameValue);
    }

    private Object executeGeneric_long0(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = (long) this.arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      assert (state_0 & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof Long) {
            long arg1NodeValue__ = (long) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, long) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.takeLast create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeLastNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * takeLastWhile has the same structure and state bits as takeWhile.
   */
  @GeneratedBy(SetNodes.takeLastWhile.class)
  public static final class takeLastWhileNodeGen extends SetNodes.takeLastWhile {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeLastWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof VmFunction) {
            VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof VmFunction) {
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, VmFunction) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.takeLastWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeLastWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * drop has the same structure and state bits as take. Its argument is widened from int to long
   * on the fast path.
   */
  @GeneratedBy(SetNodes.drop.class)
  public static final class dropNodeGen extends SetNodes.drop {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private dropNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, long) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof Long) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      if (((state_0 & 0b10)) == 0 /* only-active is-not fallback */ && state_0 != 0) {
        return executeGeneric_long0(state_0, frameValue);
      }
      return executeGeneric_generic1(state_0, frameValue);
    }

    private Object executeGeneric_long0(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = (long) this.arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      assert (state_0 & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof Long) {
            long arg1NodeValue__ = (long) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, long) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.drop create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropNodeGen(receiverNode, arg1Node);
    }
  }
}
