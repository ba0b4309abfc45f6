/*
 * Evaluates a pipe expression as a Truffle node that specializes on whether its right operand is a
 * VmFunction. executeGeneric evaluates the left child and then the right child, and checks the
 * bits in state: 0b1 sends a VmFunction right value to eval with the left value, and 0b10 sends
 * any other pair to fallback. A pair that no active bit accepts drops to the interpreter, where
 * executeAndSpecialize adds the matching bit and handles the pair. getCost reads the same bits.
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
import org.zallano.core.runtime.VmFunction;

@GeneratedBy(PipeNode.class)
public final class PipeNodeGen extends PipeNode {

  @Node.Child private ExpressionNode leftNode;
  @Node.Child private ExpressionNode rightNode;

  /**
   * 0b1 is set after a VmFunction right value and 0b10 after any other; both may be set.
   */
  @CompilerDirectives.CompilationFinal private int state;

  private PipeNodeGen(
      SourceSection sourceSection, ExpressionNode leftNode, ExpressionNode rightNode) {
    super(sourceSection);
    this.leftNode = leftNode;
    this.rightNode = rightNode;
  }

  @Override
  protected ExpressionNode getLeftNode() {
    return this.leftNode;
  }

  @Override
  protected ExpressionNode getRightNode() {
    return this.rightNode;
  }

  /**
   * Returns false only for a VmFunction right value seen before bit 0b1 is set, which forces
   * specialization so that the function reaches eval rather than fallback.
   */
  private boolean fallbackGuard(int state, Object leftNodeValue, Object rightNodeValue) {
    if ((state & 0b1) == 0 /* is-not eval(VmFunction) */ && rightNodeValue instanceof VmFunction) {
      return false;
    }
    return true;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    int state = this.state;
    Object leftNodeValue = this.leftNode.executeGeneric(frame);
    // Both operands are evaluated before any type check, so the left side always runs even when
    // the right value turns out not to be a function.
    Object rightNodeValue = this.rightNode.executeGeneric(frame);
    if (state != 0 /* is-active */) {
      if ((state & 0b1) != 0 /* is-active eval(VmFunction) */ && rightNodeValue instanceof VmFunction function) {
        return eval(leftNodeValue, function);
      } else if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */ && fallbackGuard(state, leftNodeValue, rightNodeValue)) {
        return fallback(leftNodeValue, rightNodeValue);
      }
    }
    // state is compilation-final, so compiled code must be invalidated before executeAndSpecialize
    // changes it.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(leftNodeValue, rightNodeValue);
  }

  private Object executeAndSpecialize(Object leftNodeValue, Object rightNodeValue) {
    int state = this.state;
    if (rightNodeValue instanceof VmFunction) {
      // For example, a first call with a function sets state to 0b01, and a later non-function
      // right value adds 0b10, giving 0b11.
      this.state = state = state | 0b1 /* add-active eval(VmFunction) */;
      return eval(leftNodeValue, (VmFunction) rightNodeValue);
    } else {
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(leftNodeValue, rightNodeValue);
    }
  }

  @Override
  public NodeCost getCost() {
    int state = this.state;
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      if ((state & (state - 1)) == 0 /* is-single-active  */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }
  }

  /**
   * The constructor is private, so this factory is the only way to build the node.
   */
  @NeverDefault
  public static PipeNode create(
      SourceSection sourceSection, ExpressionNode leftNode, ExpressionNode rightNode) {
    return new PipeNodeGen(sourceSection, leftNode, rightNode);
  }
}
