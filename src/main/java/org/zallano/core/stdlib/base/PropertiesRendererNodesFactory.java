/*
 * Supplies the nodes for renderDocument and renderValue of PropertiesRendererNodes, each taking a
 * receiver subtree and one argument subtree. After both are evaluated, a VmTyped receiver goes to
 * eval and anything else goes to fallback. Which of the two has been used is kept as bits in
 * state_0_, read on the fast path and by getCost. Inputs the bits do not cover are sent, after
 * invalidation, to executeAndSpecialize to extend the state.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(PropertiesRendererNodes.class)
public final class PropertiesRendererNodesFactory {
  /**
   * Node for renderDocument; the choice between eval and fallback depends on the receiver alone.
   */
  @GeneratedBy(PropertiesRendererNodes.renderDocument.class)
  public static final class renderDocumentNodeGen
      extends PropertiesRendererNodes.renderDocument {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    /**
     * Zero means no call yet; 0b1 records eval and 0b10 records fallback, so the reachable values
     * are 0, 0b1, 0b10 and 0b11.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private renderDocumentNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode_ = receiverNode;
      this.arg1Node_ = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node_;
    }

    /**
     * Stops fallback from handling a VmTyped receiver before eval has been activated. Such a call
     * then takes the specialization path, and the state gains the eval bit rather than staying
     * fallback-only.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state_0 & 0b1) == 0 /* is-not receiverNodeValue_ instanceof VmTyped */ && receiverNodeValue instanceof VmTyped) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      // The receiver is computed before the argument, and both are computed before any dispatch
      // decision.
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0 /* is-active */) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmTyped, Object) */ && receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          return eval(receiverNodeValue_, arg1NodeValue);
        }
        // With both bits set, a VmTyped receiver is caught by the eval test above, so only other
        // receivers arrive here. With only 0b10 set, the guard filters out VmTyped.
        if ((state_0 & 0b10) != 0 /* is-active fallback(Object, Object) */ && fallbackGuard_(state_0, receiverNodeValue, arg1NodeValue)) {
          return fallback(receiverNodeValue, arg1NodeValue);
        }
      }
      // Covers a fresh node (state 0) as well as an input that matches no active bit; compiled
      // code is dropped before state_0_ changes.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue, arg1NodeValue);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        // The new bit is ORed into the current value, so an earlier fallback bit survives and the
        // node becomes polymorphic.
        this.state_0_ = state_0 = state_0 | 0b1 /* add eval(VmTyped, Object) */;
        return eval(receiverNodeValue_, arg1NodeValue);
      }
      this.state_0_ = state_0 = state_0 | 0b10 /* add fallback(Object, Object) */;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // True for exactly one set bit: 0b1 or 0b10 gives MONOMORPHIC, 0b11 falls through to
        // POLYMORPHIC.
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Sole way to build this node since the constructor is private; the result is declared never
     * null.
     */
    @NeverDefault
    public static PropertiesRendererNodes.renderDocument create(ExpressionNode receiverNode,
                                                                ExpressionNode arg1Node) {
      return new renderDocumentNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for renderValue, dispatching exactly as renderDocumentNodeGen in this file does.
   */
  @GeneratedBy(PropertiesRendererNodes.renderValue.class)
  public static final class renderValueNodeGen extends PropertiesRendererNodes.renderValue {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private renderValueNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode_ = receiverNode;
      this.arg1Node_ = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node_;
    }

    private boolean fallbackGuard_(int state_0, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state_0 & 0b1) == 0 /* is-not receiverNodeValue_ instanceof VmTyped */ && receiverNodeValue instanceof VmTyped) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0 /* is-active */) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmTyped, Object) */ && receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          return eval(receiverNodeValue_, arg1NodeValue);
        }
        if ((state_0 & 0b10) != 0 /* is-active fallback(Object, Object) */ && fallbackGuard_(state_0, receiverNodeValue, arg1NodeValue)) {
          return fallback(receiverNodeValue, arg1NodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue, arg1NodeValue);
    }

    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        this.state_0_ = state_0 = state_0 | 0b1 /* add eval(VmTyped, Object) */;
        return eval(receiverNodeValue_, arg1NodeValue);
      }
      this.state_0_ = state_0 = state_0 | 0b10 /* add fallback(Object, Object) */;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PropertiesRendererNodes.renderValue create(ExpressionNode receiverNode,
                                                             ExpressionNode arg1Node) {
      return new renderValueNodeGen(receiverNode, arg1Node);
    }
  }
}
