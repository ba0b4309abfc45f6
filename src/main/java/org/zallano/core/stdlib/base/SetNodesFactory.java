/*
 * Builds the executable nodes for the set operations declared in SetNodes. Each nested class wraps
 * one operation, holds child expression nodes for the receiver and any arguments, and dispatches
 * to that operation's eval or fallback method. Each execute path evaluates its children first, in
 * receiver, arg1, arg2 order, and only then tests the values against the cases already recorded in
 * an int bit field that compiled code treats as a constant. When no recorded case fits, the node
 * drops to the interpreter, invalidates compiled code and calls executeAndSpecialize, which sets
 * the bit for the matching case and runs it: bit 0b1 is the typed eval case and bit 0b10 is
 * fallback. Bits are only ever added, so getCost moves from UNINITIALIZED to MONOMORPHIC and
 * possibly POLYMORPHIC. Receiver-only nodes have no fallback and throw
 * UnsupportedSpecializationException for a value that is not a set, and callers obtain every node
 * through its class's static create method.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

/**
 * Generated node factory for the set operations in SetNodes. Each node class tracks which
 * specializations are active and provides a factory method.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * Node for length on a set. It has one receiver child and a one-bit state, and offers executeInt
   * as an unboxed entry that returns the long produced by eval(VmSet) without boxing it.
   */
  @GeneratedBy(SetNodes.length.class)
  public static final class lengthNodeGen extends SetNodes.length {

    /**
     * Child whose value must be a VmSet. It is evaluated on every execution before the state is
     * consulted, so its side effects also happen on the call that specializes the node.
     */
    @Child private ExpressionNode receiverNode_;

    /**
     * Bit 0b1 is set by the first VmSet receiver and is never cleared. Any nonzero value therefore
     * means eval(VmSet) is active, and the node never returns to the uninitialized state.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    /**
     * Private, so instances come only from create below.
     */
    private lengthNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Boxed entry: the long from eval is autoboxed to a Long on return. executeInt below returns
     * the same value unboxed, and both entries share executeAndSpecialize for the slow path.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // The field is copied once, so the whole call tests a single snapshot even if
      // executeAndSpecialize later rewrites the field.
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // With state 0 nothing has been specialized yet, so the VmSet test is skipped and the first
      // call always goes to the slow path.
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // Reached on the first call and for any receiver that is not a VmSet. Because state_0_ is
      // compilation-final, compiled code that assumed the old state has to be discarded before the
      // field may change.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Returns a long despite the name. It uses the same test as executeGeneric, so a parent that
     * wants an unboxed number avoids allocating a Long.
     */
    @Override
    public long executeInt(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Interpreter-only slow path. A VmSet records bit 0b1 and is evaluated. Anything else throws
     * UnsupportedSpecializationException naming receiverNode_ and the offending value, because
     * length declares no fallback case.
     */
    private long executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        // Updates both the local copy and the field. OR-ing keeps any bit already set, so repeated
        // calls leave the state at 0b1.
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      // The state is left unchanged on failure, so a later VmSet can still specialize the node.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * Only one bit can ever be set here, so there are just two outcomes: 0 gives UNINITIALIZED and
     * 0b1 gives MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.length create(ExpressionNode receiverNode) {
      return new lengthNodeGen(receiverNode);
    }
  }

  /**
   * Node for isEmpty on a set. It is built like length, but its unboxed entry is executeBoolean,
   * and executeGeneric boxes the boolean that eval(VmSet) returns.
   */
  @GeneratedBy(SetNodes.isEmpty.class)
  public static final class isEmptyNodeGen extends SetNodes.isEmpty {

    /**
     * Receiver child, evaluated first on every path.
     */
    @Child private ExpressionNode receiverNode_;

    /**
     * Set to 0b1 by the first VmSet receiver and never cleared. Zero means no call has yet
     * finished the slow path.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private isEmptyNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Generic entry. A known state with a VmSet receiver returns eval directly, and everything
     * else re-specializes.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // State 0 skips the type test, so the first call always specializes.
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // The compiled code is invalidated before executeAndSpecialize writes state_0_, so no
      // compiled version keeps running on the old constant.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Unboxed boolean entry with the same guard as executeGeneric. It spares callers that expect a
     * boolean from allocating a Boolean object.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * A receiver that is not a VmSet has no matching case, so the call throws
     * UnsupportedSpecializationException instead of reaching eval. The bit is set only on success.
     */
    private boolean executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        // OR-ing with 0b1 is idempotent, so a node that specialized earlier keeps the same state.
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * UNINITIALIZED until the first VmSet receiver, MONOMORPHIC afterwards.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Returns a new isEmpty node wrapping the given receiver child.
     */
    @NeverDefault
    public static SetNodes.isEmpty create(ExpressionNode receiverNode) {
      return new isEmptyNodeGen(receiverNode);
    }
  }

  /**
   * Node for first on a set. It has only the generic entry, and whatever eval(VmSet) returns is
   * passed back unchanged as an Object.
   */
  @GeneratedBy(SetNodes.first.class)
  public static final class firstNodeGen extends SetNodes.first {

    /**
     * Receiver child; its value must be a VmSet or execution fails.
     */
    @Child private ExpressionNode receiverNode_;

    /**
     * Becomes 0b1 after the first VmSet receiver and stays there.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private firstNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Fast path when the state is set and the receiver is a VmSet. Every other case, including the
     * very first call, goes through the interpreter to executeAndSpecialize.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      // The child is evaluated before the state check, so the receiver expression runs exactly
      // once per call on both the fast and slow paths.
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // Compiled code is dropped here because the slow path may change the compilation-final
      // state.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Sets bit 0b1 and runs eval for a VmSet. Otherwise it throws, so a receiver that is not a set
     * never changes the state.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      // No fallback exists for first; the exception reports this node, its receiver child and the
      // value it produced.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * One possible bit gives two outcomes: 0 is UNINITIALIZED and 0b1 is MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the first node around the receiver child.
     */
    @NeverDefault
    public static SetNodes.first create(ExpressionNode receiverNode) {
      return new firstNodeGen(receiverNode);
    }
  }

  /**
   * Node for firstOrNull with the same single-receiver dispatch as first. The value eval(VmSet)
   * returns is passed through without further checks.
   */
  @GeneratedBy(SetNodes.firstOrNull.class)
  public static final class firstOrNullNodeGen extends SetNodes.firstOrNull {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private firstOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Returns eval's result for a VmSet once specialized; otherwise it specializes, which throws
     * for a receiver that is not a set.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // Invalidation comes before specialization so compiled code never observes a state change
      // made mid-execution.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Records the single eval case on the first VmSet; any other value ends in
     * UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      // The offending value is passed to the exception unchanged, for the error report.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * UNINITIALIZED until a VmSet has been seen, MONOMORPHIC afterwards.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the firstOrNull node around the receiver child.
     */
    @NeverDefault
    public static SetNodes.firstOrNull create(ExpressionNode receiverNode) {
      return new firstOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for rest on a set. Its slow path is typed to return VmSet, so eval(VmSet) here yields a
   * VmSet, which executeGeneric widens to Object.
   */
  @GeneratedBy(SetNodes.rest.class)
  public static final class restNodeGen extends SetNodes.rest {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private restNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Same pattern as the other receiver-only nodes: the child runs, and a set state with a VmSet
     * receiver goes straight to eval.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // The VmSet test also guards the cast below, so a receiver that is not a set can never reach
      // eval.
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Declared to return VmSet because eval(VmSet) does. A receiver that is not a set throws
     * instead of returning.
     */
    private VmSet executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        // Marks eval active before calling it, so the state is recorded even if eval itself
        // throws.
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * 0 gives UNINITIALIZED and 0b1 gives MONOMORPHIC; no other value can occur.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the rest node around the receiver child.
     */
    @NeverDefault
    public static SetNodes.rest create(ExpressionNode receiverNode) {
      return new restNodeGen(receiverNode);
    }
  }

  /**
   * Node for restOrNull. Unlike rest, its slow path returns Object, matching whatever eval(VmSet)
   * declares for this operation.
   */
  @GeneratedBy(SetNodes.restOrNull.class)
  public static final class restOrNullNodeGen extends SetNodes.restOrNull {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private restOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * A set state with a VmSet receiver returns eval's result directly; all other cases go to the
     * interpreter.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // Falling through here also covers a specialized node whose receiver has stopped being a
      // VmSet; the slow path then throws.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Sets bit 0b1 and evaluates for a VmSet; for any other value it throws without touching the
     * state.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * Reports UNINITIALIZED before the first VmSet receiver and MONOMORPHIC after it.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the restOrNull node around the receiver child.
     */
    @NeverDefault
    public static SetNodes.restOrNull create(ExpressionNode receiverNode) {
      return new restOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for last on a set: one receiver child, one case eval(VmSet), and no fallback.
   */
  @GeneratedBy(SetNodes.last.class)
  public static final class lastNodeGen extends SetNodes.last {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private lastNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Generic entry. The cast to VmSet happens only after the instanceof test, and the first call
     * always specializes because the state starts at 0.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // Reached on the first call or on a type change. Compiled code is invalidated before the
      // state is written.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * A VmSet turns on bit 0b1 and is evaluated; any other value throws
     * UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      // The exception carries this node and the receiver child so the error can point at the
      // receiver expression.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * MONOMORPHIC once eval is active, UNINITIALIZED before.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.last create(ExpressionNode receiverNode) {
      return new lastNodeGen(receiverNode);
    }
  }

  /**
   * Node for lastOrNull, sharing last's single-case dispatch. The result of eval(VmSet) is
   * returned as an Object.
   */
  @GeneratedBy(SetNodes.lastOrNull.class)
  public static final class lastOrNullNodeGen extends SetNodes.lastOrNull {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private lastOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Takes the fast path only when bit 0b1 is set and the receiver is a VmSet.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      // Testing the type after the state keeps the cast below valid.
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Specializes on a VmSet and throws for anything else, leaving the state untouched on failure.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * Two outcomes, UNINITIALIZED or MONOMORPHIC, since only bit 0b1 exists here.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.lastOrNull create(ExpressionNode receiverNode) {
      return new lastOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for single on a set. The receiver is the only child, and the node specializes once to
   * eval(VmSet).
   */
  @GeneratedBy(SetNodes.single.class)
  public static final class singleNodeGen extends SetNodes.single {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private singleNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Returns eval's result for a VmSet once the state is set; otherwise it moves to the
     * interpreter and specializes.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Records bit 0b1 for a VmSet and evaluates. Without a fallback, any other value throws.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      // The value that failed the type test is included in the exception for the error report.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * 0 gives UNINITIALIZED and nonzero gives MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.single create(ExpressionNode receiverNode) {
      return new singleNodeGen(receiverNode);
    }
  }

  /**
   * Node for singleOrNull, with the same single-case dispatch as single.
   */
  @GeneratedBy(SetNodes.singleOrNull.class)
  public static final class singleOrNullNodeGen extends SetNodes.singleOrNull {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private singleOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Returns eval's result for a VmSet when specialized; anything else goes through the slow
     * path.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // The compiled code is invalidated because the next step may write the compilation-final
      // state.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Sets bit 0b1 on the first VmSet receiver; a receiver that is not a set throws
     * UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * UNINITIALIZED before the first success, MONOMORPHIC afterwards.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the singleOrNull node around the receiver child.
     */
    @NeverDefault
    public static SetNodes.singleOrNull create(ExpressionNode receiverNode) {
      return new singleOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for startsWith with a receiver and one argument. eval(VmSet, VmCollection) covers a set
   * with a collection, and fallback(Object, Object) covers every other pair, so dispatch never
   * throws a type error.
   */
  @GeneratedBy(SetNodes.startsWith.class)
  public static final class startsWithNodeGen extends SetNodes.startsWith {

    @Child private ExpressionNode receiverNode_;
    /**
     * Second child. It is evaluated right after the receiver on every path, so argument side
     * effects always follow receiver side effects.
     */
    @Child private ExpressionNode arg1Node_;

    /**
     * Bit 0b1 marks eval(VmSet, VmCollection) active and bit 0b10 marks fallback active. Both can
     * be set, giving 0b11 after mixed inputs.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private startsWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode_ = receiverNode;
      this.arg1Node_ = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Exposes the argument child to the SetNodes base class.
     */
    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    /**
     * Decides whether fallback may take the pair. It returns false only while bit 0b1 is clear and
     * the values would fit eval, so such a pair goes to executeAndSpecialize and turns the typed
     * case on instead of being absorbed by fallback. Example: state 0b10 with a VmSet and a
     * VmCollection returns false, the slow path sets 0b1, and the state becomes 0b11.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue, Object arg1NodeValue) {
      if (((state_0 & 0b1)) == 0) {
        if (((receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmCollection))) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // The cases are tried in order, typed first. A pair that fits neither active case falls
      // through to specialization.
      if ((state_0 != 0)) {
        if (((state_0 & 0b1)) != 0) {
          if (receiverNodeValue_ instanceof VmSet) {
            VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
            if (arg1NodeValue_ instanceof VmCollection) {
              VmCollection arg1NodeValue__ = (VmCollection) arg1NodeValue_;
              return eval(receiverNodeValue__, arg1NodeValue__);
            }
          }
        }
        // Once bit 0b1 is set the guard is always true, so with state 0b11 any pair that missed
        // the typed test goes to fallback.
        if (((state_0 & 0b10)) != 0 && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Reached on the first call, or when an unrecorded kind of pair arrives. The compiled code
      // is invalidated before the state changes.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boolean entry. While fallback is active the result may be any Object, so the call goes
     * through executeGeneric and the value is handed to VmTypesGen.expectBoolean. Callers must
     * handle the declared UnexpectedResultException.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_0 = state_0_;
      // Checked before the children run, so with fallback active the children are evaluated only
      // once, inside executeGeneric.
      if (((state_0 & 0b10)) != 0) {
        return VmTypesGen.expectBoolean(this.executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // Only the typed case is possible here, because the fallback bit was ruled out above.
      if ((((state_0 & 0b1)) != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof VmCollection) {
            VmCollection arg1NodeValue__ = (VmCollection) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The slow path may choose fallback, whose result is an Object, so its result also goes
      // through expectBoolean.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * Tries the typed case first. Any pair other than a VmSet with a VmCollection turns on bit
     * 0b10 and goes to fallback, so this method never throws for a type mismatch.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        if (arg1NodeValue instanceof VmCollection) {
          VmCollection arg1NodeValue_ = (VmCollection) arg1NodeValue;
          state_0 = state_0_ = state_0 | 0b1;
          return eval(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Reached for every pair that does not match, for example a VmSet with a Long argument. It
      // moves the state from 0 to 0b10 or from 0b1 to 0b11.
      state_0 = state_0_ = state_0 | 0b10;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * Uses state & (state - 1), which is zero exactly when one bit is set. 0b1 or 0b10 give
     * MONOMORPHIC, while 0b11 & 0b10 = 0b10 is nonzero and gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0  /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the startsWith node from its receiver and argument children.
     */
    @NeverDefault
    public static SetNodes.startsWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new startsWithNodeGen(receiverNode, arg1Node);
    }
  }


  /**
   * Node for endsWith, dispatching between eval(VmSet, VmCollection) and fallback(Object, Object)
   * with the same two-bit scheme as startsWith, including an executeBoolean entry.
   */
  @GeneratedBy(SetNodes.endsWith.class)
  public static final class endsWithNodeGen extends SetNodes.endsWith {

    /**
     * Receiver child, always evaluated before the argument child.
     */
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
     * Returns false only for a pair that eval would accept while eval is still inactive. Such a
     * pair is then sent to specialization so the typed bit gets set instead of fallback serving it
     * forever.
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
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      // A zero state skips both tests; the pattern variables bind the cast values only when both
      // instanceof tests succeed.
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof VmCollection arg1Collection) {
          return eval(receiverSet, arg1Collection);
        }
        // With bit 0b1 already set the guard always passes, so fallback takes every pair that
        // missed the typed case.
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Compiled code is invalidated before the new case is recorded.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boolean entry. If fallback has ever been used, the result cannot be assumed to be a boolean,
     * so it delegates to executeGeneric and checks the boxed value with VmTypesGen.expectBoolean.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = state_0_;
      // The test comes before any child runs, which avoids evaluating the children twice when the
      // call delegates.
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      // Only the typed case can be active at this point, so a matching pair returns eval's boolean
      // directly.
      if ((state & 0b1) != 0
          && receiverNodeValue_ instanceof VmSet receiverSet
          && arg1NodeValue_ instanceof VmCollection arg1Collection) {
        return eval(receiverSet, arg1Collection);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The slow path can select fallback, so its Object result is converted through
      // expectBoolean.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * A VmSet with a VmCollection turns on 0b1 and runs eval. Every other pair turns on 0b10 and
     * runs fallback, so the state only grows.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = state_0_;
      if (receiverValue instanceof VmSet receiverSet
          && arg1Value instanceof VmCollection arg1Collection) {
        // The local copy is updated first and then written to the field, so the bits already set
        // are kept.
        state |= 0b1;
        state_0_ = state;
        return eval(receiverSet, arg1Collection);
      }
      // For example, a VmSet receiver with a String argument lands here and adds the fallback bit.
      state |= 0b10;
      state_0_ = state;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * 0 gives UNINITIALIZED; a single bit gives MONOMORPHIC; 0b11 gives POLYMORPHIC because 0b11 &
     * 0b10 is nonzero.
     */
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
    public static SetNodes.endsWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      // Returns a new endsWith node.
      return new endsWithNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for split, whose typed case is eval(VmSet, long). While only that case is active the
   * argument is read unboxed; once fallback is also in play it is read boxed.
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

    /**
     * Returns false only while eval is inactive and the pair is a VmSet with a Long, so that pair
     * triggers specialization of the typed case instead of going to fallback.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 && receiverValue instanceof VmSet && arg1Value instanceof Long) {
        return false;
      }
      return true;
    }

    /**
     * Chooses between two evaluation paths from a single state read. A state of exactly 0b1
     * selects executeGeneric_long0, while 0, 0b10 and 0b11 select executeGeneric_generic1. State 0
     * has to take the generic path, because executeAndSpecialize needs the boxed argument.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // only the typed specialization is active: evaluate the argument as a primitive
      if ((state & 0b10) == 0 && state != 0) {
        return executeGeneric_long0(state, frameValue);
      }
      return executeGeneric_generic1(state, frameValue);
    }

    /**
     * Unboxed path: it asks the argument child for a long through executeInt. If the child
     * produces something else, UnexpectedResultException carries that value, and the boxed value
     * goes to executeAndSpecialize, which sets the fallback bit for anything that is not a Long.
     */
    private Object executeGeneric_long0(int state, VirtualFrame frameValue) {
      // The receiver is evaluated before the argument, matching the generic path. Its value is
      // reused on the slow path, so the child does not run twice.
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // Holds because this path is taken only with the fallback bit clear and a nonzero state,
      // which leaves 0b1 as the only possible value.
      assert (state & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet receiverSet) {
        return eval(receiverSet, arg1NodeValue_);
      }
      // The receiver was not a VmSet. The long is boxed again for executeAndSpecialize, which then
      // chooses fallback.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boxed path, used before the first specialization and whenever fallback is active. A Long
     * argument is unboxed by the cast for eval; other pairs go to the guarded fallback.
     */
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
        // With 0b11 the guard always passes, so any pair the typed test rejected is served here
        // without re-specializing.
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A VmSet with a Long sets 0b1 and runs eval; anything else sets 0b10 and runs fallback.
     * Example: a VmSet with an argument that is not a Long turns 0b1 into 0b11, and from then on
     * executeGeneric no longer takes the long path.
     */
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

    /**
     * MONOMORPHIC for 0b1 or 0b10 and POLYMORPHIC for 0b11, by the single-bit test state & (state
     * - 1).
     */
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

    /**
     * Creates the split node from its receiver and argument children.
     */
    @NeverDefault
    public static SetNodes.split create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new splitNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for splitOrNull, with the same typed case eval(VmSet, long) and the same unboxed and
   * boxed path split as split.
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

    /**
     * False only while eval is off and the values are a VmSet and a Long. Such a pair must
     * specialize rather than reach fallback.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 && receiverValue instanceof VmSet && arg1Value instanceof Long) {
        return false;
      }
      return true;
    }

    /**
     * State 0b1 alone selects the unboxed path; any state containing 0b10, and the initial 0,
     * select the boxed path.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      // only the typed specialization is active: evaluate the argument as a primitive
      if ((state & 0b10) == 0 && state != 0) {
        return executeGeneric_long0(state, frameValue);
      }
      return executeGeneric_generic1(state, frameValue);
    }

    /**
     * Reads the argument through executeInt. On UnexpectedResultException the boxed value from the
     * exception, together with the receiver already computed, is handed to the slow path.
     */
    private Object executeGeneric_long0(int state, VirtualFrame frameValue) {
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        arg1NodeValue_ = arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // The choice in executeGeneric guarantees the state is exactly 0b1 here.
      assert (state & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet receiverSet) {
        return eval(receiverSet, arg1NodeValue_);
      }
      // A receiver that is not a set on the unboxed path means the node must add fallback, which
      // the slow path does after invalidation.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boxed evaluation. A Long argument with a VmSet goes to eval after unboxing; other pairs use
     * fallback when the guard allows it.
     */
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

    /**
     * Adds 0b1 for a VmSet with a Long and evaluates. Otherwise it adds 0b10 and calls fallback
     * with the values unchanged.
     */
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

    /**
     * Single-bit states are MONOMORPHIC and 0b11 is POLYMORPHIC.
     */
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

    /**
     * Creates the splitOrNull node.
     */
    @NeverDefault
    public static SetNodes.splitOrNull create(
        ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new splitOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for partition, whose typed case eval(VmSet, VmFunction) takes a set and a function value.
   * Any other pair is served by fallback.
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

    /**
     * Blocks fallback for a VmSet with a VmFunction while eval is not yet active, so that pair is
     * routed to specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0
          && receiverValue instanceof VmSet
          && arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates both children, then tries eval and then the guarded fallback. Either case may run
     * once its bit is set.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      // State 0 skips both tests, so the first call always reaches executeAndSpecialize.
      if (state != 0) {
        if ((state & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet receiverSet
            && arg1NodeValue_ instanceof VmFunction arg1Function) {
          return eval(receiverSet, arg1Function);
        }
        // Fallback runs only when its bit is set and the guard agrees. With state 0b11 the guard
        // is always true.
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A VmSet with a VmFunction adds 0b1 and runs eval; any other pair adds 0b10 and runs
     * fallback. Example: first a VmSet with a String gives state 0b10, then a VmSet with a
     * VmFunction makes it 0b11.
     */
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

    /**
     * state & (state - 1) is zero only for a single bit, which separates MONOMORPHIC from
     * POLYMORPHIC.
     */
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

    /**
     * Creates the partition node.
     */
    @NeverDefault
    public static SetNodes.partition create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new partitionNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for contains, where the typed case eval(VmSet, Object) accepts any argument value. Only
   * the receiver type therefore decides between eval and fallback.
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

    /**
     * Looks only at the receiver, since eval takes any argument. While eval is inactive, a VmSet
     * receiver makes the guard false and sends the call to specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 && receiverValue instanceof VmSet) {
        return false;
      }
      return true;
    }

    /**
     * With eval active, every VmSet receiver goes to eval whatever the argument. Fallback sees
     * only receivers that are not sets.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverNodeValue_ instanceof VmSet receiverSet) {
          return eval(receiverSet, arg1NodeValue_);
        }
        // With state 0b10 and a VmSet receiver the guard fails, so the call falls through and adds
        // the typed bit.
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boolean entry. Once fallback has been used, the result is taken from executeGeneric and
     * checked with VmTypesGen.expectBoolean, which the declared UnexpectedResultException
     * accompanies.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = state_0_;
      // Decided before any child runs, so delegating does not evaluate the children twice.
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
      // Only eval can be active here; a VmSet receiver returns its boolean directly.
      if ((state & 0b1) != 0 && receiverNodeValue_ instanceof VmSet receiverSet) {
        return eval(receiverSet, arg1NodeValue_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * A VmSet receiver adds 0b1 and runs eval with the argument untouched. Anything else adds 0b10
     * and runs fallback.
     */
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

    /**
     * MONOMORPHIC when only one of the two cases has been used, POLYMORPHIC when both have.
     */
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

    /**
     * Creates the contains node.
     */
    @NeverDefault
    public static SetNodes.contains create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new containsNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for find with typed case eval(VmSet, VmFunction) and fallback for any other pair.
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

    /**
     * Returns false only for a VmSet with a VmFunction while eval is off, so that pair triggers
     * specialization instead of fallback.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0
          && receiverValue instanceof VmSet
          && arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Tests the typed case first and the guarded fallback second; a miss on both re-specializes in
     * the interpreter.
     */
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
        // With eval already active the guard is always true, so fallback handles whatever the
        // typed test rejected.
        if ((state & 0b10) != 0 && fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Records 0b1 and calls eval for a VmSet with a VmFunction; otherwise records 0b10 and calls
     * fallback.
     */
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

    /**
     * Zero is UNINITIALIZED, one bit is MONOMORPHIC and both bits are POLYMORPHIC.
     */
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

    /**
     * Creates the find node.
     */
    @NeverDefault
    public static SetNodes.find create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findNodeGen(receiverNode, arg1Node);
    }
  }


  /**
   * Node for findOrNull, with the same two cases as find: eval(VmSet, VmFunction) and
   * fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.findOrNull.class)
  public static final class findOrNullNodeGen extends SetNodes.findOrNull {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    /**
     * 0b1 for eval and 0b10 for fallback, only ever OR-ed in.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private findOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False exactly when eval is inactive and the values would fit it, which forces those values
     * through specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * The casts after the instanceof tests are valid because both tests passed in the same
     * condition.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Fallback is used only if its bit is set and the guard does not reserve the pair for
        // eval.
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Reached on the first call or when values fit no active case. The compiled code is
      // invalidated first.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Sets the typed bit before casting and calling eval. Every other pair sets the fallback bit.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * A zero state is UNINITIALIZED. A single bit returns MONOMORPHIC from the inner test, and
     * 0b11 falls out of the if to POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the findOrNull node.
     */
    @NeverDefault
    public static SetNodes.findOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for findLast, dispatching a set and a function to eval(VmSet, VmFunction) and all other
   * pairs to fallback.
   */
  @GeneratedBy(SetNodes.findLast.class)
  public static final class findLastNodeGen extends SetNodes.findLast {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private findLastNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Keeps fallback away from a VmSet with a VmFunction until eval has been specialized.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates receiver then argument, then tries the active cases in fixed order: eval before
     * fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Once both bits are set, any pair that failed the eval test is accepted here.
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * The first matching case decides the bit. A VmSet receiver with a non-function argument still
     * goes to fallback.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * One active case is MONOMORPHIC, both are POLYMORPHIC, none is UNINITIALIZED.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the findLast node.
     */
    @NeverDefault
    public static SetNodes.findLast create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findLastNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for findLastOrNull with typed case eval(VmSet, VmFunction) and fallback for everything
   * else.
   */
  @GeneratedBy(SetNodes.findLastOrNull.class)
  public static final class findLastOrNullNodeGen extends SetNodes.findLastOrNull {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private findLastOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only for a set and a function while eval is still off, so such calls specialize the
     * typed case.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * The children run before the state is examined, so each call evaluates both children exactly
     * once.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Fallback applies when its bit is on and the guard passes; the guard is always true once
        // eval is active.
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Specializes eval for a VmSet with a VmFunction and fallback for every other pair, recording
     * the chosen bit.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * Maps 0, one bit and two bits to UNINITIALIZED, MONOMORPHIC and POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the findLastOrNull node.
     */
    @NeverDefault
    public static SetNodes.findLastOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new findLastOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for every, with typed case eval(VmSet, VmFunction), fallback for other pairs, and an
   * executeBoolean entry for callers that want an unboxed result.
   */
  @GeneratedBy(SetNodes.every.class)
  public static final class everyNodeGen extends SetNodes.every {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private everyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Prevents fallback from serving a VmSet with a VmFunction before eval is active.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Generic entry: returns the boxed boolean from eval or whatever fallback returns.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * If fallback has ever run, the result type is open, so the call goes through executeGeneric
     * and VmTypesGen.expectBoolean; otherwise eval's boolean is returned unboxed.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_ = state_0_;
      // Tested before evaluating the children, so delegation evaluates them only once.
      if ((state_ & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // With fallback ruled out, only eval can match; anything else re-specializes.
      if ((state_ & 0b1) != 0
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The slow path may choose fallback, so its result is converted with expectBoolean.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * A VmSet with a VmFunction adds 0b1 and runs eval; otherwise 0b10 is added and fallback runs.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * Two set bits make 0b11 & 0b10 nonzero, so the node reports POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the every node.
     */
    @NeverDefault
    public static SetNodes.every create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new everyNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for any. It has the same structure as every, including the unboxed boolean entry used
   * while fallback is inactive.
   */
  @GeneratedBy(SetNodes.any.class)
  public static final class anyNodeGen extends SetNodes.any {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private anyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only while eval is inactive for a set with a function, which routes that pair to
     * specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Boxed entry covering both eval and fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Returns eval's boolean directly while only eval is active. Once fallback has been set, the
     * boxed result from executeGeneric is checked with VmTypesGen.expectBoolean.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_ = state_0_;
      // Placed before the child evaluations so delegating to executeGeneric does not run the
      // children twice.
      if ((state_ & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_ & 0b1) != 0
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The case chosen during specialization may be fallback, so the Object result is checked
      // here.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * Records 0b1 for a VmSet with a VmFunction and 0b10 for anything else, then runs the chosen
     * method.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * UNINITIALIZED, MONOMORPHIC or POLYMORPHIC depending on whether zero, one or two bits are
     * set.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the any node.
     */
    @NeverDefault
    public static SetNodes.any create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new anyNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for filter, dispatching a set and a function to eval(VmSet, VmFunction) and other pairs
   * to fallback.
   */
  @GeneratedBy(SetNodes.filter.class)
  public static final class filterNodeGen extends SetNodes.filter {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private filterNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Reserves a VmSet with a VmFunction for eval until eval has been specialized.
     */
    private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
      if ((state & 0b1) == 0
          && receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Both children are evaluated, then the active cases are tried, eval first.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0
            && receiverNodeValue_ instanceof VmSet
            && arg1NodeValue_ instanceof VmFunction) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // After eval is active the guard always passes, so every pair rejected by the typed test
        // reaches fallback.
        if ((state_ & 0b10) != 0
            /* Guard check */
            && fallbackGuard_(state_, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * The first call with a set and a function turns on 0b1; any other pair turns on 0b10.
     */
    private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet
          && arg1NodeValue instanceof VmFunction) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
        return eval(receiverNodeValue_, arg1NodeValue_);
      }
      state_ = state_ | 0b10 /* add-active */;
      state_0_ = state_;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * Reports POLYMORPHIC once both the typed and the fallback cases have been used.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
            return NodeCost.MONOMORPHIC;
          }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the filter node.
     */
    @NeverDefault
    public static SetNodes.filter create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new filterNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for filterNonNull on a set. It has a single receiver child and no fallback, and its slow
   * path returns the VmSet produced by eval(VmSet).
   */
  @GeneratedBy(SetNodes.filterNonNull.class)
  public static final class filterNonNullNodeGen extends SetNodes.filterNonNull {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private filterNonNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * The state check and the VmSet test share one condition; failing either sends the call to the
     * interpreter.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */
          && receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__);
      }
      // A receiver that is not a set or an unspecialized node ends here; the slow path throws for
      // a receiver that is not a set.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Sets bit 0b1 before casting and evaluating, and throws UnsupportedSpecializationException
     * for any other receiver.
     */
    private VmSet executeAndSpecialize(Object receiverNodeValue) {
      int state_ = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        state_ = state_ | 0b1 /* add-active */;
        state_0_ = state_;
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * UNINITIALIZED at 0, otherwise MONOMORPHIC, since only one case exists.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0b0) {
          return NodeCost.UNINITIALIZED;
      } else {
          return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the filterNonNull node.
     */
    @NeverDefault
    public static SetNodes.filterNonNull create(ExpressionNode receiverNode) {
      return new filterNonNullNodeGen(receiverNode);
    }
  }


    /**
     * Node for filterIndexed with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
     * The receiver test is nested outside the argument test.
     */
    @GeneratedBy(SetNodes.filterIndexed.class)
    public static final class filterIndexedNodeGen extends SetNodes.filterIndexed {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private filterIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * A VmSet receiver with an argument that is not a function fails the inner test and falls
         * through to the fallback check.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            // With state 0 both cases are skipped and the first call specializes.
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // Fallback is taken when its bit is set and the guard releases the pair.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * Sets 0b1 for a set with a function and 0b10 otherwise, assigning the field and the local
         * in one expression.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * False only when eval is inactive and the pair would fit it, so such a pair specializes
         * instead of being served by fallback.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        /**
         * Checks for two set bits first: a nonzero state & (state - 1) means POLYMORPHIC,
         * otherwise MONOMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the filterIndexed node.
         */
        @NeverDefault
        public static SetNodes.filterIndexed create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new filterIndexedNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for filterIsInstance, whose typed case eval(VmSet, VmClass) takes a set and a class
     * value. Other pairs go to fallback.
     */
    @GeneratedBy(SetNodes.filterIsInstance.class)
    public static final class filterIsInstanceNodeGen extends SetNodes.filterIsInstance {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private filterIsInstanceNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * Tests the receiver first and the VmClass argument second before calling eval; a failure
         * on either goes on to the fallback test.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmClass) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmClass) {
                        VmClass arg1NodeValue__ = (VmClass) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // Once eval is active the guard is always true, so a non-class argument is served
                // by fallback.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * A VmSet with a VmClass enables eval; any other pair, such as a VmSet with a VmFunction,
         * enables fallback.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmClass) {
                    VmClass arg1NodeValue_ = (VmClass) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmClass) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * Guard over the VmClass case, false only while that case is inactive and the values match
         * it.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmClass) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmClass)) {
                return false;
            }
            return true;
        }

        /**
         * Two active bits give POLYMORPHIC, one gives MONOMORPHIC, none gives UNINITIALIZED.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the filterIsInstance node.
         */
        @NeverDefault
        public static SetNodes.filterIsInstance create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new filterIsInstanceNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for map with typed case eval(VmSet, VmFunction) and fallback for all other pairs.
     */
    @GeneratedBy(SetNodes.map.class)
    public static final class mapNodeGen extends SetNodes.map {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private mapNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * Children first, then the eval test with nested type checks, then the guarded fallback.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // This fallback check is skipped when eval matched, and passes for any pair once
                // eval is active.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // Falling through means no active case accepted the values; the compiled code is
            // invalidated before the state grows.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * Records eval for a set with a function, or fallback for anything else, and runs the
         * recorded case.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * Returns false only for a set-and-function pair while eval is still off.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        /**
         * state & (state - 1) nonzero means both bits are set, hence POLYMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the map node.
         */
        @NeverDefault
        public static SetNodes.map create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new mapNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for mapNonNull. It has the same two cases as map: eval(VmSet, VmFunction) and
     * fallback(Object, Object).
     */
    @GeneratedBy(SetNodes.mapNonNull.class)
    public static final class mapNonNullNodeGen extends SetNodes.mapNonNull {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private mapNonNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * Evaluates the receiver and argument, then dispatches on the recorded bits.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // With bit 0b10 on, fallback runs unless the guard reserves the pair for a
                // not-yet-active eval.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * The typed case is chosen only when both type tests pass; every other combination adds
         * the fallback bit.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * False while eval is inactive for a VmSet with a VmFunction; true in every other
         * situation.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        /**
         * Reports the number of active cases as UNINITIALIZED, MONOMORPHIC or POLYMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the mapNonNull node.
         */
        @NeverDefault
        public static SetNodes.mapNonNull create(ExpressionNode receiverNode,
                ExpressionNode arg1Node) {
            return new mapNonNullNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for mapIndexed with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
     */
    @GeneratedBy(SetNodes.mapIndexed.class)
    public static final class mapIndexedNodeGen extends SetNodes.mapIndexed {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private mapIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * The receiver is cast only after its instanceof test, and the argument only after its
         * own.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // Pairs the typed test rejected reach fallback when its bit is set and the guard
                // agrees.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * The first qualifying pair sets 0b1; any pair that is not a VmSet with a VmFunction sets
         * 0b10.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * Reserves matching pairs for eval until eval's bit is set.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        /**
         * A single bit is MONOMORPHIC and both bits are POLYMORPHIC.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the mapIndexed node.
         */
        @NeverDefault
        public static SetNodes.mapIndexed create(ExpressionNode receiverNode,
                ExpressionNode arg1Node) {
            return new mapIndexedNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for flatMap, dispatching a set and a function to eval(VmSet, VmFunction) and other
     * pairs to fallback.
     */
    @GeneratedBy(SetNodes.flatMap.class)
    public static final class flatMapNodeGen extends SetNodes.flatMap {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private flatMapNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * Tries eval with nested type checks, then fallback, then specializes.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // The guard is always true after eval has been specialized.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * Adds 0b1 for a set with a function, otherwise 0b10, and calls the corresponding method.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * False only for a set with a function while eval is inactive.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        /**
         * Counts active cases through the single-bit test.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the flatMap node.
         */
        @NeverDefault
        public static SetNodes.flatMap create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new flatMapNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for flatMapIndexed with typed case eval(VmSet, VmFunction) and fallback for other
     * pairs.
     */
    @GeneratedBy(SetNodes.flatMapIndexed.class)
    public static final class flatMapIndexedNodeGen extends SetNodes.flatMapIndexed {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        @CompilerDirectives.CompilationFinal private int state_0_;

        private flatMapIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
         * Children are evaluated once; the active cases are then tried in order.
         */
        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_0_;
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // Fallback handles pairs the typed case rejected when its bit is on.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * Records the case that matches the values and runs it. The typed case needs both a VmSet
         * and a VmFunction.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * Keeps a set-and-function pair away from fallback until eval is active.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        /**
         * POLYMORPHIC for 0b11, MONOMORPHIC for a single bit.
         */
        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * Creates the flatMapIndexed node.
         */
        @NeverDefault
        public static SetNodes.flatMapIndexed create(ExpressionNode receiverNode,
                ExpressionNode arg1Node) {
            return new flatMapIndexedNodeGen(receiverNode, arg1Node);
        }

    }


  /**
   * Node for flatten on a set. It has a single receiver child, one case eval(VmSet) returning
   * VmSet, and no fallback.
   */
  @GeneratedBy(SetNodes.flatten.class)
  public static final class flattenNodeGen extends SetNodes.flatten {

    @Child private ExpressionNode receiverNode_;
    /**
     * Set to 0b1 after the first VmSet receiver and never reset.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private flattenNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * The state test and the VmSet test share one condition, so a failure on either leads to the
     * slow path.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0) && receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__);
      }
      // Invalidation happens before the state write in executeAndSpecialize.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Records eval for a VmSet and runs it; any other receiver throws
     * UnsupportedSpecializationException.
     */
    private VmSet executeAndSpecialize(Object receiverNodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        state_0 = state_0 | 0b1 /* add-eval(VmSet) */;
        state_0_ = state_0;
        return eval(receiverNodeValue__);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue_);
    }

    /**
     * Only UNINITIALIZED and MONOMORPHIC are possible.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the flatten node.
     */
    @NeverDefault
    public static SetNodes.flatten create(ExpressionNode receiverNode) {
      return new flattenNodeGen(receiverNode);
    }
  }

  /**
   * Node for take, whose typed case eval(VmSet, long) reads the argument unboxed while fallback is
   * inactive. Other pairs go to fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.take.class)
  public static final class takeNodeGen extends SetNodes.take {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    /**
     * 0b1 marks eval(VmSet, long) active and 0b10 marks fallback active. Exactly 0b1 enables the
     * unboxed path.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only while eval is off and the values are a VmSet and a Long, which sends them
     * to specialization.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, long) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof Long) {
        return false;
      }
      return true;
    }

    /**
     * State exactly 0b1 takes the unboxed path. State 0, 0b10 or 0b11 takes the boxed path, which
     * is also the only route to the first specialization.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      if (((state_0 & 0b10)) == 0 /* only-active is-not fallback */ && state_0 != 0) {
        return executeGeneric_long0(state_0, frameValue);
      }
      return executeGeneric_generic1(state_0, frameValue);
    }

    /**
     * Evaluates the receiver boxed and the argument unboxed. An argument that is not a long leaves
     * through the exception handler into executeAndSpecialize, which then sets the fallback bit.
     */
    private Object executeGeneric_long0(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      long arg1NodeValue_;
      try {
        // executeInt already returns a long. An argument that is not a Long is delivered instead
        // as the exception's result.
        arg1NodeValue_ = this.arg1Node_.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The receiver computed above is reused, so its child is not evaluated a second time.
        return executeAndSpecialize(receiverNodeValue_, ex.getResult());
      }
      // Guaranteed by the test in executeGeneric: a nonzero state without the fallback bit is 0b1.
      assert (state_0 & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      // A receiver that is not a VmSet must add fallback; the long argument is boxed again for the
      // slow path.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boxed evaluation for states that include fallback, and for the uninitialized state.
     */
    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          // The Long test precedes the unboxing cast, so the cast cannot fail.
          if (arg1NodeValue_ instanceof Long) {
            long arg1NodeValue__ = (long) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        // Serves pairs the typed test rejected, provided the guard releases them.
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A VmSet with a Long adds 0b1 and runs eval. Anything else adds 0b10 and runs fallback.
     * Example: a VmSet with a String argument turns 0b1 into 0b11, and executeGeneric switches to
     * the boxed path for good.
     */
    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, long) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    /**
     * One set bit is MONOMORPHIC; 0b11 is POLYMORPHIC because 0b11 & 0b10 is nonzero.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the take node.
     */
    @NeverDefault
    public static SetNodes.take create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for takeWhile with typed case eval(VmSet, VmFunction) and fallback for other pairs.
   */
  @GeneratedBy(SetNodes.takeWhile.class)
  public static final class takeWhileNodeGen extends SetNodes.takeWhile {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only for a set with a function while eval is inactive, so those values specialize
     * eval.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates both children, then tries eval and then the guarded fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof VmFunction) {
            VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        // Fallback runs if its bit is on and the guard does not reserve the pair for eval.
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Chooses eval for a set with a function and fallback for anything else, recording the bit
     * first.
     */
    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof VmFunction) {
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, VmFunction) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    /**
     * Zero, one or two bits map to UNINITIALIZED, MONOMORPHIC and POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the takeWhile node.
     */
    @NeverDefault
    public static SetNodes.takeWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for takeLast, structured like take: eval(VmSet, long) with an unboxed argument path, plus
   * fallback.
   */
  @GeneratedBy(SetNodes.takeLast.class)
  public static final class takeLastNodeGen extends SetNodes.takeLast {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeLastNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Reserves a VmSet with a Long for eval until eval's bit is set.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, long) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof Long) {
        return false;
      }
      return true;
    }

    /**
     * Only state 0b1 reads the argument unboxed; every other state, including 0, reads it boxed.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      if (((state_0 & 0b10)) == 0 /* only-active is-not fallback */ && state_0 != 0) {
        return executeGeneric_long0(state_0, frameValue);
      }
      return executeGeneric_generic1(state_0, frameValue);
    }

    /**
     * Reads the argument through executeInt. If that fails, the boxed value taken from
     * UnexpectedResultException goes to the slow path along with the receiver already computed.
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
      // The dispatch in executeGeneric leaves 0b1 as the only possible state here.
      assert (state_0 & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      // A receiver that is not a set reaches the slow path with the argument reboxed.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boxed path: the argument is unboxed only after its Long test succeeds.
     */
    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof Long) {
            long arg1NodeValue__ = (long) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        // Fallback runs for pairs eval rejected once its bit is on.
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Sets 0b1 for a VmSet with a Long and 0b10 otherwise, then runs the chosen method.
     */
    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, long) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    /**
     * The single-bit test decides between MONOMORPHIC and POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the takeLast node.
     */
    @NeverDefault
    public static SetNodes.takeLast create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeLastNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for takeLastWhile with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.takeLastWhile.class)
  public static final class takeLastWhileNodeGen extends SetNodes.takeLastWhile {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_0_;

    private takeLastWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only while eval is inactive and the pair is a set with a function.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Children first, then eval, then the guarded fallback, then specialization.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof VmFunction) {
            VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        // Once eval is active the guard lets every remaining pair through.
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Records the matching case and runs it. Pairs other than a VmSet with a VmFunction go to
     * fallback.
     */
    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof VmFunction) {
          VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, VmFunction) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    /**
     * Reports UNINITIALIZED, MONOMORPHIC or POLYMORPHIC from the bits set.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the takeLastWhile node.
     */
    @NeverDefault
    public static SetNodes.takeLastWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new takeLastWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * drop has the same structure and state bits as take. Its argument is read as an unboxed long
   * on the fast path.
   */
  @GeneratedBy(SetNodes.drop.class)
  public static final class dropNodeGen extends SetNodes.drop {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;
    /**
     * 0b1 for eval(VmSet, long) and 0b10 for fallback. Exactly 0b1 selects the unboxed
     * executeGeneric_long0.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private dropNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Keeps a VmSet with a Long away from fallback until eval has been specialized.
     */
    private boolean fallbackGuard_(int state_0, Object receiverNodeValue_, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* is-not eval(VmSet, long) */
          && receiverNodeValue_ instanceof VmSet
          && arg1NodeValue_ instanceof Long) {
        return false;
      }
      return true;
    }

    /**
     * Uses the unboxed path only while eval is the sole active case; otherwise evaluates both
     * children boxed.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      if (((state_0 & 0b10)) == 0 /* only-active is-not fallback */ && state_0 != 0) {
        return executeGeneric_long0(state_0, frameValue);
      }
      return executeGeneric_generic1(state_0, frameValue);
    }

    /**
     * The argument is read as a long. A non-long result arrives as the value carried by
     * UnexpectedResultException and is passed to executeAndSpecialize with the receiver computed
     * above.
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
      // Follows from the path choice: a nonzero state with the fallback bit clear is 0b1.
      assert (state_0 & 0b1) != 0;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      // A receiver that is not a set forces specialization; the slow path will then add fallback.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boxed evaluation. A Long argument is unboxed for eval once its type test passes.
     */
    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if ((state_0 & 0b1) != 0 /* is-active eval(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof Long) {
            long arg1NodeValue__ = (long) arg1NodeValue_;
            return eval(receiverNodeValue__, arg1NodeValue__);
          }
        }
        // Fallback applies to pairs the typed case rejected, subject to the guard.
        if ((state_0 & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A VmSet with a Long adds 0b1; anything else adds 0b10 and goes to fallback, after which
     * executeGeneric always takes the boxed path.
     */
    private Object executeAndSpecialize(Object receiverNodeValue_, Object arg1NodeValue_) {
      int state_0 = state_0_;
      if (receiverNodeValue_ instanceof VmSet) {
        VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
        if (arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          state_0 = state_0 | 0b1 /* add-eval(VmSet, long) */;
          state_0_ = state_0;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
      }
      {
        state_0 = state_0 | 0b10 /* add-fallback */;
        state_0_ = state_0;
        return fallback(receiverNodeValue_, arg1NodeValue_);
      }
    }

    /**
     * Single-bit states are MONOMORPHIC and 0b11 is POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the drop node.
     */
    @NeverDefault
    public static SetNodes.drop create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropNodeGen(receiverNode, arg1Node);
    }
  }


  /**
   * Node for dropWhile with typed case eval(VmSet, VmFunction) and fallback for other pairs. Here
   * the fields carry no trailing underscores.
   */
  @GeneratedBy(SetNodes.dropWhile.class)
  public static final class dropWhileNodeGen extends SetNodes.dropWhile {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;

    /**
     * 0b1 for eval, 0b10 for fallback; bits are only added.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private dropWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    /**
     * False only while eval is off and the receiver and argument are a set and a function.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, VmFunction) */ && (receiver instanceof VmSet && arg1 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates both children, tests eval with nested type checks, then the fallback bit and guard
     * in separate ifs.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg1Value_ instanceof VmFunction) {
            VmFunction arg1Value = (VmFunction) arg1Value_;
            return eval(receiverValue, arg1Value);
          }
        }
        // With fallback active, the guard still sends a matching set-and-function pair to
        // specialization if eval has not been turned on.
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_)) {
            return fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Records 0b1 for a set with a function and runs eval; otherwise records 0b10 and runs
     * fallback.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg1 instanceof VmFunction) {
          VmFunction arg1Value = (VmFunction) arg1;
          this.state = state = state | 0b1 /* add-active eval(VmSet, VmFunction) */;
          return eval(receiverValue, arg1Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(receiver, arg1);
    }

    /**
     * Zero is UNINITIALIZED, a single bit MONOMORPHIC, and anything else falls through to
     * POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the dropWhile node.
     */
    @NeverDefault
    public static SetNodes.dropWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for dropLast, whose typed case eval(VmSet, long) uses an unboxed argument path until
   * fallback becomes active.
   */
  @GeneratedBy(SetNodes.dropLast.class)
  public static final class dropLastNodeGen extends SetNodes.dropLast {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;

    /**
     * Bit 0b1 marks eval(VmSet, long) as active, and bit 0b10 marks fallback. While the state is
     * exactly 0b1, executeGeneric uses the unboxed executeGeneric_long0 path.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private dropLastNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    /**
     * Returns false for a VmSet with a Long only while eval's bit is clear, so those values
     * specialize eval.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, long) */ && (receiver instanceof VmSet && arg1 instanceof Long)) {
        return false;
      }
      return true;
    }

    /**
     * Picks the unboxed path for a nonzero state without the fallback bit, and the boxed path
     * otherwise.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      if ((state & 0b10) == 0 /* is-not-active fallback(Object, Object) */ && state != 0 /* is-active */) {
        return executeGeneric_long0(state, frameValue);
      } else {
        return executeGeneric_generic1(state, frameValue);
      }
    }

    /**
     * Evaluates the receiver, then the argument as a long. If the argument is not a long, its
     * boxed value taken from the exception is passed with the receiver to executeAndSpecialize.
     */
    private Object executeGeneric_long0(int state, VirtualFrame frameValue) {
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      long arg1Value_;
      try {
        arg1Value_ = this.arg1Node.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_, ex.getResult());
      }
      // Only 0b1 can reach this path, as executeGeneric excluded both 0 and the fallback bit.
      assert (state & 0b1) != 0 /* is-active eval(VmSet, long) */;
      if (receiverValue_ instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiverValue_;
        return eval(receiverValue, arg1Value_);
      }
      // A receiver that is not a set makes the node add fallback on the slow path.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Boxed evaluation used from state 0 and whenever fallback is active.
     */
    private Object executeGeneric_generic1(int state, VirtualFrame frameValue) {
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, long) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg1Value_ instanceof Long) {
            long arg1Value = (long) arg1Value_;
            return eval(receiverValue, arg1Value);
          }
        }
        // Fallback serves rejected pairs when its bit is set and the guard agrees.
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_)) {
            return fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Sets 0b1 for a VmSet with a Long and 0b10 for any other pair, then runs the chosen case.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg1 instanceof Long) {
          long arg1Value = (long) arg1;
          this.state = state = state | 0b1 /* add-active eval(VmSet, long) */;
          return eval(receiverValue, arg1Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(receiver, arg1);
    }

    /**
     * A single set bit, either 0b1 or 0b10, gives MONOMORPHIC; 0b11 skips the inner branch and
     * gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          if ((state & 0b1) != 0 /* is-active eval(VmSet, long) */ || (state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
            return NodeCost.MONOMORPHIC;
          }
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the dropLast node.
     */
    @NeverDefault
    public static SetNodes.dropLast create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropLastNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for dropLastWhile with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.dropLastWhile.class)
  public static final class dropLastWhileNodeGen extends SetNodes.dropLastWhile {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;

    /**
     * 0b1 marks eval, 0b10 marks fallback.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private dropLastWhileNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    /**
     * False only for a set with a function while eval is inactive.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, VmFunction) */ && (receiver instanceof VmSet && arg1 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    /**
     * Children first, then eval with nested checks, then fallback, then specialization.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg1Value_ instanceof VmFunction) {
            VmFunction arg1Value = (VmFunction) arg1Value_;
            return eval(receiverValue, arg1Value);
          }
        }
        // The guard keeps fallback from taking a set-and-function pair before eval exists.
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_)) {
            return fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Chooses and records the case matching the values, then runs it.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg1 instanceof VmFunction) {
          VmFunction arg1Value = (VmFunction) arg1;
          this.state = state = state | 0b1 /* add-active eval(VmSet, VmFunction) */;
          return eval(receiverValue, arg1Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object) */;
      return fallback(receiver, arg1);
    }

    /**
     * UNINITIALIZED for 0, MONOMORPHIC for one bit, POLYMORPHIC otherwise.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the dropLastWhile node.
     */
    @NeverDefault
    public static SetNodes.dropLastWhile create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new dropLastWhileNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for fold with three children. The typed case eval(VmSet, Object, VmFunction) checks the
   * receiver and the second argument only, and passes the first argument through unchecked.
   */
  @GeneratedBy(SetNodes.fold.class)
  public static final class foldNodeGen extends SetNodes.fold {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;
    /**
     * Third child, evaluated after the receiver and the first argument.
     */
    @Node.Child private ExpressionNode arg2Node;

    /**
     * 0b1 marks eval(VmSet, Object, VmFunction) active and 0b10 marks fallback(Object, Object,
     * Object).
     */
    @CompilerDirectives.CompilationFinal private int state;

    private foldNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
      this.arg2Node = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return this.arg2Node;
    }

    /**
     * Ignores arg1 because eval accepts any value for it. False only when eval is inactive, the
     * receiver is a VmSet and arg2 is a VmFunction.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1, Object arg2) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, Object, VmFunction) */ && (receiver instanceof VmSet && arg2 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates receiver, arg1 and arg2 in that order, then tries eval and the guarded fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        // No test is made on arg1, so any first argument reaches eval when the other two match.
        if ((state & 0b1) != 0 /* is-active eval(VmSet, Object, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            return eval(receiverValue, arg1Value_, arg2Value);
          }
        }
        // Fallback runs only for triples eval rejected, once its bit is set.
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_, arg2Value_)) {
            return fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    /**
     * A VmSet receiver with a VmFunction arg2 enables eval whatever arg1 is; any other triple
     * enables fallback.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1, Object arg2) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg2 instanceof VmFunction) {
          VmFunction arg2Value = (VmFunction) arg2;
          this.state = state = state | 0b1 /* add-active eval(VmSet, Object, VmFunction) */;
          return eval(receiverValue, arg1, arg2Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object, Object) */;
      return fallback(receiver, arg1, arg2);
    }

    /**
     * The single-bit test separates one active case from two.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the fold node from its three children.
     */
    @NeverDefault
    public static SetNodes.fold create(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      return new foldNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for foldBack, with the same three-child dispatch as fold. eval(VmSet, Object, VmFunction)
   * leaves the middle argument unchecked.
   */
  @GeneratedBy(SetNodes.foldBack.class)
  public static final class foldBackNodeGen extends SetNodes.foldBack {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;
    @Node.Child private ExpressionNode arg2Node;

    @CompilerDirectives.CompilationFinal private int state;

    private foldBackNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
      this.arg2Node = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return this.arg2Node;
    }

    /**
     * Only receiver and arg2 decide; false while eval is off and they are a VmSet and a
     * VmFunction.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1, Object arg2) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, Object, VmFunction) */ && (receiver instanceof VmSet && arg2 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    /**
     * All three children run before any test, so their side effects occur in receiver, arg1, arg2
     * order on every call.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, Object, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            return eval(receiverValue, arg1Value_, arg2Value);
          }
        }
        // Triples that eval rejected go to fallback if its bit is on and the guard passes.
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_, arg2Value_)) {
            return fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    /**
     * Records eval for a VmSet receiver with a VmFunction arg2, otherwise fallback, then runs it
     * with all three values.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1, Object arg2) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg2 instanceof VmFunction) {
          VmFunction arg2Value = (VmFunction) arg2;
          this.state = state = state | 0b1 /* add-active eval(VmSet, Object, VmFunction) */;
          return eval(receiverValue, arg1, arg2Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object, Object) */;
      return fallback(receiver, arg1, arg2);
    }

    /**
     * Reports how many cases are active as a NodeCost.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the foldBack node.
     */
    @NeverDefault
    public static SetNodes.foldBack create(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      return new foldBackNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for foldIndexed: three children, typed case eval(VmSet, Object, VmFunction), and fallback
   * for other triples.
   */
  @GeneratedBy(SetNodes.foldIndexed.class)
  public static final class foldIndexedNodeGen extends SetNodes.foldIndexed {

    @Node.Child private ExpressionNode receiverNode;
    @Node.Child private ExpressionNode arg1Node;
    @Node.Child private ExpressionNode arg2Node;

    @CompilerDirectives.CompilationFinal private int state;

    private foldIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      this.receiverNode = receiverNode;
      this.arg1Node = arg1Node;
      this.arg2Node = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return this.receiverNode;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return this.arg1Node;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return this.arg2Node;
    }

    /**
     * The middle argument plays no part in the guard because eval accepts any Object there.
     */
    private boolean fallbackGuard(int state, Object receiver, Object arg1, Object arg2) {
      if (((state & 0b1)) == 0 /* is-not-active eval(VmSet, Object, VmFunction) */ && (receiver instanceof VmSet && arg2 instanceof VmFunction)) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates the three children in order, then dispatches on the recorded bits.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node.executeGeneric(frameValue);
      if (state != 0 /* is-active */) {
        if ((state & 0b1) != 0 /* is-active eval(VmSet, Object, VmFunction) */ && receiverValue_ instanceof VmSet) {
          VmSet receiverValue = (VmSet) receiverValue_;
          if (arg2Value_ instanceof VmFunction) {
            VmFunction arg2Value = (VmFunction) arg2Value_;
            return eval(receiverValue, arg1Value_, arg2Value);
          }
        }
        // Fallback handles the remaining triples when its bit is set and the guard agrees.
        if ((state & 0b10) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard(state, receiverValue_, arg1Value_, arg2Value_)) {
            return fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    /**
     * The first triple with a VmSet receiver and VmFunction arg2 sets 0b1; other triples set 0b10.
     */
    private Object executeAndSpecialize(Object receiver, Object arg1, Object arg2) {
      int state = this.state;
      if (receiver instanceof VmSet) {
        VmSet receiverValue = (VmSet) receiver;
        if (arg2 instanceof VmFunction) {
          VmFunction arg2Value = (VmFunction) arg2;
          this.state = state = state | 0b1 /* add-active eval(VmSet, Object, VmFunction) */;
          return eval(receiverValue, arg1, arg2Value);
        }
      }
      this.state = state = state | 0b10 /* add-active fallback(Object, Object, Object) */;
      return fallback(receiver, arg1, arg2);
    }

    /**
     * UNINITIALIZED, MONOMORPHIC or POLYMORPHIC by bit count.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((state & (state - 1)) == 0 /* is-single-active  */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Creates the foldIndexed node.
     */
    @NeverDefault
    public static SetNodes.foldIndexed create(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
      return new foldIndexedNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }


  /**
   * Node for min on a set: one receiver child, one case eval(VmSet), no fallback.
   */
  @GeneratedBy(SetNodes.min.class)
  public static final class minNodeGen extends SetNodes.min {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Inverts the usual test: an unspecialized node or a receiver that is not a set goes to the
     * slow path, and only the remaining case reaches eval.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      // For a specialized node this catches a receiver that is not a set, which the slow path then
      // rejects with an exception.
      if (state_ == 0 || !(receiverValue_ instanceof VmSet)) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_);
      }
      VmSet receiverValue = (VmSet) receiverValue_;
      return eval(receiverValue);
    }

    /**
     * Sets 0b1 and evaluates for a VmSet; throws UnsupportedSpecializationException for anything
     * else.
     */
    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    /**
     * Only UNINITIALIZED or MONOMORPHIC, since one bit exists.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the min node.
     */
    @NeverDefault
    public static SetNodes.min create(ExpressionNode receiverNode) {
      return new minNodeGen(receiverNode);
    }
  }

  /**
   * Node for minOrNull, with the same single-case dispatch as min.
   */
  @GeneratedBy(SetNodes.minOrNull.class)
  public static final class minOrNullNodeGen extends SetNodes.minOrNull {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Drops to the interpreter when the state is 0 or the receiver is not a VmSet; otherwise calls
     * eval directly.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      if (state_ == 0 || !(receiverValue_ instanceof VmSet)) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverValue_);
      }
      VmSet receiverValue = (VmSet) receiverValue_;
      return eval(receiverValue);
    }

    /**
     * Records eval and runs it for a VmSet; any other receiver throws without changing the state.
     */
    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    /**
     * MONOMORPHIC once eval is recorded, UNINITIALIZED before.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the minOrNull node.
     */
    @NeverDefault
    public static SetNodes.minOrNull create(ExpressionNode receiverNode) {
      return new minOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for minBy with typed case eval(VmSet, VmFunction) and fallback for other pairs.
   */
  @GeneratedBy(SetNodes.minBy.class)
  public static final class minByNodeGen extends SetNodes.minBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only while eval is inactive and the values are a set and a function, so those values
     * are sent to specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates both children, then tries eval, then the guarded fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        // The guard is always true after eval's bit is set.
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Records 0b1 for a set with a function, otherwise 0b10, and runs the matching method.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * Integer.bitCount counts the set bits: 0b11 has two, giving POLYMORPHIC, while 0b1 or 0b10
     * give MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the minBy node.
     */
    @NeverDefault
    public static SetNodes.minBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minByNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for minByOrNull with the same eval(VmSet, VmFunction) and fallback cases as minBy.
   */
  @GeneratedBy(SetNodes.minByOrNull.class)
  public static final class minByOrNullNodeGen extends SetNodes.minByOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minByOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Keeps a set-and-function pair away from fallback while eval is inactive.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * The children run once; then the recorded cases are tried in order.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Enables eval for a set with a function and fallback for anything else.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * Uses the count of set bits: more than one means POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the minByOrNull node.
     */
    @NeverDefault
    public static SetNodes.minByOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minByOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for minWith, dispatching a set and a function to eval(VmSet, VmFunction) and other pairs
   * to fallback.
   */
  @GeneratedBy(SetNodes.minWith.class)
  public static final class minWithNodeGen extends SetNodes.minWith {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private minWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only for a set and a function while eval is not yet active.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates receiver then argument, then tries eval before fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * The case is recorded before it runs, so the state reflects it even if the case throws.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * Two set bits give POLYMORPHIC by Integer.bitCount.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the minWith node.
     */
    @NeverDefault
    public static SetNodes.minWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minWithNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for reduce with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.reduce.class)
  public static final class reduceNodeGen extends SetNodes.reduce {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private reduceNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False while eval is inactive for a set with a function, which sends such calls to
     * specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Tries eval with both type tests, then fallback if its bit and guard allow, else
     * re-specializes.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Chooses eval for a set with a function and fallback otherwise, recording the chosen bit.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * bitCount above 1 means both cases are active, reported as POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the reduce node.
     */
    @NeverDefault
    public static SetNodes.reduce create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new reduceNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for reduceOrNull, with the same two cases as reduce.
   */
  @GeneratedBy(SetNodes.reduceOrNull.class)
  public static final class reduceOrNullNodeGen extends SetNodes.reduceOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private reduceOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Reserves a VmSet with a VmFunction for eval until eval's bit is set.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Both children are evaluated before any test.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Sets 0b1 and runs eval for a set with a function; otherwise sets 0b10 and runs fallback.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * MONOMORPHIC for one active case and POLYMORPHIC for two.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the reduceOrNull node.
     */
    @NeverDefault
    public static SetNodes.reduceOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new reduceOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for groupBy with typed case eval(VmSet, VmFunction) and fallback for other pairs.
   */
  @GeneratedBy(SetNodes.groupBy.class)
  public static final class groupByNodeGen extends SetNodes.groupBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private groupByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only while eval is off and the values are a set and a function.
     */
    private boolean fallbackGuard_(int state, Object receiverValue_, Object arg1Value_) {
      if ((state & 0b1) == 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Children first, then eval, then guarded fallback, then specialization in the interpreter.
     */
    @Override
    public Object executeGeneric(VirtualFrame frame) {
      int state_ = state_0_;
      Object receiverValue_ = receiverNode_.executeGeneric(frame);
      Object arg1Value_ = arg1Node_.executeGeneric(frame);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 && receiverValue_ instanceof VmSet && arg1Value_ instanceof VmFunction) {
          VmSet receiverValue = (VmSet) receiverValue_;
          VmFunction arg1Value = (VmFunction) arg1Value_;
          return eval(receiverValue, arg1Value);
        }
        if ((state_ & 0b10) != 0 && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Records eval for a set with a function and fallback for anything else.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = state_0_;
      if (receiverValue instanceof VmSet && arg1Value instanceof VmFunction) {
        state_0_ = state_ = state_ | 0b1;
        return eval((VmSet) receiverValue, (VmFunction) arg1Value);
      }
      {
        state_0_ = state_ = state_ | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * Counts set bits to choose between MONOMORPHIC and POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = state_0_;
      if (state_ == 0) return NodeCost.UNINITIALIZED;
      return Integer.bitCount(state_) > 1 ? NodeCost.POLYMORPHIC: NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the groupBy node.
     */
    @NeverDefault
    public static SetNodes.groupBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new groupByNodeGen(receiverNode, arg1Node);
    }
  }


  /**
   * Node for minWithOrNull with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.minWithOrNull.class)
  public static final class minWithOrNullNodeGen extends SetNodes.minWithOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    /**
     * 0b1 for eval, 0b10 for fallback; the field is named state_.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private minWithOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only for a set with a function while eval is inactive, so that pair
     * specializes.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * The pattern variables bind only when both instanceof tests pass, so eval receives correctly
     * typed values.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        // Rejected pairs reach fallback when its bit is on and the guard releases them.
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * A set with a function enables eval; anything else enables fallback.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Zero is UNINITIALIZED, a single bit MONOMORPHIC, two bits POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the minWithOrNull node.
     */
    @NeverDefault
    public static SetNodes.minWithOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new minWithOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for max on a set: a receiver child, one case eval(VmSet), and no fallback.
   */
  @GeneratedBy(SetNodes.max.class)
  public static final class maxNodeGen extends SetNodes.max {

    @Node.Child private ExpressionNode receiverNode_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Calls eval when the state is set and the receiver is a VmSet; otherwise specializes in the
     * interpreter.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet) */
          && receiverValue_ instanceof VmSet receiver) {
        return eval(receiver);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Records eval for a VmSet; any other receiver throws UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmSet receiver) {
        state_ = state_ | 0b1 /* add-active eval(VmSet) */;
        this.state_ = state_;
        return eval(receiver);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
    }

    /**
     * Two outcomes only: UNINITIALIZED or MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the max node.
     */
    @NeverDefault
    public static SetNodes.max create(ExpressionNode receiverNode) {
      return new maxNodeGen(receiverNode);
    }
  }

  /**
   * Node for maxOrNull, with the same single-case dispatch as max.
   */
  @GeneratedBy(SetNodes.maxOrNull.class)
  public static final class maxOrNullNodeGen extends SetNodes.maxOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxOrNullNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * A set state with a VmSet receiver goes straight to eval.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet) */
          && receiverValue_ instanceof VmSet receiver) {
        return eval(receiver);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Sets 0b1 for a VmSet and evaluates; for any other receiver it throws and leaves the state
     * unchanged.
     */
    private Object executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmSet receiver) {
        state_ = state_ | 0b1 /* add-active eval(VmSet) */;
        this.state_ = state_;
        return eval(receiver);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
    }

    /**
     * UNINITIALIZED before the first VmSet, MONOMORPHIC after it.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the maxOrNull node.
     */
    @NeverDefault
    public static SetNodes.maxOrNull create(ExpressionNode receiverNode) {
      return new maxOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for maxBy with typed case eval(VmSet, VmFunction) and fallback for other pairs.
   */
  @GeneratedBy(SetNodes.maxBy.class)
  public static final class maxByNodeGen extends SetNodes.maxBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only while eval is inactive and the pair is a set with a function.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates both children, then tries eval and the guarded fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * The first matching case decides the bit; pairs other than a set with a function go to
     * fallback.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * The single-bit test separates MONOMORPHIC from POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the maxBy node.
     */
    @NeverDefault
    public static SetNodes.maxBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new maxByNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for maxByOrNull, with the same dispatch as maxBy.
   */
  @GeneratedBy(SetNodes.maxByOrNull.class)
  public static final class maxByOrNullNodeGen extends SetNodes.maxByOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxByOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Reserves a set-and-function pair for eval until eval is active.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Children first; then eval if its bit is on and both types match, else fallback if allowed.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Records eval or fallback for the values given and runs it.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Reports zero, one or two active cases as a NodeCost.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the maxByOrNull node.
     */
    @NeverDefault
    public static SetNodes.maxByOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new maxByOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for maxWith with typed case eval(VmSet, VmFunction) and fallback(Object, Object).
   */
  @GeneratedBy(SetNodes.maxWith.class)
  public static final class maxWithNodeGen extends SetNodes.maxWith {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * False only for a set with a function while eval's bit is clear.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates receiver and argument, then dispatches on the recorded cases.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Adds 0b1 for a set with a function and 0b10 for anything else, then runs the case.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * One bit gives MONOMORPHIC and two give POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the maxWith node.
     */
    @NeverDefault
    public static SetNodes.maxWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new maxWithNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for maxWithOrNull with the same two cases as maxWith.
   */
  @GeneratedBy(SetNodes.maxWithOrNull.class)
  public static final class maxWithOrNullNodeGen extends SetNodes.maxWithOrNull {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    @CompilerDirectives.CompilationFinal private int state_;

    private maxWithOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Keeps fallback from serving a set with a function before eval is specialized.
     */
    private boolean fallbackGuard_(int state, Object receiver, Object arg1) {
      if (((state & 0b1)) == 0 /* is-not eval(VmSet, VmFunction) */
          && receiver instanceof VmSet
          && arg1 instanceof VmFunction) {
        return false;
      }
      return true;
    }

    /**
     * Tests eval first, fallback second, and specializes when neither applies.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet, VmFunction) || fallback */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmSet, VmFunction) */
            && receiverValue_ instanceof VmSet receiver
            && arg1Value_ instanceof VmFunction arg1) {
          return eval(receiver, arg1);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue_, arg1Value_)) {
          return fallback(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Records and runs eval for a set with a function, or fallback for any other pair.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      {
        if (receiverValue instanceof VmSet receiver && arg1Value instanceof VmFunction arg1) {
          state_ = state_ | 0b1 /* add-active eval(VmSet, VmFunction) */;
          this.state_ = state_;
          return eval(receiver, arg1);
        }
      }
      state_ = state_ | 0b10 /* add-active fallback */;
      this.state_ = state_;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Maps the state to UNINITIALIZED, MONOMORPHIC or POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    /**
     * Creates the maxWithOrNull node.
     */
    @NeverDefault
    public static SetNodes.maxWithOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new maxWithOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for sort on a set. It has a single receiver child and one case eval(VmSet); the slow path
   * is typed to return VmList.
   */
  @GeneratedBy(SetNodes.sort.class)
  public static final class sortNodeGen extends SetNodes.sort {

    @Node.Child private ExpressionNode receiverNode_;
    @CompilerDirectives.CompilationFinal private int state_;

    private sortNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Returns eval's result for a VmSet once specialized; otherwise goes to the interpreter.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active eval(VmSet) */
          && receiverValue_ instanceof VmSet receiver) {
        return eval(receiver);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Declared to return VmList because eval(VmSet) does here. A receiver that is not a set throws
     * instead.
     */
    private VmList executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmSet receiver) {
        state_ = state_ | 0b1 /* add-active eval(VmSet) */;
        this.state_ = state_;
        return eval(receiver);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
    }

    /**
     * UNINITIALIZED or MONOMORPHIC; only one bit exists.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Creates the sort node.
     */
    @NeverDefault
    public static SetNodes.sort create(ExpressionNode receiverNode) {
      return new sortNodeGen(receiverNode);
    }
  }


  /**
   * Node for sortBy with typed case eval(VmSet, VmFunction) and fallback for other pairs.
   */
  @GeneratedBy(SetNodes.sortBy.class)
  public static final class sortByNodeGen extends SetNodes.sortBy {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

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
     * False only while eval is inactive and the values would fit it, so they specialize eval
     * instead of being served by fallback.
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

    /**
     * Evaluates both children, then tries eval and then the guarded fallback.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active sortBy(VmSet, VmFunction) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof VmFunction arg1NodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // With eval active, the guard always passes and fallback takes every rejected pair.
        if ((state_0 & 0b10) != 0 /* is-active sortBy(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A set with a function sets 0b1; anything else sets 0b10.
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
      state_0 = state_0 | 0b10 /* add-active sortBy(Object, Object) */;
      this.state_0_ = state_0;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    /**
     * A zero state is UNINITIALIZED, a single bit MONOMORPHIC, and 0b11 POLYMORPHIC.
     */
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

    /**
     * Creates the sortBy node.
     */
    @NeverDefault
    public static SetNodes.sortBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new sortByNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for sortWith, with the same eval(VmSet, VmFunction) and fallback cases as sortBy.
   */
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
     * Returns false for a set with a function only while eval's bit is clear.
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

    /**
     * Children first, then eval, then fallback, then specialization.
     */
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

    /**
     * Records the case matching the values and runs it.
     */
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

    /**
     * Reports the active cases through the single-bit test.
     */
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

    /**
     * Creates the sortWith node.
     */
    @NeverDefault
    public static SetNodes.sortWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new sortWithNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for add, whose typed case eval(VmSet, Object) accepts any argument. Only the receiver
   * type chooses between eval and fallback.
   */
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

    /**
     * Checks only the receiver because eval takes any argument. While eval is off, a VmSet
     * receiver makes it return false.
     */
    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active add(VmSet, Object) */
          && (receiverNodeValue instanceof VmSet) /* Guard add(VmSet, Object) */) {
        return false;
      }
      return true;
    }

    /**
     * Once eval is active, every VmSet receiver goes to eval; fallback sees only receivers that
     * are not sets.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active add(VmSet, Object) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__) {
          return eval(receiverNodeValue__, arg1NodeValue_);
        }
        // With state 0b10 and a VmSet receiver the guard fails, the call falls through, and the
        // typed bit is added.
        if ((state_0 & 0b10) != 0 /* is-active add(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A VmSet receiver enables eval and passes the argument unchanged; any other receiver enables
     * fallback.
     */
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

    /**
     * MONOMORPHIC with one case active, POLYMORPHIC with both.
     */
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

    /**
     * Creates the add node.
     */
    @NeverDefault
    public static SetNodes.add create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new addNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for repeat, whose typed case eval(VmSet, long) reads the argument unboxed while it is the
   * only active case. Other pairs go to fallback.
   */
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

    /**
     * False only while eval is inactive and the values are a VmSet and a Long.
     */
    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active repeat(VmSet, long) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof Long)) /* Guard repeat(VmSet, long) */) {
        return false;
      }
      return true;
    }

    /**
     * State exactly 0b1 selects the unboxed path; 0, 0b10 and 0b11 select the boxed path.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      if (((state_0 & 0b10)) == 0 /* only-active repeat(VmSet, long) */ && state_0 != 0 /* is-not-active repeat(Object, Object) */) {
        return executeGeneric_long0(state_0, frameValue);
      } else {
        return executeGeneric_generic1(state_0, frameValue);
      }
    }

    /**
     * Evaluates the receiver, then the argument as a long. A value that is not a long arrives in
     * UnexpectedResultException and goes, with the receiver already computed, to
     * executeAndSpecialize.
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
      // Guaranteed by the path choice, which admits only state 0b1.
      assert (state_0 & 0b1) != 0 /* is-active repeat(VmSet, long) */;
      if (receiverNodeValue_ instanceof VmSet receiverNodeValue__) {
        return eval(receiverNodeValue__, arg1NodeValue_);
      }
      // A receiver that is not a set forces the slow path, which will add fallback; the long is
      // boxed for it.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Boxed evaluation: a Long argument is unboxed for eval after its type test passes.
     */
    private Object executeGeneric_generic1(int state_0, VirtualFrame frameValue) {
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if ((state_0 & 0b1) != 0 /* is-active repeat(VmSet, long) */
            && receiverNodeValue_ instanceof VmSet receiverNodeValue__
            && arg1NodeValue_ instanceof Long) {
          long arg1NodeValue__ = (long) arg1NodeValue_;
          return eval(receiverNodeValue__, arg1NodeValue__);
        }
        // Fallback handles pairs the typed case rejected once its bit is on.
        if ((state_0 & 0b10) != 0 /* is-active repeat(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * Sets 0b1 for a VmSet with a Long and 0b10 otherwise. Once 0b10 is set, executeGeneric stops
     * using the unboxed path.
     */
    private Object executeAndSpecialize(
        Object receiverNodeValue, Object arg1NodeValue) {
      int state_0 = this.state_0_;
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

    /**
     * One bit gives MONOMORPHIC and two give POLYMORPHIC.
     */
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

    /**
     * Creates the repeat node.
     */
    @NeverDefault
    public static SetNodes.repeat create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new repeatNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for count with typed case eval(VmSet, VmFunction) and fallback, plus an executeInt entry
   * that returns a long.
   */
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

    /**
     * Returns false only for a set with a function while eval is still inactive.
     */
    private boolean fallbackGuard_(
        int state_0, Object receiverNodeValue, Object arg1NodeValue_) {
      if (((state_0 & 0b1)) == 0 /* only-active count(VmSet, VmFunction) */
          && ((receiverNodeValue instanceof VmSet)
                  && (arg1NodeValue_ instanceof VmFunction)) /* Guard count(VmSet, VmFunction) */) {
        return false;
      }
      return true;
    }

    /**
     * Generic entry returning eval's boxed long or whatever fallback returns.
     */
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

    /**
     * Unboxed entry. Once fallback has been used, the result comes from executeGeneric and is
     * checked with VmTypesGen.expectLong; otherwise eval's long is returned directly.
     */
    @Override
    public long executeInt(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_0 = this.state_0_;
      // Decided before the children run, so delegating does not evaluate them twice.
      if ((state_0 & 0b10) != 0 /* is-active count(Object, Object) */) {
        return VmTypesGen.expectLong(executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      // With fallback excluded, only eval can match here.
      if ((state_0 & 0b1) != 0 /* is-active count(VmSet, VmFunction) */
          && receiverNodeValue_ instanceof VmSet receiverNodeValue__
          && arg1NodeValue_ instanceof VmFunction arg1NodeValue__) {
        return eval(receiverNodeValue__, arg1NodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The slow path may choose fallback, so its Object result is checked with expectLong.
      return VmTypesGen.expectLong(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

    /**
     * Records eval for a set with a function and fallback otherwise, then runs the chosen case.
     */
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

    /**
     * Reports UNINITIALIZED, MONOMORPHIC or POLYMORPHIC from the bits set.
     */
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

    /**
     * Creates the count node.
     */
    @NeverDefault
    public static SetNodes.count create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new countNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for reverse on a set. It has a single receiver child and one case eval(VmSet) typed to
   * return VmList, and no fallback.
   */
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

    /**
     * Calls eval when the state is set and the receiver is a VmSet; otherwise specializes.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = this.state_0_;
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0 /* is-active reverse(VmSet) */
          && receiverNodeValue_ instanceof VmSet receiverNodeValue__) {
        return eval(receiverNodeValue__);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Records eval for a VmSet; throws UnsupportedSpecializationException for any other receiver.
     */
    private VmList executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = this.state_0_;
      if (receiverNodeValue instanceof VmSet receiverNodeValue_) {
        state_0 = state_0 | 0b1 /* add-active reverse(VmSet) */;
        this.state_0_ = state_0;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    /**
     * UNINITIALIZED at 0, MONOMORPHIC otherwise.
     */
    @Override
    public NodeCost getCost() {
      int state_0 = this.state_0_;
      if (state_0 == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the reverse node.
     */
    @NeverDefault
    public static SetNodes.reverse create(ExpressionNode receiverNode) {
      return new reverseNodeGen(receiverNode);
    }
  }

  /**
   * Node for join, whose typed case eval(VmSet, String) takes a set and a String argument. Every
   * other pair goes to fallback.
   */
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
     * False only while eval is inactive and the values are a VmSet and a String.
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

    /**
     * Evaluates both children, then tries eval and then the guarded fallback.
     */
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
        // With eval active, fallback takes every pair eval rejected, for example a VmSet with a
        // Long.
        if ((state_0 & 0b10) != 0 /* is-active join(Object, Object) */
            && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    /**
     * A VmSet with a String enables eval; any other pair enables fallback.
     */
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

    /**
     * The single-bit test decides between MONOMORPHIC and POLYMORPHIC.
     */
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

    /**
     * Creates the join node.
     */
    @NeverDefault
    public static SetNodes.join create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new joinNodeGen(receiverNode, arg1Node);
    }
  }


  /**
   * Node for toSet. It has a single receiver child and one case eval(VmSet) typed to return VmSet,
   * and no fallback.
   */
  @GeneratedBy(SetNodes.toSet.class)
  public static final class toSetNodeGen extends SetNodes.toSet {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilationFinal private int state_0_;

    private toSetNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Returns eval's result for a VmSet when specialized; otherwise drops to the interpreter.
     */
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

    /**
     * Sets 0b1 and evaluates for a VmSet; any other receiver throws.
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
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverValue_);
    }

    /**
     * Only 0b1 is ever set here, and 0b1 & 0b0 is zero, so a specialized node reports MONOMORPHIC.
     */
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

    /**
     * Creates the toSet node.
     */
    @NeverDefault
    public static SetNodes.toSet create(ExpressionNode receiverNode) {
      return new toSetNodeGen(receiverNode);
    }
  }

  /**
   * Node for toList, with one case eval(VmSet) whose slow path returns VmList.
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

    /**
     * A set state with a VmSet receiver goes straight to eval.
     */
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

    /**
     * Records eval for a VmSet and returns its VmList; any other receiver throws
     * UnsupportedSpecializationException.
     */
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

    /**
     * Zero is UNINITIALIZED and any other value is MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the toList node.
     */
    @NeverDefault
    public static SetNodes.toList create(ExpressionNode receiverNode) {
      return new toListNodeGen(receiverNode);
    }
  }

  /**
   * Node for toMap with three children. The typed case eval(VmSet, VmFunction, VmFunction) needs a
   * set and two functions; any other triple goes to fallback.
   */
  @GeneratedBy(SetNodes.toMap.class)
  public static final class toMapNodeGen extends SetNodes.toMap {

    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    /**
     * Third child, evaluated after the receiver and first argument.
     */
    @Node.Child private ExpressionNode arg2Node_;

    /**
     * 0b1 marks the three-argument eval active and 0b10 marks fallback.
     */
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

    /**
     * Evaluates all three children, then checks each value's type in turn before calling eval.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node_.executeGeneric(frameValue);
      Object arg2Value_ = this.arg2Node_.executeGeneric(frameValue);
      if (state != 0) {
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
        // Triples that eval rejected go to fallback if its bit is set and the guard agrees.
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object, Object) */) {
          if (fallbackGuard_(state, receiverValue_, arg1Value_, arg2Value_)) {
            return this.fallback(receiverValue_, arg1Value_, arg2Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_, arg2Value_);
    }

    /**
     * A set with two functions enables eval; a mismatch in any of the three positions enables
     * fallback.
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
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_, arg2Value_);
    }

    /**
     * One active case gives MONOMORPHIC and two give POLYMORPHIC.
     */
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

    /**
     * Creates the toMap node from its three children.
     */
    @NeverDefault
    public static SetNodes.toMap create(
        ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {
      return new toMapNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for toListing, with one case eval(VmSet) whose slow path returns VmListing.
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

    /**
     * Calls eval for a VmSet once specialized; otherwise specializes in the interpreter.
     */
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

    /**
     * Records eval for a VmSet and runs it; throws for any other receiver.
     */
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

    /**
     * UNINITIALIZED at 0, MONOMORPHIC otherwise.
     */
    @Override
    public NodeCost getCost() {
      return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the toListing node.
     */
    @NeverDefault
    public static SetNodes.toListing create(ExpressionNode receiverNode) {
      return new toListingNodeGen(receiverNode);
    }
  }

  /**
   * Node for toDynamic, with one case eval(VmSet) whose slow path returns VmDynamic.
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

    /**
     * A set state with a VmSet receiver returns eval's result directly.
     */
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

    /**
     * Sets 0b1 and evaluates for a VmSet; any other receiver throws
     * UnsupportedSpecializationException.
     */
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

    /**
     * Reports MONOMORPHIC once specialized, UNINITIALIZED before.
     */
    @Override
    public NodeCost getCost() {
      return state_0_ == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    /**
     * Creates the toDynamic node.
     */
    @NeverDefault
    public static SetNodes.toDynamic create(ExpressionNode receiverNode) {
      return new toDynamicNodeGen(receiverNode);
    }
  }

  /**
   * Node for intersect, whose typed case eval(VmSet, VmSet) requires both values to be sets. Any
   * other pair goes to fallback.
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

    /**
     * Evaluates both children, then checks that both are VmSet before calling eval.
     */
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
        // Pairs with a value that is not a set reach fallback once its bit is set.
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard_(state, receiverValue_, arg1Value_)) {
            return this.fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Two sets enable eval; any other pair, such as a set with a list, enables fallback.
     */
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
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_);
    }

    /**
     * One active case gives MONOMORPHIC and two give POLYMORPHIC.
     */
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

    /**
     * Creates the intersect node.
     */
    @NeverDefault
    public static SetNodes.intersect create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new intersectNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for difference, with typed case eval(VmSet, VmSet) and fallback for any other pair.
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

    /**
     * Children first, then the two VmSet tests for eval, then the guarded fallback.
     */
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
        // The guard passes every pair once eval is active, so rejected pairs are served here.
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard_(state, receiverValue_, arg1Value_)) {
            return this.fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * Records eval for two sets and fallback otherwise, then runs the chosen case.
     */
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
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_);
    }

    /**
     * The single-bit test distinguishes one active case from two.
     */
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

    /**
     * Creates the difference node.
     */
    @NeverDefault
    public static SetNodes.difference create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new differenceNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for zip, whose typed case eval(VmSet, VmCollection) takes a set and any collection. Other
   * pairs go to fallback.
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

    /**
     * Evaluates both children, then checks for a VmSet receiver and a VmCollection argument before
     * calling eval.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = state_0_;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value_ = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if (((state & 0b1)) != 0 /* is-active eval(VmSet, VmCollection) */) {
          if (receiverValue_ instanceof VmSet) {
            VmSet receiverValue = (VmSet) receiverValue_;
            if (arg1Value_ instanceof VmCollection) {
              VmCollection arg1Value = (VmCollection) arg1Value_;
              return this.eval(receiverValue, arg1Value);
            }
          }
        }
        // Fallback applies to rejected pairs when its bit is on and the guard agrees.
        if (((state & 0b10)) != 0 /* is-active fallback(Object, Object) */) {
          if (fallbackGuard_(state, receiverValue_, arg1Value_)) {
            return this.fallback(receiverValue_, arg1Value_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_, arg1Value_);
    }

    /**
     * A set with a collection enables eval; any other pair enables fallback.
     */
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
      state = state | 0b10;
      state_0_ = state;
      return this.fallback(receiverValue_, arg1Value_);
    }

    /**
     * Reports UNINITIALIZED, MONOMORPHIC or POLYMORPHIC from the bits set.
     */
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

    /**
     * Creates the zip node.
     */
    @NeverDefault
    public static SetNodes.zip create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new zipNodeGen(receiverNode, arg1Node);
    }
  }
}
