/*
 * Supplies the nodes for four operations of RegexNodes: pattern and groupCount take only a VmRegex
 * receiver, while findMatchesIn and matchEntire also take one argument. Each node evaluates its
 * children, then checks bits in state_0_ to see whether the matching eval path is already active.
 * On a miss it invalidates compiled code and calls executeAndSpecialize, which sets the bit and
 * evaluates. The one-operand nodes have no fallback, so a receiver that is not a VmRegex raises
 * UnsupportedSpecializationException. The two-operand nodes send any other input pair to fallback
 * and may end up with both bits set.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmRegex;

@GeneratedBy(RegexNodes.class)
public final class RegexNodesFactory {
  /**
   * Node for pattern; it accepts only a VmRegex receiver.
   */
  @GeneratedBy(RegexNodes.pattern.class)
  public static final class patternNodeGen extends RegexNodes.pattern {
    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Only bit 0b1, for eval(VmRegex), is ever set, so the field is either 0 or 0b1.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private patternNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0 /* is-active */) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmRegex) */ && receiverNodeValue instanceof VmRegex) {
          VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
          return eval(receiverNodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    /**
     * eval's result is returned as a String here. A non-VmRegex receiver leaves state_0_ untouched
     * and throws. Such a receiver therefore never reaches a fast path, and each such call repeats
     * the invalidation in executeGeneric.
     */
    private String executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmRegex) {
        VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
        this.state_0_ = state_0 = state_0 | 0b1 /* add eval(VmRegex) */;
        return eval(receiverNodeValue_);
      }
      // The exception carries this node, the receiver child and the offending value, so the error
      // can point at the receiver expression.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * With a single possible bit, any non-zero state is one active specialization, so the bit test
     * used by the two-operand nodes is not needed.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static RegexNodes.pattern create(ExpressionNode receiverNode) {
      return new patternNodeGen(receiverNode);
    }
  }

  /**
   * Node for groupCount; like pattern it has one VmRegex specialization and no fallback.
   */
  @GeneratedBy(RegexNodes.groupCount.class)
  public static final class groupCountNodeGen extends RegexNodes.groupCount {
    @Node.Child private ExpressionNode receiverNode_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private groupCountNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode_;
    }

    /**
     * Despite the name, this entry point returns a long, so callers get the count without boxing.
     * It shares the bit check and executeAndSpecialize with executeGeneric.
     */
    @Override
    public long executeInt(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0 /* is-active */) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmRegex) */ && receiverNodeValue instanceof VmRegex) {
          VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
          return eval(receiverNodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0 /* is-active */) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmRegex) */ && receiverNodeValue instanceof VmRegex) {
          VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
          // The long from eval is boxed to a Long here, since this method returns Object.
          return eval(receiverNodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    /**
     * Returns a primitive long, so executeInt passes it through unchanged while executeGeneric
     * boxes it; a non-VmRegex receiver throws with no state change.
     */
    private long executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmRegex) {
        VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
        this.state_0_ = state_0 = state_0 | 0b1 /* add eval(VmRegex) */;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static RegexNodes.groupCount create(ExpressionNode receiverNode) {
      return new groupCountNodeGen(receiverNode);
    }
  }

  /**
   * Node for findMatchesIn. eval needs both a VmRegex receiver and a String argument; any other
   * pair goes to fallback.
   */
  @GeneratedBy(RegexNodes.findMatchesIn.class)
  public static final class findMatchesInNodeGen extends RegexNodes.findMatchesIn {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private findMatchesInNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only while the eval bit is clear and the inputs are a VmRegex and a String.
     * Such a pair then goes through executeAndSpecialize and activates eval instead of being taken
     * by fallback.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state_0 & 0b1) == 0 /* is-not receiverNodeValue_ instanceof VmRegex */ && receiverNodeValue instanceof VmRegex && arg1NodeValue instanceof String) {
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
        // A VmRegex receiver with a non-String argument passes the outer test but not the inner
        // one, so control drops to the fallback test below.
        if ((state_0 & 0b1) != 0 /* is-active eval(VmRegex, String) */ && receiverNodeValue instanceof VmRegex) {
          VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
          if (arg1NodeValue instanceof String) {
            String arg1NodeValue_ = (String) arg1NodeValue;
            return eval(receiverNodeValue_, arg1NodeValue_);
          }
        }
        // Example: with state 0b1, a VmRegex receiver and a non-String argument fail the eval
        // test. The fallback bit is clear, so they go to specialization, and the state becomes
        // 0b11.
        if ((state_0 & 0b10) != 0 /* is-active fallback(Object, Object) */ && fallbackGuard_(state_0, receiverNodeValue, arg1NodeValue)) {
          return fallback(receiverNodeValue, arg1NodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue, arg1NodeValue);
    }

    /**
     * Both type tests must pass before the eval bit is added. A VmRegex receiver alone, with a
     * non-String argument, records the fallback bit instead.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmRegex) {
        VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
        if (arg1NodeValue instanceof String) {
          String arg1NodeValue_ = (String) arg1NodeValue;
          this.state_0_ = state_0 = state_0 | 0b1 /* add eval(VmRegex, String) */;
          return eval(receiverNodeValue_, arg1NodeValue_);
        }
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
        // 0b1 or 0b10 alone is MONOMORPHIC; 0b11 means both eval and fallback have run and is
        // POLYMORPHIC.
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static RegexNodes.findMatchesIn create(ExpressionNode receiverNode,
                                                  ExpressionNode arg1Node) {
      return new findMatchesInNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for matchEntire, with the same operand types, bit layout and dispatch rules as
   * findMatchesInNodeGen.
   */
  @GeneratedBy(RegexNodes.matchEntire.class)
  public static final class matchEntireNodeGen extends RegexNodes.matchEntire {
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private matchEntireNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Accepts every pair except a VmRegex with a String while eval is still inactive. Such a pair
     * is left for specialization.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state_0 & 0b1) == 0 /* is-not receiverNodeValue_ instanceof VmRegex */ && receiverNodeValue instanceof VmRegex && arg1NodeValue instanceof String) {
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
        if ((state_0 & 0b1) != 0 /* is-active eval(VmRegex, String) */ && receiverNodeValue instanceof VmRegex) {
          VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
          if (arg1NodeValue instanceof String) {
            String arg1NodeValue_ = (String) arg1NodeValue;
            return eval(receiverNodeValue_, arg1NodeValue_);
          }
        }
        // Runs when the inputs are not a VmRegex with a String, or when eval is not yet active and
        // the guard has not filtered them out.
        if ((state_0 & 0b10) != 0 /* is-active fallback(Object, Object) */ && fallbackGuard_(state_0, receiverNodeValue, arg1NodeValue)) {
          return fallback(receiverNodeValue, arg1NodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue, arg1NodeValue);
    }

    /**
     * Bits are ORed into the current value, so a fallback recorded earlier stays set after eval is
     * added, and the reverse also holds.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmRegex) {
        VmRegex receiverNodeValue_ = (VmRegex) receiverNodeValue;
        if (arg1NodeValue instanceof String) {
          String arg1NodeValue_ = (String) arg1NodeValue;
          this.state_0_ = state_0 = state_0 | 0b1 /* add eval(VmRegex, String) */;
          return eval(receiverNodeValue_, arg1NodeValue_);
        }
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

    /**
     * The constructor is private; this factory builds the node from its two child expressions and
     * is declared never to return null.
     */
    @NeverDefault
    public static RegexNodes.matchEntire create(ExpressionNode receiverNode,
                                                ExpressionNode arg1Node) {
      return new matchEntireNodeGen(receiverNode, arg1Node);
    }
  }
}
