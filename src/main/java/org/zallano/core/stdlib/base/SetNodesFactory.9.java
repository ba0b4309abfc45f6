package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

// Generated factory class for the set node types. The node implementations below cover the
// sortBy, sortWith, add, repeat, count, reverse and join operations, each specialized on the
// receiver and argument value types.
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  @GeneratedBy(SetNodes.sortBy.class)
  public static final class sortByNodeGen extends SetNodes.sortBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Bit 0b1 marks the typed case as active and bit 0b10 the Object fallback. Bits are only ever
     * set, never cleared, so the node can only move from uninitialized to monomorphic to
     * polymorphic. Compiled code treats this field as a constant, so every write to it must come
     * after an interpreter transfer.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private sortByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only while the typed case is still inactive and the values would match it.
     * Such values then go to executeAndSpecialize, which turns on the typed case instead of
     * letting the fallback swallow them. Once bit 0b1 is set, the typed check runs first, so the
     * fallback can accept anything that reaches it.
     */
    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active sortBy(VmSet, VmFunction) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof VmFunction)) /* Guard sortBy(VmSet, VmFunction) */) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // The state is read once into a local so all checks in this call see the same value, even if
      // a respecialization writes the field.
      int state_0 = this.state_0_;
      // Both children are evaluated before any state check. Each child therefore runs exactly once
      // per call, and the same values are handed on when respecializing.
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active sortBy(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof VmFunction arg1NodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Reached only when the typed case is inactive or its type check failed.
        if ((state_0 & 0b10) != 0 /* is-active sortBy(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Invalidates compiled code before executeAndSpecialize changes state_0_, because that field
      // is compilation-final.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Adds a state bit for the case that matches and runs it, checking the same types and in the
     * same order as executeGeneric.
     */
    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_
          && arg1NodeValue instanceof VmFunction arg1NodeValue_) {
        state_0 = state_0 | 0b1 /* add-active sortBy(VmSet, VmFunction) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      // Values that do not match are never rejected here; they always go to fallback, so this node
      // never throws UnsupportedSpecializationException.
      state_0 = state_0 | 0b10 /* add-active sortBy(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      // The expression state & (state - 1) is zero only when exactly one bit is set. For example,
      // 0b10 & 0b01 = 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10 gives POLYMORPHIC.
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_0 & (state_0 - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Never returns null; every call builds a fresh uninitialized node that owns the two child
     * expressions.
     */
    @NeverDefault
    public static SetNodes.sortBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new sortByNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(SetNodes.sortWith.class)
  public static final class sortWithNodeGen extends SetNodes.sortWith {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private sortWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Same rule as in sortBy: values matching sortWith(VmSet, VmFunction) are kept out of the
     * fallback until that case is active.
     */
    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active sortWith(VmSet, VmFunction) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof VmFunction)) /* Guard sortWith(VmSet, VmFunction) */) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active sortWith(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof VmFunction arg1NodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_0 & 0b10) != 0 /* is-active sortWith(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_
          && arg1NodeValue instanceof VmFunction arg1NodeValue_) {
        state_0 = state_0 | 0b1 /* add-active sortWith(VmSet, VmFunction) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_0 = state_0 | 0b10 /* add-active sortWith(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_0 & (state_0 - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.sortWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new sortWithNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(SetNodes.add.class)
  public static final class addNodeGen extends SetNodes.add {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private addNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      // Only the receiver is checked, because the added element may be any Object, including a
      // VmSet.
      if (((state_0 & 0b1)) == 0 /* only-active add(VmSet, Object) */
          && (receiverNodeValue instanceof VmSet) /* Guard add(VmSet, Object) */) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        // Any second argument is accepted here; only a non-VmSet receiver leads to the fallback or
        // to respecialization.
        if ((state_0 & 0b1) != 0 /* is-active add(VmSet, Object) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue_);
        }
        if ((state_0 & 0b10) != 0 /* is-active add(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_) {
        state_0 = state_0 | 0b1 /* add-active add(VmSet, Object) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_, arg1NodeValue);
      }
      state_0 = state_0 | 0b10 /* add-active add(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_0 & (state_0 - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.add create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new addNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(SetNodes.repeat.class)
  public static final class repeatNodeGen extends SetNodes.repeat {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private repeatNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active repeat(VmSet, long) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof Long)) /* Guard repeat(VmSet, long) */) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      // Takes the unboxed path only when the typed case is the sole active case. As soon as the
      // fallback bit is set, every call goes through the boxed path.
      if (((state_0 & 0b10)) == 0 /* only-active repeat(VmSet, long) */ && state_0 != 0 /* is-not-active repeat(Object, Object) */) {
        return executeGeneric_long0(state_0, frameValue);
      } else {
        return executeGeneric_generic1(state_0, frameValue);
      }
    }

    /**
     * Reads the count as a primitive long to avoid boxing. This path is entered only while bit 0b1
     * alone is set.
     */
    private Object executeGeneric_long0(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = this.arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // Holds because executeGeneric enters this path only with a nonzero state that lacks bit
      // 0b10.
      assert (state_0 & 0b1) != 0 /* is-active repeat(VmSet, long) */;
      if (receiverNodeValue_ instanceof VmSet receiverNodeValue__) {
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      // A receiver other than VmSet reaches here. Respecializing sets bit 0b10, and later calls
      // then take the boxed path.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active repeat(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof Long) {
          // Unboxes the count after the instanceof Long check, so a boxed value of another numeric
          // type never reaches eval.
          long arg1NodeValue__ = (long) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_0 & 0b10) != 0 /* is-active repeat(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      // Only a Long count matches; any other argument type, including Integer, goes to the
      // fallback.
      if (receiverNodeValue instanceof VmSet receiverNodeValue_
          && arg1NodeValue instanceof Long) {
        long arg1NodeValue_ = (long) arg1NodeValue;
        state_0 = state_0 | 0b1 /* add-active repeat(VmSet, long) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_0 = state_0 | 0b10 /* add-active repeat(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_0 & (state_0 - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.repeat create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new repeatNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(SetNodes.count.class)
  public static final class countNodeGen extends SetNodes.count {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private countNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active count(VmSet, VmFunction) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof VmFunction)) /* Guard count(VmSet, VmFunction) */) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active count(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof VmFunction arg1NodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_0 & 0b10) != 0 /* is-active count(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    @Override
    public long executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_0 = this.state_0_;
      // With the fallback active, the result type is not fixed. The boxed path runs, and
      // expectLong throws UnexpectedResultException when the result is not a Long.
      if ((state_0 & 0b10) != 0 /* is-active count(Object, Object) */) {
        return VmTypesGen.expectLong(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // The typed case returns the count as a primitive long directly, without boxing.
      if ((state_0 & 0b1) != 0 /* is-active count(VmSet, VmFunction) */
          && receiverNodeValue_ instanceof VmSet receiverNodeValue__
          && arg1NodeValue_ instanceof VmFunction arg1NodeValue__) {
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // After respecializing, the boxed result still has to pass expectLong, so a fallback result
      // that is not a Long is reported to the caller as UnexpectedResultException.
      return VmTypesGen.expectLong(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_
          && arg1NodeValue instanceof VmFunction arg1NodeValue_) {
        state_0 = state_0 | 0b1 /* add-active count(VmSet, VmFunction) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_0 = state_0 | 0b10 /* add-active count(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_0 & (state_0 - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.count create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new countNodeGen(receiverNode, arg1Node);
    }
  }

  @GeneratedBy(SetNodes.reverse.class)
  public static final class reverseNodeGen extends SetNodes.reverse {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private reverseNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // There is only one case here, so any nonzero state means reverse(VmSet) is active.
      if (state_0 != 0 /* is-active reverse(VmSet) */
          && receiverNodeValue_ instanceof VmSet receiverNodeValue__) {
        return eval(receiverNodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Unlike the other nodes, this node has no fallback. A receiver that is not a VmSet is
     * rejected instead of being handled.
     */
    private VmList executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_) {
        state_0 = state_0 | 0b1 /* add-active reverse(VmSet) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_);
      }
      // The state is left unchanged, so the next call with a VmSet can still specialize normally.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * Only one state bit exists, so this node can never report POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static SetNodes.reverse create(ExpressionNode receiverNode) {
      return new reverseNodeGen(receiverNode);
    }
  }

  @GeneratedBy(SetNodes.join.class)
  public static final class joinNodeGen extends SetNodes.join {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private joinNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Same rule as in sortBy: a VmSet receiver with a String separator is kept out of the fallback
     * until join(VmSet, String) is active.
     */
    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active join(VmSet, String) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof String)) /* Guard join(VmSet, String) */) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active join(VmSet, String) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof String arg1NodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_0 & 0b10) != 0 /* is-active join(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_
          && arg1NodeValue instanceof String arg1NodeValue_) {
        state_0 = state_0 | 0b1 /* add-active join(VmSet, String) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_0 = state_0 | 0b10 /* add-active join(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_0 & (state_0 - 1)) == 0) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static SetNodes.join create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new joinNodeGen(receiverNode, arg1Node);
    }
  }
}
