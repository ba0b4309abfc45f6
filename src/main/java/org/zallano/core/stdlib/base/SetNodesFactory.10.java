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
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmSet;

@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * Node for toSet. Bit 0b1 of state_0_ means the VmSet path has been taken. No other bit is ever
   * set, and bits are never cleared.
   */
  @GeneratedBy(SetNodes.toSet.class)
  public static final class toSetNodeGen extends SetNodes.toSet {

    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Compiled code treats this as a constant. Every write must come after
     * transferToInterpreterAndInvalidate, or compiled code would keep running on a stale state.
     */
    @CompilationFinal private int state_0_;

    private toSetNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // The receiver is evaluated before the state is checked, so it runs exactly once per call
      // even when the node goes on to specialize.
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      // A zero state means nothing has been specialized yet. Skipping to the slow path ensures bit
      // 0b1 is recorded on the first VmSet.
      if (state != 0) {
        if (receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          return this.eval(receiverValue);
        }
      }
      // Invalidates compiled code before executeAndSpecialize writes state_0_.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Runs only in the interpreter. It takes the value already computed, so the receiver is not
     * evaluated a second time.
     */
    private VmSet executeAndSpecialize(Object receiverValue_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        state = state | 0b1;
        state_0_ = state;
        {
          return this.eval(receiverValue);
        }
      }
      // A non-VmSet receiver leaves state_0_ untouched. If this happens first, the next call
      // specializes again from zero.
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverValue_);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) return NodeCost.UNINITIALIZED;
      // True when exactly one bit is set. For example, 0b1 & 0b0 = 0 is monomorphic, while 0b11 &
      // 0b10 = 0b10 is polymorphic. Only bit 0b1 exists here, so any non-zero state reports
      // MONOMORPHIC.
      if ((state & (state - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.toSet create(ExpressionNode receiverNode) {
      return new toSetNodeGen(receiverNode);
    }
  }

  /**
   * Node for toList, with the same single-bit state scheme as toSet.
   */
  @GeneratedBy(SetNodes.toList.class)
  public static final class toListNodeGen extends SetNodes.toList {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilationFinal private int state_0_;

    private toListNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          return this.eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    private VmList executeAndSpecialize(Object receiverValue_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        state = state | 0b1;
        state_0_ = state;
        {
          return this.eval(receiverValue);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverValue_);
    }

    @Override
    public NodeCost getCost() {
      // Only bit 0b1 can be set, so any non-zero state is a single specialization.
      return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.toList create(ExpressionNode receiverNode) {
      return new toListNodeGen(receiverNode);
    }
  }

  /**
   * Node for toMap. Bit 0b1 marks eval(VmSet, VmFunction, VmFunction) as active and bit 0b10 marks
   * fallback as active. Both may end up set.
   */
  @GeneratedBy(SetNodes.toMap.class)
  public static final class toMapNodeGen extends SetNodes.toMap {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @Node.Child private ExpressionNode arg2Node_;

    @CompilationFinal private int state_0_;

    private toMapNodeGen(
        ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {
      this.receiverNode_ = receiverNode;
      this.arg1Node_ = arg1Node;
      this.arg2Node_ = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return arg2Node_;
    }

    // False only when the eval specialization is not yet active but would accept these values.
    private boolean fallbackGuard_(
        int state, Object receiverValue_, Object arg1Value_, Object arg2Value_) {
      if ((state & 0b1) == 0
          && receiverValue_ instanceof VmSet
          && arg1Value_ instanceof VmFunction
          && arg2Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // All three children run in order before any type check: receiver, then arg1, then arg2.
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node_.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node_.executeGeneric(frameValue);
      if (state != 0) {
        // The eval path is tried first. Once both bits are set, values that eval accepts never
        // reach fallback.
        if (((state & 0b1)) != 0 /* is-active eval(VmSet, VmFunction, VmFunction) */) {
          if (receiverValue_ instanceof VmSet) {
            VmSet receiverValue = (VmSet) receiverValue_;
            if (arg1Value_ instanceof VmFunction) {
              VmFunction arg1Value = (VmFunction) arg1Value_;
              if (arg2Value_ instanceof VmFunction) {
                VmFunction arg2Value = (VmFunction) arg2Value_;
                return this.eval(receiverValue, arg1Value, arg2Value);
              }
            }
          }
        }
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object, Object) */) {
          // The guard keeps fallback from taking values that eval would accept while eval is still
          // inactive. Those values go to executeAndSpecialize, which turns eval on.
          if (fallbackGuard_(state, receiverValue_, arg1Value_, arg2Value_)) {
            return this.fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    /**
     * eval is tested before fallback, so matching values always activate eval. Every other
     * combination, including nulls, activates fallback, so this method never throws.
     */
    private Object executeAndSpecialize(
        Object receiverValue_, Object arg1Value_, Object arg2Value_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        if (arg1Value_ instanceof VmFunction) {
          VmFunction arg1Value = (VmFunction) arg1Value_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            state = state | 0b1;
            state_0_ = state;
            return this.eval(receiverValue, arg1Value, arg2Value);
          }
        }
      }
      // Reached when any argument has the wrong type, e.g. a VmSet receiver with a non-function
      // arg2.
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_, arg2Value_);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) return NodeCost.UNINITIALIZED;
      // 0b1 or 0b10 alone counts as monomorphic. 0b11 counts as polymorphic.
      if ((state & (state - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Never returns null.
     */
    @NeverDefault
    public static SetNodes.toMap create(
        ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {
      return new toMapNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for toListing, with the same single-bit state scheme as toSet.
   */
  @GeneratedBy(SetNodes.toListing.class)
  public static final class toListingNodeGen extends SetNodes.toListing {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilationFinal private int state_0_;

    private toListingNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          return this.eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    private VmListing executeAndSpecialize(Object receiverValue_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        state = state | 0b1;
        state_0_ = state;
        {
          return this.eval(receiverValue);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverValue_);
    }

    @Override
    public NodeCost getCost() {
      // Only bit 0b1 can be set, so any non-zero state is a single specialization.
      return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.toListing create(ExpressionNode receiverNode) {
      return new toListingNodeGen(receiverNode);
    }
  }

  /**
   * Node for toDynamic, with the same single-bit state scheme as toSet.
   */
  @GeneratedBy(SetNodes.toDynamic.class)
  public static final class toDynamicNodeGen extends SetNodes.toDynamic {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilationFinal private int state_0_;

    private toDynamicNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          return this.eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    private VmDynamic executeAndSpecialize(Object receiverValue_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        state = state | 0b1;
        state_0_ = state;
        {
          return this.eval(receiverValue);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverValue_);
    }

    @Override
    public NodeCost getCost() {
      // Only bit 0b1 can be set, so any non-zero state is a single specialization.
      return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.toDynamic create(ExpressionNode receiverNode) {
      return new toDynamicNodeGen(receiverNode);
    }
  }

  /**
   * Node for intersect. Bit 0b1 marks eval(VmSet, VmSet) and bit 0b10 marks fallback. Both
   * operands must be VmSet for eval.
   */
  @GeneratedBy(SetNodes.intersect.class)
  public static final class intersectNodeGen extends SetNodes.intersect {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private intersectNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    // False only when the eval specialization is not yet active but would accept these values.
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmSet) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // Both operands are evaluated before the state is consulted, so each child runs once per
      // call.
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if (((state & 0b1)) != 0 /* is-active eval(VmSet, VmSet) */) {
          if (receiverValue_ instanceof VmSet) {
            VmSet receiverValue = (VmSet) receiverValue_;
            if (arg1Value_ instanceof VmSet) {
              VmSet arg1Value = (VmSet) arg1Value_;
              return this.eval(receiverValue, arg1Value);
            }
          }
        }
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object) */) {
          // While eval is inactive, two VmSets make the guard fail. The call then goes to the slow
          // path, which enables eval instead of using fallback.
          if (fallbackGuard_(state, receiverValue_, arg1Value_)) {
            return this.fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue_, Object arg1Value_) {
      int state = state_0_;
      // eval is checked before fallback, so a VmSet pair always activates eval.
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        if (arg1Value_ instanceof VmSet) {
          VmSet arg1Value = (VmSet) arg1Value_;
          state = state | 0b1;
          state_0_ = state;
          return this.eval(receiverValue, arg1Value);
        }
      }
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) return NodeCost.UNINITIALIZED;
      if ((state & (state - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.intersect create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new intersectNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for difference. It follows the same rules as intersect, with VmSet required for both
   * operands.
   */
  @GeneratedBy(SetNodes.difference.class)
  public static final class differenceNodeGen extends SetNodes.difference {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private differenceNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    // False only when the eval specialization is not yet active but would accept these values.
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmSet) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if (((state & 0b1)) != 0 /* is-active eval(VmSet, VmSet) */) {
          if (receiverValue_ instanceof VmSet) {
            VmSet receiverValue = (VmSet) receiverValue_;
            if (arg1Value_ instanceof VmSet) {
              VmSet arg1Value = (VmSet) arg1Value_;
              return this.eval(receiverValue, arg1Value);
            }
          }
        }
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object) */) {
          // While eval is inactive, two VmSets go to the slow path rather than to fallback.
          if (fallbackGuard_(state, receiverValue_, arg1Value_)) {
            return this.fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue_, Object arg1Value_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        if (arg1Value_ instanceof VmSet) {
          VmSet arg1Value = (VmSet) arg1Value_;
          state = state | 0b1;
          state_0_ = state;
          return this.eval(receiverValue, arg1Value);
        }
      }
      // Reached for any pair that is not two VmSets. This path never throws, unlike the
      // single-argument nodes.
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) return NodeCost.UNINITIALIZED;
      if ((state & (state - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.difference create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new differenceNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for zip. The receiver must be a VmSet, and arg1 may be any VmCollection for the eval
   * path.
   */
  @GeneratedBy(SetNodes.zip.class)
  public static final class zipNodeGen extends SetNodes.zip {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private zipNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    // False only when the eval specialization is not yet active but would accept these values.
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0
          && receiverValue_ instanceof VmSet
          && arg1Value_ instanceof VmCollection) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if (((state & 0b1)) != 0 /* is-active eval(VmSet, VmCollection) */) {
          if (receiverValue_ instanceof VmSet) {
            VmSet receiverValue = (VmSet) receiverValue_;
            // The check is against VmCollection rather than VmSet, so other collection kinds also
            // take eval.
            if (arg1Value_ instanceof VmCollection) {
              VmCollection arg1Value = (VmCollection) arg1Value_;
              return this.eval(receiverValue, arg1Value);
            }
          }
        }
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object) */) {
          // While eval is inactive, a VmSet with any VmCollection goes to the slow path rather
          // than to fallback.
          if (fallbackGuard_(state, receiverValue_, arg1Value_)) {
            return this.fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    private Object executeAndSpecialize(Object receiverValue_, Object arg1Value_) {
      int state = state_0_;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        if (arg1Value_ instanceof VmCollection) {
          VmCollection arg1Value = (VmCollection) arg1Value_;
          state = state | 0b1;
          state_0_ = state;
          return this.eval(receiverValue, arg1Value);
        }
      }
      // Reached when the receiver is not a VmSet or arg1 is not a VmCollection.
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) return NodeCost.UNINITIALIZED;
      if ((state & (state - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.zip create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new zipNodeGen(receiverNode, arg1Node);
    }
  }
}
