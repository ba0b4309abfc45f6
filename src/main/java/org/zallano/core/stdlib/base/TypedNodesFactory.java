/*
 * Truffle AST nodes for property and conversion built-ins on VmTyped values. Three of them take a
 * receiver and a second argument and choose between eval(VmTyped, String) and a catch-all
 * fallback. The other two take only a receiver and accept nothing but a VmTyped. Every node keeps
 * route bits in state_: executeGeneric runs only routes already enabled, and on a miss it leaves
 * compiled code and calls executeAndSpecialize, which enables the needed route. Nodes are built
 * only through their static create methods.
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
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmObjectLike;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(TypedNodes.class)
@SuppressWarnings("unused")
public final class TypedNodesFactory {

  @GeneratedBy(TypedNodes.hasProperty.class)
  public static final class hasPropertyNodeGen extends TypedNodes.hasProperty {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    /**
     * Starts at 0 and only gains bits, so 0b11 is the largest value it can reach.
     */
    @CompilationFinal private int state_;

    private hasPropertyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Decides whether fallback may run for these operands; a (VmTyped, String) pair belongs to
     * eval and must not reach it. When the eval bit is set, the fast path has already tried eval
     * and failed its type checks before calling this, so the pair cannot be (VmTyped, String) and
     * the check is skipped. When only the fallback bit is set, such a pair returns false, which
     * forces respecialization to enable eval.
     */
    private boolean fallbackGuard(int state_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
        return true;
      }
      if (receiverNodeValue_ instanceof VmTyped) {
        if (arg1NodeValue_ instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      // The receiver and then the argument are each evaluated exactly once, in that order, before
      // any guard.
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        // Example: a first call with a VmTyped and a String sets 0b1. A later call with an Integer
        // key fails eval's checks, finds the fallback bit unset and respecializes to 0b11. After
        // that, both routes run without leaving compiled code.
        if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
          if (receiverNodeValue_ instanceof VmTyped) {
            VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
            if (arg1NodeValue_ instanceof String) {
              String arg1NodeValue__ = (String) arg1NodeValue_;
              return eval(receiverNodeValue__, arg1NodeValue__);
            }
          }
        }
        if ((state_ & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
          if (fallbackGuard(state_, receiverNodeValue_, arg1NodeValue_)) {
            return fallback(receiverNodeValue_, arg1NodeValue_);
          }
        }
      }
      // Reached when nothing is enabled yet, or when the operands need a route whose bit is not
      // set. Null operands count here until fallback is enabled.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Slow path that never throws by itself: a (VmTyped, String) pair enables and runs eval, and
     * every other pair, null included, enables and runs fallback.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (arg1NodeValue instanceof String) {
          String arg1NodeValue_ = (String) arg1NodeValue;
          state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
          this.state_ = state_;
          return eval(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // The bit is written before the call, so fallback stays enabled even if it throws.
      state_ = state_ | 0b10 /* add-active fallback(Object, Object) */;
      this.state_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      // With two possible bits, 0b01 or 0b10 is MONOMORPHIC and 0b11 is POLYMORPHIC.
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    /**
     * The two expressions become the receiver and second-argument children, in that order, which
     * is also their order of evaluation.
     */
    @NeverDefault
    public static TypedNodes.hasProperty create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new hasPropertyNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(TypedNodes.getProperty.class)
  public static final class getPropertyNodeGen extends TypedNodes.getProperty {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilationFinal private int state_;

    private getPropertyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Same rule as in hasProperty: the guard is skipped once eval is enabled, and otherwise it
     * refuses a (VmTyped, String) pair so that eval gets enabled.
     */
    private boolean fallbackGuard(int state_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
        return true;
      }
      if (receiverNodeValue_ instanceof VmTyped) {
        if (arg1NodeValue_ instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // eval is tried before fallback, so a (VmTyped, String) pair goes to eval whenever its bit
      // is set.
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
          if (receiverNodeValue_ instanceof VmTyped) {
            VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
            if (arg1NodeValue_ instanceof String) {
              String arg1NodeValue__ = (String) arg1NodeValue_;
              return eval(receiverNodeValue__, arg1NodeValue__);
            }
          }
        }
        if ((state_ & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
          if (fallbackGuard(state_, receiverNodeValue_, arg1NodeValue_)) {
            return fallback(receiverNodeValue_, arg1NodeValue_);
          }
        }
      }
      // A miss here always ends in a successful specialization, since executeAndSpecialize can
      // always pick fallback.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (arg1NodeValue instanceof String) {
          String arg1NodeValue_ = (String) arg1NodeValue;
          state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
          this.state_ = state_;
          return eval(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Reached for any pair that is not (VmTyped, String), such as a null argument or a receiver
      // of another type.
      state_ = state_ | 0b10 /* add-active fallback(Object, Object) */;
      this.state_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypedNodes.getProperty create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new getPropertyNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(TypedNodes.getPropertyOrNull.class)
  public static final class getPropertyOrNullNodeGen extends TypedNodes.getPropertyOrNull {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilationFinal private int state_;

    private getPropertyOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * With only 0b10 set, a call with a VmTyped and a String returns false here, so the next step
     * respecializes and sets 0b1.
     */
    private boolean fallbackGuard(int state_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
        return true;
      }
      if (receiverNodeValue_ instanceof VmTyped) {
        if (arg1NodeValue_ instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // While state_ is 0, both checks are skipped and the first call always goes to
      // executeAndSpecialize.
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
          if (receiverNodeValue_ instanceof VmTyped) {
            VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
            if (arg1NodeValue_ instanceof String) {
              String arg1NodeValue__ = (String) arg1NodeValue_;
              return eval(receiverNodeValue__, arg1NodeValue__);
            }
          }
        }
        if ((state_ & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
          if (fallbackGuard(state_, receiverNodeValue_, arg1NodeValue_)) {
            return fallback(receiverNodeValue_, arg1NodeValue_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (arg1NodeValue instanceof String) {
          String arg1NodeValue_ = (String) arg1NodeValue;
          state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
          this.state_ = state_;
          return eval(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // The route is chosen from the operand types only, with no value guard, so once this bit is
      // set every non-matching pair stays on the fast path.
      state_ = state_ | 0b10 /* add-active fallback(Object, Object) */;
      this.state_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    /**
     * Argument order matters: the first expression is the receiver tested for VmTyped and the
     * second is the key tested for String.
     */
    @NeverDefault
    public static TypedNodes.getPropertyOrNull create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new getPropertyOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(TypedNodes.toMap.class)
  public static final class toMapNodeGen extends TypedNodes.toMap {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private toMapNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // Once the bit is set, the only check is the instanceof. There is no per-value guard, so any
      // VmTyped receiver stays on the fast path.
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue_ instanceof VmTyped) {
          VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
          return this.eval(receiverNodeValue__);
        }
      }
      // Only the very first call, or a receiver that is not a VmTyped (null included), reaches
      // here.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Sets the single bit and returns the VmMap from eval; any other value throws
     * UnsupportedSpecializationException, so the node never gains a second route.
     */
    private VmMap executeAndSpecialize(Object receiverNodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        this.state_ = state_;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      // Since 0b1 is the only bit, any nonzero state is MONOMORPHIC and no polymorphic case
      // exists.
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TypedNodes.toMap create(ExpressionNode receiverNode) {
      return new toMapNodeGen(receiverNode);
    }
  }

  @GeneratedBy(TypedNodes.toDynamic.class)
  public static final class toDynamicNodeGen extends TypedNodes.toDynamic {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private toDynamicNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // Runs eval directly for any VmTyped once state_ is nonzero; no other guard applies.
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue_ instanceof VmTyped) {
          VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
          return this.eval(receiverNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Setting the bit a second time leaves state_ unchanged. A receiver that is not a VmTyped
     * throws on every call, because no route accepts it.
     */
    private VmObjectLike executeAndSpecialize(Object receiverNodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        this.state_ = state_;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      // With a single possible bit, the cost is either UNINITIALIZED or MONOMORPHIC.
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : NodeCost.MONOMORPHIC;
    }

    /**
     * The only outside way to build the node; the expression becomes its receiver child.
     */
    @NeverDefault
    public static TypedNodes.toDynamic create(ExpressionNode receiverNode) {
      return new toDynamicNodeGen(receiverNode);
    }
  }
}
