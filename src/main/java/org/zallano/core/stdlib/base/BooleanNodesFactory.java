/*
 * Builds the executable nodes for the xor and implies operations on booleans. Both nodes dispatch
 * the same way: bit 0b1 of state_0_ enables eval on two primitive booleans, and bit 0b10 enables
 * fallback for anything else. While only the boolean path is enabled, children are asked for
 * unboxed booleans through executeBoolean. A child that throws UnexpectedResultException hands
 * back its actual value, which goes to executeAndSpecialize. Once fallback is enabled the nodes
 * evaluate children generically, and callers of executeBoolean receive results through
 * expectBoolean.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmTypesGen;

@GeneratedBy(BooleanNodes.class)
public final class BooleanNodesFactory {
  @GeneratedBy(BooleanNodes.xor.class)
  public static final class xorNodeGen extends BooleanNodes.xor {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Only ever gains bits. State 0b1 selects the unboxed path in executeGeneric and
     * executeBoolean, while any state containing 0b10 forces generic evaluation of both children.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private xorNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only for two Booleans while the eval path is still disabled, so they reach
     * executeAndSpecialize and enable eval instead of fallback.
     */
    private boolean fallbackGuard_(int state_0_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0_ & 0b1)) == 0
          && (receiverNodeValue_ instanceof Boolean)
          && (arg1NodeValue_ instanceof Boolean)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      // Fallback bit clear and state nonzero means the state is exactly 0b1, the boolean-only
      // case. State 0 also takes the generic path, which then specializes.
      if (((state_0 & 0b10)) == 0 && (state_0 != 0)) {
        return executeGeneric_boolean_boolean0(state_0, frameValue);
      } else {
        return executeGeneric_generic1(state_0, frameValue);
      }
    }

    /**
     * Asks each child for an unboxed boolean. If a child produces something else, the node leaves
     * compiled code and respecializes with the actual values.
     */
    private Object executeGeneric_boolean_boolean0(int state_0_, VirtualFrame frameValue) {
      boolean receiverNodeValue_;
      try {
        receiverNodeValue_ = receiverNode_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The receiver's real value comes from ex.getResult(). arg1 is still evaluated,
        // generically because its type is unknown, so both children run exactly once before
        // executeAndSpecialize.
        Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
        return executeAndSpecialize(ex.getResult(), arg1NodeValue_);
      }
      boolean arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The receiver already produced a boolean, which is boxed for executeAndSpecialize
        // together with arg1's actual value.
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // This path is chosen only when the state is 0b1, so eval is already enabled.
      assert ((state_0_ & 0b1)) != 0;
      return eval(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state_0_, VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_;
      Object arg1NodeValue_;
      receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (((state_0 & 0b1)) != 0
            && (receiverNodeValue_ instanceof Boolean)
            && (arg1NodeValue_ instanceof Boolean)) {
          boolean receiverNodeValue__ = (boolean) receiverNodeValue_;
          boolean arg1NodeValue__ = (boolean) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Checked after the eval test. For example, at state 0b11 two Booleans return from eval,
        // and any other pair reaches fallback here.
        if (((state_0 & 0b10)) != 0
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_0 = state_0_;
      // With fallback enabled the result may not be boolean, so the generic path is used, and
      // expectBoolean turns a non-boolean result into UnexpectedResultException for the caller.
      if (((state_0 & 0b10)) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      boolean receiverNodeValue_;
      try {
        receiverNodeValue_ = receiverNode_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
        return VmTypesGen.expectBoolean(executeAndSpecialize(ex.getResult(), arg1NodeValue_));
      }
      boolean arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, ex.getResult()));
      }
      // Reached with state 0 as well as 0b1. At state 0, a first call with true and false sets 0b1
      // and returns eval's result through executeAndSpecialize.
      if (((state_0 & 0b1)) != 0) {
        return eval(receiverNodeValue_, arg1NodeValue_);
      } else {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
      }
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      // Two Booleans enable eval. Every other pair, such as a Boolean with a non-boolean, enables
      // fallback, after which executeGeneric and executeBoolean stay on the generic path.
      if ((receiverNodeValue_ instanceof Boolean) && (arg1NodeValue_ instanceof Boolean)) {
        boolean receiverNodeValue__ = (boolean) receiverNodeValue_;
        boolean arg1NodeValue__ = (boolean) arg1NodeValue_;
        state_0 = state_0 | 0b1;
        state_0_ = state_0;
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      {
        state_0 = state_0 | 0b10;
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
      // One bit means MONOMORPHIC; 0b11, with both eval and fallback enabled, gives 0b11 & 0b10 =
      // 0b10 and so POLYMORPHIC.
      if ((state & (state - 1)) == 0 /* is power-of-two */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static BooleanNodes.xor create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new xorNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(BooleanNodes.implies.class)
  public static final class impliesNodeGen extends BooleanNodes.implies {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Same layout as in xor: 0b1 enables eval on booleans and 0b10 enables fallback.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private impliesNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state_0_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0_ & 0b1)) == 0
          && (receiverNodeValue_ instanceof Boolean)
          && (arg1NodeValue_ instanceof Boolean)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      // Only state 0b1 takes the unboxed path. After fallback is enabled, even boolean children
      // are evaluated generically and boxed.
      if (((state_0 & 0b10)) == 0 && (state_0 != 0)) {
        return executeGeneric_boolean_boolean0(state_0, frameValue);
      } else {
        return executeGeneric_generic1(state_0, frameValue);
      }
    }

    private Object executeGeneric_boolean_boolean0(int state_0_, VirtualFrame frameValue) {
      boolean receiverNodeValue_;
      try {
        receiverNodeValue_ = receiverNode_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // arg1 is evaluated even though the receiver failed, which keeps one evaluation of each
        // child before respecializing.
        Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
        return executeAndSpecialize(ex.getResult(), arg1NodeValue_);
      }
      boolean arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // Holds because state 0b1 is the only state that routes here.
      assert ((state_0_ & 0b1)) != 0;
      return eval(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state_0_, VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_;
      Object arg1NodeValue_;
      receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (((state_0 & 0b1)) != 0
            && (receiverNodeValue_ instanceof Boolean)
            && (arg1NodeValue_ instanceof Boolean)) {
          boolean receiverNodeValue__ = (boolean) receiverNodeValue_;
          boolean arg1NodeValue__ = (boolean) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if (((state_0 & 0b10)) != 0
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_0 = state_0_;
      // A caller that wants a boolean still gets one through expectBoolean when fallback is
      // enabled, or an UnexpectedResultException if fallback returns some other value.
      if (((state_0 & 0b10)) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      boolean receiverNodeValue_;
      try {
        receiverNodeValue_ = receiverNode_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
        return VmTypesGen.expectBoolean(executeAndSpecialize(ex.getResult(), arg1NodeValue_));
      }
      boolean arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeBoolean(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, ex.getResult()));
      }
      // At state 0 the boolean pair goes to executeAndSpecialize, which sets 0b1 and calls eval,
      // so later calls stay on this unboxed path.
      if (((state_0 & 0b1)) != 0) {
        return eval(receiverNodeValue_, arg1NodeValue_);
      } else {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
      }
    }

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      // The test is on boxed values because callers pass either children's generic results or an
      // exception's result.
      if ((receiverNodeValue_ instanceof Boolean) && (arg1NodeValue_ instanceof Boolean)) {
        boolean receiverNodeValue__ = (boolean) receiverNodeValue_;
        boolean arg1NodeValue__ = (boolean) arg1NodeValue_;
        state_0 = state_0 | 0b1;
        state_0_ = state_0;
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      {
        // Setting 0b10 never clears 0b1, so a node that has seen both boolean pairs and other
        // values keeps both paths enabled.
        state_0 = state_0 | 0b10;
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
      if ((state & (state - 1)) == 0 /* is power-of-two */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static BooleanNodes.implies create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new impliesNodeGen(receiverNode, arg1Node);
    }
  }
}
