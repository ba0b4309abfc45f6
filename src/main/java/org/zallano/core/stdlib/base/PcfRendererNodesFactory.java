/*
 * Builds the nodes for renderDocument and renderValue of PcfRendererNodes. Each node evaluates a
 * receiver expression and one argument expression, then calls eval when the receiver is a VmTyped
 * and fallback for any other receiver. A per-node int of bits records which of those two calls the
 * node has already made. executeGeneric takes its fast path only when a set bit matches the
 * inputs; otherwise it leaves compiled code and goes through executeAndSpecialize, which sets the
 * bit and makes the call.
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

@GeneratedBy(PcfRendererNodes.class)
public final class PcfRendererNodesFactory {
  /**
   * Node for renderDocument. The argument reaches eval or fallback untyped, so only the receiver's
   * type chooses the path.
   */
  @GeneratedBy(PcfRendererNodes.renderDocument.class)
  public static final class renderDocumentNodeGen
      extends PcfRendererNodes.renderDocument {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    /**
     * Bit 0b1 marks eval(VmTyped, Object) as seen and 0b10 marks fallback. Bits are only added,
     * never cleared. The field is compilation-final, so it is written only after
     * transferToInterpreterAndInvalidate has dropped compiled code that assumed the old value.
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
     * Yields false only for a VmTyped receiver while the eval bit is still clear. That pushes the
     * value into executeAndSpecialize instead of letting fallback take it. Once eval is active the
     * guard accepts every input, and the argument never affects the result.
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
      // Both children run before the state is tested, receiver first, so the argument is evaluated
      // on every path, fallback included.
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

    /**
     * Example: a first call with a non-VmTyped receiver sets state to 0b10. A later VmTyped
     * receiver fails fallbackGuard_, lands here and turns state into 0b11. After that both
     * fast-path tests are live and this method is not reached again.
     */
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
        // Masking with state minus one clears the lowest set bit, leaving zero only when one bit
        // is on. 0b10 & 0b01 is 0, giving MONOMORPHIC; 0b11 & 0b10 is 0b10, giving POLYMORPHIC.
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static PcfRendererNodes.renderDocument create(ExpressionNode receiverNode,
                                                         ExpressionNode arg1Node) {
      return new renderDocumentNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for renderValue, with the same receiver-type split, bit layout and specialization order
   * as renderDocumentNodeGen.
   */
  @GeneratedBy(PcfRendererNodes.renderValue.class)
  public static final class renderValueNodeGen extends PcfRendererNodes.renderValue {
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
    public static PcfRendererNodes.renderValue create(ExpressionNode receiverNode,
                                                      ExpressionNode arg1Node) {
      return new renderValueNodeGen(receiverNode, arg1Node);
    }
  }
}
