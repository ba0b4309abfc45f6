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

  /**
   * Wraps TypedNodes.hasProperty with two paths: eval for a VmTyped receiver with a String
   * argument, and fallback for every other pair, nulls included. Unlike the single-path nodes, it
   * never throws for unsupported input.
   */
  @GeneratedBy(TypedNodes.hasProperty.class)
  public static final class hasPropertyNodeGen extends TypedNodes.hasProperty {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode argNode_;
    /**
     * 0b1 marks eval as active and 0b10 marks fallback; both can be set at once.
     */
    @CompilationFinal private int state_;

    private hasPropertyNodeGen(ExpressionNode receiverNode__, ExpressionNode argNode__) {
      this.receiverNode_ = receiverNode__;
      this.argNode_ = argNode__;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return argNode_;
    }

    /**
     * Before eval is active, a VmTyped/String pair must be refused here, or fallback would take it
     * and eval would never activate. Once bit 0b1 is set, executeGeneric has already tried eval,
     * so the guard accepts anything that gets this far.
     */
    private boolean fallbackGuard(int state_, Object receiverNodeNodeValue_, Object argNodeNodeValue_) {
      if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
        return true;
      }
      if (receiverNodeNodeValue_ instanceof VmTyped) {
        if (argNodeNodeValue_ instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      // The receiver is evaluated before the argument, and both before any state test. On a miss
      // these values are passed on, so neither child is evaluated twice.
      Object receiverNodeNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object argNodeNodeValue_ = this.argNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        // eval is tried before fallback. With both bits set, fallbackGuard accepts everything, so
        // swapping the order would let fallback take VmTyped/String pairs.
        if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
          if (receiverNodeNodeValue_ instanceof VmTyped) {
            VmTyped receiverNodeNodeValue__ = (VmTyped) receiverNodeNodeValue_;
            if (argNodeNodeValue_ instanceof String) {
              String argNodeNodeValue__ = (String) argNodeNodeValue_;
              return eval(receiverNodeNodeValue__, argNodeNodeValue__);
            }
          }
        }
        if ((state_ & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
          if (fallbackGuard(state_, receiverNodeNodeValue_, argNodeNodeValue_)) {
            return fallback(receiverNodeNodeValue_, argNodeNodeValue_);
          }
        }
      }
      // Compiled code that assumed the current state_ is discarded before executeAndSpecialize
      // adds a bit.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeNodeValue_, argNodeNodeValue_);
    }

    /**
     * Example: a first call with a VmTyped and a non-String argument sets 0b10. A later call with
     * a VmTyped and "x" fails fallbackGuard and lands here. This sets 0b11, after which getCost
     * reports POLYMORPHIC.
     */
    private Object executeAndSpecialize(Object receiverNodeNodeValue, Object argNodeNodeValue) {
      int state_ = this.state_;
      if (receiverNodeNodeValue instanceof VmTyped) {
        VmTyped receiverNodeNodeValue_ = (VmTyped) receiverNodeNodeValue;
        if (argNodeNodeValue instanceof String) {
          String argNodeNodeValue_ = (String) argNodeNodeValue;
          state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
          this.state_ = state_;
          return eval(receiverNodeNodeValue_, argNodeNodeValue_);
        }
      }
      // Any pair not matched above, including a null receiver or argument, activates fallback.
      state_ = state_ | 0b10 /* add-active fallback(Object, Object) */;
      this.state_ = state_;
      return fallback(receiverNodeNodeValue, argNodeNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    /**
     * Never returns null.
     */
    @NeverDefault
    public static TypedNodes.hasProperty create(ExpressionNode receiverNode__,
        ExpressionNode argNode__) {
      return new hasPropertyNodeGen(receiverNode__, argNode__);
    }
  }

  /**
   * Same two-path scheme as hasPropertyNodeGen, over TypedNodes.getProperty.
   */
  @GeneratedBy(TypedNodes.getProperty.class)
  public static final class getPropertyNodeGen extends TypedNodes.getProperty {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode argNode_;
    @CompilationFinal private int state_;

    private getPropertyNodeGen(ExpressionNode receiverNode__, ExpressionNode argNode__) {
      this.receiverNode_ = receiverNode__;
      this.argNode_ = argNode__;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return argNode_;
    }

    private boolean fallbackGuard(int state_, Object receiverNodeNodeValue_, Object argNodeNodeValue_) {
      if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
        return true;
      }
      if (receiverNodeNodeValue_ instanceof VmTyped) {
        if (argNodeNodeValue_ instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object argNodeNodeValue_ = this.argNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
          if (receiverNodeNodeValue_ instanceof VmTyped) {
            VmTyped receiverNodeNodeValue__ = (VmTyped) receiverNodeNodeValue_;
            if (argNodeNodeValue_ instanceof String) {
              String argNodeNodeValue__ = (String) argNodeNodeValue_;
              return eval(receiverNodeNodeValue__, argNodeNodeValue__);
            }
          }
        }
        if ((state_ & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
          if (fallbackGuard(state_, receiverNodeNodeValue_, argNodeNodeValue_)) {
            return fallback(receiverNodeNodeValue_, argNodeNodeValue_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeNodeValue_, argNodeNodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeNodeValue, Object argNodeNodeValue) {
      int state_ = this.state_;
      if (receiverNodeNodeValue instanceof VmTyped) {
        VmTyped receiverNodeNodeValue_ = (VmTyped) receiverNodeNodeValue;
        if (argNodeNodeValue instanceof String) {
          String argNodeNodeValue_ = (String) argNodeNodeValue;
          state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
          this.state_ = state_;
          return eval(receiverNodeNodeValue_, argNodeNodeValue_);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback(Object, Object) */;
      this.state_ = state_;
      return fallback(receiverNodeNodeValue, argNodeNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypedNodes.getProperty create(ExpressionNode receiverNode__,
        ExpressionNode argNode__) {
      return new getPropertyNodeGen(receiverNode__, argNode__);
    }
  }

  /**
   * Same two-path scheme as hasPropertyNodeGen, over TypedNodes.getPropertyOrNull.
   */
  @GeneratedBy(TypedNodes.getPropertyOrNull.class)
  public static final class getPropertyOrNullNodeGen extends TypedNodes.getPropertyOrNull {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode argNode_;
    @CompilationFinal private int state_;

    private getPropertyOrNullNodeGen(ExpressionNode receiverNode__, ExpressionNode argNode__) {
      this.receiverNode_ = receiverNode__;
      this.argNode_ = argNode__;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return argNode_;
    }

    private boolean fallbackGuard(int state_, Object receiverNodeNodeValue_, Object argNodeNodeValue_) {
      if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
        return true;
      }
      if (receiverNodeNodeValue_ instanceof VmTyped) {
        if (argNodeNodeValue_ instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object argNodeNodeValue_ = this.argNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-state_0 eval(VmTyped, String) */ ) {
          if (receiverNodeNodeValue_ instanceof VmTyped) {
            VmTyped receiverNodeNodeValue__ = (VmTyped) receiverNodeNodeValue_;
            if (argNodeNodeValue_ instanceof String) {
              String argNodeNodeValue__ = (String) argNodeNodeValue_;
              return eval(receiverNodeNodeValue__, argNodeNodeValue__);
            }
          }
        }
        if ((state_ & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
          if (fallbackGuard(state_, receiverNodeNodeValue_, argNodeNodeValue_)) {
            return fallback(receiverNodeNodeValue_, argNodeNodeValue_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeNodeValue_, argNodeNodeValue_);
    }

    private Object executeAndSpecialize(Object receiverNodeNodeValue, Object argNodeNodeValue) {
      int state_ = this.state_;
      if (receiverNodeNodeValue instanceof VmTyped) {
        VmTyped receiverNodeNodeValue_ = (VmTyped) receiverNodeNodeValue;
        if (argNodeNodeValue instanceof String) {
          String argNodeNodeValue_ = (String) argNodeNodeValue;
          state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
          this.state_ = state_;
          return eval(receiverNodeNodeValue_, argNodeNodeValue_);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback(Object, Object) */;
      this.state_ = state_;
      return fallback(receiverNodeNodeValue, argNodeNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypedNodes.getPropertyOrNull create(ExpressionNode receiverNode__,
        ExpressionNode argNode__) {
      return new getPropertyOrNullNodeGen(receiverNode__, argNode__);
    }
  }

  /**
   * Wraps TypedNodes.toMap with a single eval path for VmTyped receivers. Anything else, null
   * included, ends in UnsupportedSpecializationException.
   */
  @GeneratedBy(TypedNodes.toMap.class)
  public static final class toMapNodeGen extends TypedNodes.toMap {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private toMapNodeGen(ExpressionNode receiverNode__) {
      this.receiverNode_ = receiverNode__;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // Only one bit exists, so any nonzero state means eval is active and no bit test is needed.
      if (state_ != 0 /* is-active */) {
        if (receiverNodeNodeValue_ instanceof VmTyped) {
          VmTyped receiverNodeNodeValue__ = (VmTyped) receiverNodeNodeValue_;
          return this.eval(receiverNodeNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeNodeValue_);
    }

    private VmMap executeAndSpecialize(Object receiverNodeNodeValue) {
      int state_ = this.state_;
      if (receiverNodeNodeValue instanceof VmTyped) {
        VmTyped receiverNodeNodeValue_ = (VmTyped) receiverNodeNodeValue;
        state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        this.state_ = state_;
        return eval(receiverNodeNodeValue_);
      }
      // Only receivers that are not VmTyped reach this point.
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeNodeValue);
    }

    /**
     * With one possible bit, this node is never POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TypedNodes.toMap create(ExpressionNode receiverNode__) {
      return new toMapNodeGen(receiverNode__);
    }
  }

  /**
   * Same single-path shape as toMapNodeGen, over TypedNodes.toDynamic; the result is typed as
   * VmObjectLike.
   */
  @GeneratedBy(TypedNodes.toDynamic.class)
  public static final class toDynamicNodeGen extends TypedNodes.toDynamic {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private toDynamicNodeGen(ExpressionNode receiverNode__) {
      this.receiverNode_ = receiverNode__;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if (receiverNodeNodeValue_ instanceof VmTyped) {
          VmTyped receiverNodeNodeValue__ = (VmTyped) receiverNodeNodeValue_;
          return this.eval(receiverNodeNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeNodeValue_);
    }

    private VmObjectLike executeAndSpecialize(Object receiverNodeNodeValue) {
      int state_ = this.state_;
      if (receiverNodeNodeValue instanceof VmTyped) {
        VmTyped receiverNodeNodeValue_ = (VmTyped) receiverNodeNodeValue;
        state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        this.state_ = state_;
        return eval(receiverNodeNodeValue_);
      }
      // Only receivers that are not VmTyped, null included, reach this point.
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TypedNodes.toDynamic create(ExpressionNode receiverNode__) {
      return new toDynamicNodeGen(receiverNode__);
    }
  }
}
