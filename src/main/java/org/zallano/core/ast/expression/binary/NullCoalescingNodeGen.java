/*
 * Evaluates a null-coalescing expression as a Truffle node that specializes on the runtime type of
 * its left operand. executeGeneric evaluates the left child, then uses bits in state to choose a
 * path: bit 0b1 sends a VmNull to eval together with the frame, and bit 0b10 sends any other value
 * to fallback. A value that no active bit accepts leaves compiled code, and executeAndSpecialize
 * records its case in state before handling it. getCost reports polymorphism from the same bits.
 */
package org.zallano.core.ast.expression.binary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmNull;

@GeneratedBy(NullCoalescingNode.class)
public final class NullCoalescingNodeGen extends NullCoalescingNode {

  @Node.Child private ExpressionNode leftNode;

  /**
   * Bit 0b1 is set once a VmNull left value has been seen and bit 0b10 once any other value has; 0
   * means the node has not executed yet.
   */
  @CompilerDirectives.CompilationFinal private int state;

  private NullCoalescingNodeGen(
      SourceSection sourceSection, ExpressionNode rightNode, ExpressionNode leftNode) {
    super(sourceSection, rightNode);
    this.leftNode = leftNode;
  }

  @Override
  protected ExpressionNode getLeftNode() {
    return this.leftNode;
  }

  /**
   * A VmNull arriving while bit 0b1 is still clear is refused here, so it goes through
   * specialization and sets that bit instead of reaching fallback.
   */
  private boolean fallbackGuard(int state, Object leftNodeValue) {
    if ((state & 0b1) == 0 /* is-not eval(VmNull) */ && leftNodeValue instanceof VmNull) {
      return false;
    }
    return true;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    int state = this.state;
    Object leftNodeValue = this.leftNode.executeGeneric(frame);
    if (state != 0 /* is-active */) {
      if ((state & 0b1) != 0 /* is-active eval(VmNull) */ && leftNodeValue instanceof VmNull vmNull) {
        return eval(frame, vmNull);
      } else if ((state & 0b10) != 0 /* is-active fallback(Object) */ && fallbackGuard(state, leftNodeValue)) {
        return fallback(leftNodeValue);
      }
    }
    // state is compilation-final and is about to change, so compiled code built on the old state
    // must be discarded.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frame, leftNodeValue);
  }

  private Object executeAndSpecialize(VirtualFrame frame, Object leftNodeValue) {
    int state = this.state;
    if (leftNodeValue instanceof VmNull) {
      // Bits are only OR-ed in, so state grows from 0 to at most 0b11 and never shrinks.
      this.state = state = state | 0b1 /* add-active eval(VmNull) */;
      return eval(frame, (VmNull) leftNodeValue);
    } else {
      this.state = state = state | 0b10 /* add-active fallback(Object) */;
      return fallback(leftNodeValue);
    }
  }

  @Override
  public NodeCost getCost() {
    int state = this.state;
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // Clearing the lowest set bit leaves zero only when one bit is set: 0b10 & 0b01 = 0 gives
      // MONOMORPHIC, while 0b11 & 0b10 = 0b10 gives POLYMORPHIC.
      if ((state & (state - 1)) == 0 /* is-single-active  */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }
  }

  @NeverDefault
  public static NullCoalescingNode create(
      SourceSection sourceSection, ExpressionNode rightNode, ExpressionNode leftNode) {
    return new NullCoalescingNodeGen(sourceSection, rightNode, leftNode);
  }
}
