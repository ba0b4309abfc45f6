package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmSet;

/**
 * Generated node factory for set operations. Each generated node class specialises on its
 * receiver and argument types.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * Node for SetNodes.dropWhile. It specialises to eval when the receiver is a VmSet and arg1 is a
   * VmFunction; every other combination goes to fallback.
   */
  @GeneratedBy(SetNodes.dropWhile.class)
  public static final class dropWhileNodeGen extends SetNodes.dropWhile {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;

    /**
     * Bit 0b1 marks eval(VmSet, VmFunction) as active, and bit 0b10 marks fallback as active. Bits
     * are only ever added, never cleared. Compiled code treats this field as a constant, so every
     * write happens after transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private dropWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    /**
     * Returns false only while eval is not yet active and the arguments match eval's types. Such a
     * call then reaches executeAndSpecialize and activates eval, instead of being absorbed by an
     * already active fallback. Once eval is active, matching arguments are taken by the eval
     * branch before this check runs.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, VmFunction) */ && (receiver instanceof VmSet && arg1 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      // Both children are evaluated once, before any state check. Their values are passed on to
      // executeAndSpecialize, so respecialising never evaluates an argument twice.
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg1Value_ instanceof VmFunction) {
            VmFunction arg1Value = (VmFunction) arg1Value_;
            return eval(receiverValue, arg1Value);
          }
        }
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_)) {
            return fallback(receiverValue_, arg1Value_);
          }
        }
      }
      // The state field is about to change, so compiled code that assumed the old value must be
      // discarded before execution continues in the interpreter.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Chooses a specialisation from the actual runtime types, records it in state and runs it. The
     * bit is set before the call, so it stays set even if eval or fallback throws.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg1 instanceof VmFunction) {
          VmFunction arg1Value = (VmFunction) arg1;
          this.state = state = state | 0b1 /* add-active eval(VmSet, VmFunction) */;
          return eval(receiverValue, arg1Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(receiver, arg1);
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // True when exactly one bit is set. For example, 0b01 & 0b00 = 0 gives MONOMORPHIC, while
        // 0b11 & 0b10 = 0b10 means both specialisations are active and gives POLYMORPHIC.
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Always returns a new node, never null.
     */
    @NeverDefault
    public static SetNodes.dropWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for SetNodes.dropLast. eval takes arg1 as a primitive long, and while only eval is
   * active, arg1 is read without boxing.
   */
  @GeneratedBy(SetNodes.dropLast.class)
  public static final class dropLastNodeGen extends SetNodes.dropLast {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;

    /**
     * Bit 0b1 marks eval(VmSet, long) as active, and bit 0b10 marks fallback. While the state is
     * exactly 0b1, executeGeneric uses the unboxed executeLong path.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private dropLastNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    private boolean fallbackGuard(int state, Object receiver, Object arg1) {
      // A boxed Long with a VmSet receiver must reach executeAndSpecialize while eval is inactive,
      // so that combination is excluded here.
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, long) */ && (receiver instanceof VmSet && arg1 instanceof Long)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      // The unboxed path is taken only when state is exactly 0b1, meaning eval is active and
      // fallback has never been needed. Once fallback is active, every call goes through the boxed
      // path, so fallback can still receive arbitrary values.
      if ((state & 0b10) == 0 /* is-not-active fallback(Object, Object) */ && state != 0 /* is-active */) {
        return executeLong(state, frameValue);
      } else {
        return executeGenericObject(state, frameValue);
      }
    }

    /**
     * Fast path for state 0b1. The receiver is read before arg1, as on the boxed path, so the
     * children run in the same order whichever path is taken.
     */
    private Object executeLong(int state, VirtualFrame frameValue) {
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      long arg1Value_;
      try {
        arg1Value_ = this.arg1Node.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        // The exception carries the value arg1 actually produced. That value is handed on so
        // arg1Node is not evaluated a second time.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_, ex.getResult());
      }
      // This method is reached from executeGeneric only when state is 0b1, so the eval bit is
      // always set here.
      assert (state & 0b1) != 0 /* is-active eval(VmSet, long) */;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        return eval(receiverValue, arg1Value_);
      }
      // A receiver that is not a VmSet makes executeAndSpecialize set the fallback bit. After
      // that, executeGeneric stops using this path.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Used when nothing is specialised yet or when fallback is active. arg1 arrives boxed and is
     * unboxed only when it is a Long.
     */
    private Object executeGenericObject(int state, VirtualFrame frameValue) {
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, long) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg1Value_ instanceof Long) {
            long arg1Value = (long) (Long) arg1Value_;
            return eval(receiverValue, arg1Value);
          }
        }
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_)) {
            return fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiver, Object arg1) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg1 instanceof Long) {
          long arg1Value = (long) (Long) arg1;
          this.state = state = state | 0b1 /* add-active eval(VmSet, long) */;
          return eval(receiverValue, arg1Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(receiver, arg1);
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          // With a single bit set, one of these two tests always holds. This gives MONOMORPHIC
          // exactly when only one specialisation is active.
          if ((state & 0b1) != 0 /* is-active eval(VmSet, long) */ || (state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
          }
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.dropLast create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropLastNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for SetNodes.dropLastWhile. It uses the same state layout as dropWhileNodeGen: 0b1 for
   * eval(VmSet, VmFunction) and 0b10 for fallback.
   */
  @GeneratedBy(SetNodes.dropLastWhile.class)
  public static final class dropLastWhileNodeGen extends SetNodes.dropLastWhile {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;

    @CompilerDirectives.CompilationFinal private int state;

    private dropLastWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    private boolean fallbackGuard(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, VmFunction) */ && (receiver instanceof VmSet && arg1 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg1Value_ instanceof VmFunction) {
            VmFunction arg1Value = (VmFunction) arg1Value_;
            return eval(receiverValue, arg1Value);
          }
        }
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_)) {
            return fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiver, Object arg1) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg1 instanceof VmFunction) {
          VmFunction arg1Value = (VmFunction) arg1;
          this.state = state = state | 0b1 /* add-active eval(VmSet, VmFunction) */;
          return eval(receiverValue, arg1Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(receiver, arg1);
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.dropLastWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropLastWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for SetNodes.fold. Only the receiver and arg2 are type-checked. arg1 is passed to eval as
   * any Object, so its type never affects which specialisation is chosen.
   */
  @GeneratedBy(SetNodes.fold.class)
  public static final class foldNodeGen extends SetNodes.fold {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;
    @Node.Child private ExpressionNode arg2Node;

    @CompilerDirectives.CompilationFinal private int state;

    private foldNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
      this.arg2Node = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return this.arg2Node;
    }

    private boolean fallbackGuard(int state, Object receiver, Object arg1, Object arg2) {
      // arg1 is absent from this test because eval accepts any Object in that position.
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, Object, VmFunction) */ && (receiver instanceof VmSet && arg2 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      // All three children are evaluated in order before the state is checked, each exactly once
      // per call.
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, Object, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            return eval(receiverValue, arg1Value_, arg2Value);
          }
        }
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_, arg2Value_)) {
            return fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    private Object executeAndSpecialize(Object receiver, Object arg1, Object arg2) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg2 instanceof VmFunction) {
          VmFunction arg2Value = (VmFunction) arg2;
          this.state = state = state | 0b1 /* add-active eval(VmSet, Object, VmFunction) */;
          return eval(receiverValue, arg1, arg2Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object, Object) */;
      return fallback(receiver, arg1, arg2);
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.fold create(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      return new foldNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for SetNodes.foldBack, dispatching exactly like foldNodeGen. A VmSet receiver with a
   * VmFunction arg2 selects eval; anything else goes to fallback.
   */
  @GeneratedBy(SetNodes.foldBack.class)
  public static final class foldBackNodeGen extends SetNodes.foldBack {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;
    @Node.Child private ExpressionNode arg2Node;

    @CompilerDirectives.CompilationFinal private int state;

    private foldBackNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
      this.arg2Node = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return this.arg2Node;
    }

    private boolean fallbackGuard(int state, Object receiver, Object arg1, Object arg2) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, Object, VmFunction) */ && (receiver instanceof VmSet && arg2 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, Object, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            return eval(receiverValue, arg1Value_, arg2Value);
          }
        }
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_, arg2Value_)) {
            return fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    private Object executeAndSpecialize(Object receiver, Object arg1, Object arg2) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg2 instanceof VmFunction) {
          VmFunction arg2Value = (VmFunction) arg2;
          this.state = state = state | 0b1 /* add-active eval(VmSet, Object, VmFunction) */;
          return eval(receiverValue, arg1, arg2Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object, Object) */;
      return fallback(receiver, arg1, arg2);
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.foldBack create(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      return new foldBackNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for SetNodes.foldIndexed, with the same dispatch and state layout as foldNodeGen.
   */
  @GeneratedBy(SetNodes.foldIndexed.class)
  public static final class foldIndexedNodeGen extends SetNodes.foldIndexed {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;
    @Node.Child private ExpressionNode arg2Node;

    @CompilerDirectives.CompilationFinal private int state;

    private foldIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
      this.arg2Node = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return this.arg2Node;
    }

    private boolean fallbackGuard(int state, Object receiver, Object arg1, Object arg2) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, Object, VmFunction) */ && (receiver instanceof VmSet && arg2 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, Object, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            return eval(receiverValue, arg1Value_, arg2Value);
          }
        }
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_, arg2Value_)) {
            return fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    private Object executeAndSpecialize(Object receiver, Object arg1, Object arg2) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg2 instanceof VmFunction) {
          VmFunction arg2Value = (VmFunction) arg2;
          this.state = state = state | 0b1 /* add-active eval(VmSet, Object, VmFunction) */;
          return eval(receiverValue, arg1, arg2Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object, Object) */;
      return fallback(receiver, arg1, arg2);
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.foldIndexed create(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      return new foldIndexedNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }
}
