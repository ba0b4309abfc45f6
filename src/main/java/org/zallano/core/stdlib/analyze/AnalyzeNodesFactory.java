/*
 * Builds the executable node for importGraph, which evaluates a receiver and one argument and then
 * dispatches on their runtime types. The int state_0_ records which paths have been seen: bit 0b1
 * sends a VmTyped receiver with a VmSet argument to eval, and bit 0b10 sends everything else to
 * fallback. executeGeneric runs only the paths already enabled. Otherwise it drops to the
 * interpreter, where executeAndSpecialize enables the matching bit and computes the result.
 */
package org.zallano.core.stdlib.analyze;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(AnalyzeNodes.class)
public final class AnalyzeNodesFactory {
  @GeneratedBy(AnalyzeNodes.importGraph.class)
  public static final class importGraphNodeGen extends AnalyzeNodes.importGraph {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Bit set of enabled paths; it only ever gains bits through OR. CompilationFinal lets compiled
     * code treat it as a constant, so the one write path, executeAndSpecialize, is reached only
     * after transferToInterpreterAndInvalidate discards that code.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private importGraphNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only when the eval path is not yet enabled but would accept these values, so
     * such values go to executeAndSpecialize and enable eval instead of being sent to fallback.
     */
    private boolean fallbackGuard_(int state_0_, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0_ & 0b1)) == 0
          && (receiverNodeValue_ instanceof VmTyped)
          && (arg1NodeValue_ instanceof VmSet)) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_;
      Object arg1NodeValue_;
      // Both children run before any type check, receiver first, so their side effects happen once
      // and in this order on every path.
      receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (((state_0 & 0b1)) != 0
            && (receiverNodeValue_ instanceof VmTyped)
            && (arg1NodeValue_ instanceof VmSet)) {
          VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
          VmSet arg1NodeValue__ = (VmSet) arg1NodeValue_;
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

    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if ((receiverNodeValue_ instanceof VmTyped) && (arg1NodeValue_ instanceof VmSet)) {
        VmTyped receiverNodeValue__ = (VmTyped) receiverNodeValue_;
        VmSet arg1NodeValue__ = (VmSet) arg1NodeValue_;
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
      // Clearing the lowest set bit leaves zero exactly when one path is enabled; state 0b11 gives
      // 0b11 & 0b10 = 0b10, so having both paths reports POLYMORPHIC.
      if ((state & (state - 1)) == 0 /* is power-of-two */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static AnalyzeNodes.importGraph create(
        ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new importGraphNodeGen(receiverNode, arg1Node);
    }
  }
}
