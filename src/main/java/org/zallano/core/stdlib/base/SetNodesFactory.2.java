package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

/**
 * This holds one node class per SetNodes builtin. Each node evaluates a receiver and one argument,
 * then picks between a typed case and fallback. It keeps its choice in two sticky state bits.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * set.endsWith takes a VmSet receiver and a VmCollection argument; any other pair goes to
   * fallback.
   */
  @GeneratedBy(SetNodes.endsWith.class)
  public static final class endsWithNodeGen extends SetNodes.endsWith {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    // bit 1: typed specialization active, bit 2: fallback active
    @CompilerDirectives.CompilationFinal private int state_0_;

    private endsWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * This returns false only while the typed case is still inactive and the values would match
     * it. Such values then go through executeAndSpecialize to turn the typed case on, instead of
     * being sent to fallback forever. Once bit 1 is set, the typed check above has already run, so
     * this is always true.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0
          && receiverValue instanceof VmSet
          && arg1Value instanceof VmCollection) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // Both children are evaluated exactly once, receiver first, before any dispatch.
      // executeAndSpecialize receives the values rather than re-executing the children, so side
      // effects happen once and in this order.
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof VmCollection arg1Collection) {
          return eval(receiverSet, arg1Collection);
        }
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // state_0_ is compilation-final, so compiled code treats it as a constant. Leave compiled
      // code here before any change to the state bits, or that code would keep dispatching on the
      // old bits.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = state_0_;
      // With fallback active, the result need not be boolean. Go through executeGeneric, and let
      // expectBoolean throw UnexpectedResultException with the value when it is not boolean.
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      // When state is 0, nothing is active, so this check fails and the first call always
      // specializes.
      if ((state & 0b1) != 0
          && receiverNodeValue_ instanceof VmSet receiverSet
          && arg1NodeValue_ instanceof VmCollection arg1Collection) {
        return eval(receiverSet, arg1Collection);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * The typed case is tested first, so a matching pair always turns on bit 1. Anything else
     * turns on bit 2. Bits are only ever added, never cleared, so a node that has seen both kinds
     * stays at 0b11.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet
          && arg1Value instanceof VmCollection arg1Collection) {
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Collection);
      }
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // This is true only when exactly one bit is set. Example: 0b01 or 0b10 is monomorphic;
        // 0b11 & 0b10 = 0b10, which is non-zero, so 0b11 is polymorphic.
        if ((state & (state - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * This always returns a new node and never null.
     */
    @NeverDefault
    public static SetNodes.endsWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new endsWithNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * set.split takes a VmSet receiver and a Long argument. While only the typed case is active, the
   * argument is read without boxing.
   */
  @GeneratedBy(SetNodes.split.class)
  public static final class splitNodeGen extends SetNodes.split {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    // bit 1: typed specialization active, bit 2: fallback active
    @CompilerDirectives.CompilationFinal private int state_0_;

    private splitNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 && receiverValue instanceof VmSet && arg1Value instanceof Long) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // only the typed specialization is active: evaluate the argument as a primitive
      if ((state & 0b10) == 0 && state != 0) {
        return executeGeneric_long0(state, frameValue);
      }
      return executeGeneric_generic1(state, frameValue);
    }

    private Object executeGeneric_long0(int state, VirtualFrame frameValue) {
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // This path is entered only when state is exactly 0b1, so the typed bit is always set here.
      assert (state & 0b1) != 0;
      // The argument has already been taken as a primitive. Only the receiver can still fail the
      // typed case, and that failure respecializes with the value already computed.
      if (receiverNodeValue_ instanceof VmSet receiverSet) {
        return eval(receiverSet, arg1NodeValue_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state, VirtualFrame frameValue) {
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof Long) {
          // The value is unboxed only after the instanceof Long check. A boxed Integer or other
          // number does not match here and goes to fallback or respecialization.
          long arg1Long = (long) arg1NodeValue_;
          return eval(receiverSet, arg1Long);
        }
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet && arg1Value instanceof Long) {
        long arg1Long = (long) arg1Value;
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Long);
      }
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.split create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new splitNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * set.splitOrNull dispatches the same way as split: a VmSet receiver and a Long argument, read
   * without boxing while only the typed case is active.
   */
  @GeneratedBy(SetNodes.splitOrNull.class)
  public static final class splitOrNullNodeGen extends SetNodes.splitOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    // bit 1: typed specialization active, bit 2: fallback active
    @CompilerDirectives.CompilationFinal private int state_0_;

    private splitOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 && receiverValue instanceof VmSet && arg1Value instanceof Long) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // only the typed specialization is active: evaluate the argument as a primitive
      if ((state & 0b10) == 0 && state != 0) {
        return executeGeneric_long0(state, frameValue);
      }
      return executeGeneric_generic1(state, frameValue);
    }

    private Object executeGeneric_long0(int state, VirtualFrame frameValue) {
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      assert (state & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet receiverSet) {
        return eval(receiverSet, arg1NodeValue_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeGeneric_generic1(int state, VirtualFrame frameValue) {
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof Long) {
          long arg1Long = (long) arg1NodeValue_;
          return eval(receiverSet, arg1Long);
        }
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet && arg1Value instanceof Long) {
        long arg1Long = (long) arg1Value;
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Long);
      }
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.splitOrNull create(
        ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new splitOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * set.partition takes a VmSet receiver and a VmFunction argument; any other pair goes to
   * fallback.
   */
  @GeneratedBy(SetNodes.partition.class)
  public static final class partitionNodeGen extends SetNodes.partition {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    // bit 1: typed specialization active, bit 2: fallback active
    @CompilerDirectives.CompilationFinal private int state_0_;

    private partitionNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0
          && receiverValue instanceof VmSet
          && arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof VmFunction arg1Function) {
          return eval(receiverSet, arg1Function);
        }
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet && arg1Value instanceof VmFunction arg1Function) {
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Function);
      }
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.partition create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new partitionNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * set.contains dispatches on the receiver alone. The argument may be any value.
   */
  @GeneratedBy(SetNodes.contains.class)
  public static final class containsNodeGen extends SetNodes.contains {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    // bit 1: typed specialization active, bit 2: fallback active
    @CompilerDirectives.CompilationFinal private int state_0_;

    private containsNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      // contains constrains only the receiver. Any argument value, including null, is accepted by
      // the typed case.
      if ((state & 0b1) == 0 && receiverValue instanceof VmSet) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        // The typed case here requires only that the receiver is a VmSet. The argument is passed
        // through unchecked.
        if ((state & 0b1) != 0 && receiverNodeValue_ instanceof VmSet receiverSet) {
          return eval(receiverSet, arg1NodeValue_);
        }
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = state_0_;
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if ((state & 0b1) != 0 && receiverNodeValue_ instanceof VmSet receiverSet) {
        return eval(receiverSet, arg1NodeValue_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet) {
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Value);
      }
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.contains create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new containsNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * set.find takes a VmSet receiver and a VmFunction argument; any other pair goes to fallback.
   */
  @GeneratedBy(SetNodes.find.class)
  public static final class findNodeGen extends SetNodes.find {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    // bit 1: typed specialization active, bit 2: fallback active
    @CompilerDirectives.CompilationFinal private int state_0_;

    private findNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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

    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0
          && receiverValue instanceof VmSet
          && arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof VmFunction arg1Function) {
          return eval(receiverSet, arg1Function);
        }
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet && arg1Value instanceof VmFunction arg1Function) {
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Function);
      }
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.find create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findNodeGen(receiverNode, arg1Node);
    }
  }
}
