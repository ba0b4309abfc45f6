/*
 * Builds the call nodes for the map operations of the standard library: each nested class wraps
 * one MapNodes operation, holds the expression nodes for its receiver and arguments, and chooses a
 * case from their runtime types. On every execution the children are evaluated once, left to
 * right, and an int mask of activated cases is consulted: bit 0 marks the VmMap case that calls
 * the superclass eval, and bit 1 marks the catch-all case that calls fallback. A miss drops to the
 * interpreter, invalidates compiled code, ORs in the matching bit and runs that case, so the mask
 * only ever grows. Nodes with a single receiver input have no fallback and throw
 * UnsupportedSpecializationException instead. The static create methods are the only way to build
 * these nodes, because every constructor is private.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.lambda.ApplyVmFunction2Node;
import org.zallano.core.ast.lambda.ApplyVmFunction2NodeGen;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

/**
 * Acts only as a namespace: it holds no state and no instance members, and callers reach each
 * nested class through its static create method.
 */
@GeneratedBy(MapNodes.class)
public final class MapNodesFactory {

  /**
   * Length of a map: there is one case, taken for a VmMap receiver, with eval producing a long;
   * any other receiver makes the node throw rather than fall back.
   */
  @GeneratedBy(MapNodes.length.class)
  public static final class lengthNodeGen extends MapNodes.length {

    /**
     * This is the only child, and its value alone decides between the VmMap case and the
     * exception.
     */
    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Bit 0 records that the VmMap case has run; no other bit is used in this class. As a
     * compilation-final field it is folded as a constant in compiled code, so each write to it is
     * preceded by transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private lengthNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    /**
     * Lets code written against MapNodes.length reach the receiver child held here.
     */
    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // The mask is read once into a local so every test below works on the same snapshot, even if
      // a slow-path call elsewhere widens the field.
      int state = this.state;
      // The receiver runs before any test, so it is evaluated exactly once per call. On a miss its
      // value, not the child, is handed to executeAndSpecialize, which avoids repeating any side
      // effects.
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      // In this class a nonzero mask can only mean that bit 0 is set.
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      // Reached on the first call or when a non-map arrives: compiled code built for the old mask
      // is discarded before the field changes or the exception is raised.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Unboxed entry point. Despite its name it returns long, matching eval, and it follows the
     * same steps as executeGeneric so that both entry points update the same mask.
     */
    @Override
    public long executeInt(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Slow path, always run in the interpreter. A VmMap adds bit 0 and is evaluated. Anything
     * else, null included, fails the instanceof test and raises UnsupportedSpecializationException
     * naming the receiver child and the value, with the mask left untouched.
     */
    private long executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        // Bits are only ever ORed in and never cleared, so once specialized the node never reports
        // UNINITIALIZED again.
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    /**
     * Mask 0 gives UNINITIALIZED and any other value gives MONOMORPHIC, since only one case
     * exists. A call that threw leaves the mask at 0.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * NeverDefault tells callers the result is never null, which holds because a fresh instance is
     * returned.
     */
    @NeverDefault
    public static MapNodes.length create(ExpressionNode receiverNode_) {
      return new lengthNodeGen(receiverNode_);
    }
  }

  /**
   * Emptiness test with the same one-case shape as the length node, except that eval yields a
   * boolean.
   */
  @GeneratedBy(MapNodes.isEmpty.class)
  public static final class isEmptyNodeGen extends MapNodes.isEmpty {

    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Uses bit 0 only; it is set on the first VmMap receiver and kept for the node's lifetime.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private isEmptyNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      // Children are evaluated before the mask test, so a receiver with side effects runs once
      // even on the path that specializes.
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Boolean entry point. No expectBoolean step is needed here, because the single case returns
     * boolean directly and a non-map receiver throws instead of yielding another type.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Returns the primitive result of eval so that both entry points can use it. An unsupported
     * receiver throws while the mask is still 0, so the next call tries the slow path again.
     */
    private boolean executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Wraps the given receiver expression in a fresh node; nothing is evaluated until the first
     * execute call.
     */
    @NeverDefault
    public static MapNodes.isEmpty create(ExpressionNode receiverNode_) {
      return new isEmptyNodeGen(receiverNode_);
    }
  }

  /**
   * Lookup by key with two cases: bit 0 sends a VmMap receiver to eval, and bit 1 sends every
   * other receiver to fallback, so dispatch itself never throws here. The key stays an untyped
   * Object in both cases.
   */
  @GeneratedBy(MapNodes.getOrNull.class)
  public static final class getOrNullNodeGen extends MapNodes.getOrNull {

    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Key expression; it is evaluated after the receiver and never type-checked by this node.
     */
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Bit 0 is the VmMap case and bit 1 the fallback case. Both may be set: a call with a map
     * followed by a call with a non-map leaves the mask at 0b11.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private getOrNullNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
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
     * Stops the fallback from taking a VmMap before the VmMap case is active. It returns false
     * only when bit 0 is clear and the receiver is a VmMap. For example, with mask 0b10 a map
     * arrives, 0b10 & 0b1 is 0, the guard fails, and the slow path widens the mask to 0b11.
     */
    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap) */  && receiverValue instanceof VmMap) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        // The VmMap case is tested before the fallback, so a map still reaches eval when both bits
        // are set.
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, arg1Value);
        }
        // When bit 0 is set the guard always passes, but a VmMap would already have returned
        // above, so only non-map receivers get here.
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Nothing matched the current mask, so the code leaves compiled code and lets the slow path
      // add the missing bit.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    /**
     * Slow path in which the instanceof test alone picks the bit to add. Every non-VmMap value,
     * null included, goes to fallback, so this method raises no exception of its own.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    /**
     * Mask 0 is UNINITIALIZED and 0b1 is MONOMORPHIC; other masks are sorted by how many bits they
     * hold.
     */
    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        // state & (state - 1) clears the lowest set bit, so the result is nonzero only when two or
        // more bits are set. For example, 0b11 & 0b10 = 0b10 gives POLYMORPHIC, while 0b10 & 0b01
        // = 0 falls through.
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      // Only mask 0b10, the fallback alone, arrives here, and a single active case counts as
      // MONOMORPHIC.
      return NodeCost.MONOMORPHIC;
    }

    /**
     * The receiver and key expressions become the node's two children and are evaluated in that
     * order.
     */
    @NeverDefault
    public static MapNodes.getOrNull create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new getOrNullNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Key membership test with the same two-case dispatch as the lookup node, plus an executeBoolean
   * entry point for callers that want an unboxed result.
   */
  @GeneratedBy(MapNodes.containsKey.class)
  public static final class containsKeyNodeGen extends MapNodes.containsKey {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Same bit layout as the lookup node: 0b1 for the VmMap case and 0b10 for the fallback.
     */
    @CompilerDirectives.CompilationFinal private int state;

    private containsKeyNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // Returns false only while the VmMap case is inactive and a VmMap is present, which sends
      // the call to the slow path instead of the fallback.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap) */  && receiverValue instanceof VmMap) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        // A matching map returns here before the fallback guard is ever consulted.
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, arg1Value);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    /**
     * Once the fallback bit is set the result is no longer known to be boolean. The call therefore
     * goes through executeGeneric and expectBoolean, which throws UnexpectedResultException
     * carrying the value when it is not a Boolean.
     */
    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = this.state;
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      // Without bit 1 only the VmMap case can be active, and its eval returns a primitive boolean,
      // so no boxing or conversion is needed.
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if ((state & 0b1) != 0) {
        if (receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The slow path may choose the fallback, whose result is typed Object, so the value is
      // checked by expectBoolean here as well.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverValue, arg1Value));
    }

    /**
     * Shared by both entry points; it returns Object because the fallback result is typed Object.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.containsKey create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new containsKeyNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Value membership test; dispatch, mask bits and the boolean entry point all work as in the key
   * membership node.
   */
  @GeneratedBy(MapNodes.containsValue.class)
  public static final class containsValueNodeGen extends MapNodes.containsValue {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private containsValueNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // With mask 0 and a VmMap the guard fails. With mask 0b1 it passes for any input, because
      // maps are already caught by the earlier VmMap test.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap) */  && receiverValue instanceof VmMap) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, arg1Value);
        }
        // This branch needs bit 1; with only bit 0 set, a non-map receiver skips it and goes on to
        // specialize.
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = this.state;
      // Bit 1 forces the generic route because the fallback result might not be a Boolean.
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if ((state & 0b1) != 0) {
        if (receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverValue, arg1Value));
    }

    /**
     * The argument value is passed through unchanged in both branches; only the receiver decides
     * which case runs.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        // A mask of 0b11 is the only multi-bit value this node can reach, and it is reported as
        // POLYMORPHIC.
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.containsValue create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new containsValueNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Three-input operation taking a receiver, a key and a value. Only the receiver is type-checked;
   * the key and value reach eval or fallback as plain Objects.
   */
  @GeneratedBy(MapNodes.put.class)
  public static final class putNodeGen extends MapNodes.put {

    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Key expression, passed along under the name keyValue.
     */
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Value expression, the third child to run on each call.
     */
    @Node.Child private ExpressionNode arg2Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private putNodeGen(
        ExpressionNode receiverNode_, ExpressionNode arg1Node_, ExpressionNode arg2Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
      this.arg2Node_ = arg2Node_;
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

    /**
     * The key and value parameters do not affect the result; only the receiver and the mask
     * decide.
     */
    private boolean fallbackGuard(
        int state, Object receiverValue, Object keyValue, Object valueValue) {
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap) */  && receiverValue instanceof VmMap) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      // All three children run before dispatch, so each runs exactly once whichever case follows.
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object keyValue = this.arg1Node_.executeGeneric(frameValue);
      Object valueValue = this.arg2Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, keyValue, valueValue);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, keyValue, valueValue)) {
          return fallback(receiverValue, keyValue, valueValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, keyValue, valueValue);
    }

    private Object executeAndSpecialize(Object receiverValue, Object keyValue, Object valueValue) {
      int state = this.state;
      // A VmMap receiver sets bit 0 whatever the key and value are, and any other receiver sets
      // bit 1.
      if (receiverValue instanceof VmMap) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        this.state = state = state | 1;
        return eval(receiverValue_, keyValue, valueValue);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, keyValue, valueValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.put create(
        ExpressionNode receiverNode_, ExpressionNode arg1Node_, ExpressionNode arg2Node_) {
      return new putNodeGen(receiverNode_, arg1Node_, arg2Node_);
    }
  }

  /**
   * Removal by key with two inputs, using the same receiver-only type test and two-bit mask as the
   * lookup node.
   */
  @GeneratedBy(MapNodes.remove.class)
  public static final class removeNodeGen extends MapNodes.remove {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private removeNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // Fails only for a VmMap while bit 0 is still clear.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap) */  && receiverValue instanceof VmMap) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          return eval(receiverValue_, arg1Value);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    /**
     * Never throws on dispatch: a non-map, null included, lands in the fallback branch.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.remove create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new removeNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Key set of a map: one case for a VmMap receiver only, whose eval yields a VmSet; any other
   * receiver throws.
   */
  @GeneratedBy(MapNodes.keys.class)
  public static final class keysNodeGen extends MapNodes.keys {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state;

    private keysNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * The result is typed VmSet because the single case is the only possible outcome; the
     * alternative is an exception.
     */
    private VmSet executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.keys create(ExpressionNode receiverNode_) {
      return new keysNodeGen(receiverNode_);
    }
  }

  /**
   * Value list of a map: one case for a VmMap receiver only, producing a VmList.
   */
  @GeneratedBy(MapNodes.values.class)
  public static final class valuesNodeGen extends MapNodes.values {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state;

    private valuesNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * The first VmMap sets bit 0. A non-map throws UnsupportedSpecializationException and keeps
     * the mask at 0, so the next call runs the slow path again.
     */
    private VmList executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.values create(ExpressionNode receiverNode_) {
      return new valuesNodeGen(receiverNode_);
    }
  }

  /**
   * Entry list of a map: a single VmMap case that produces a VmList.
   */
  @GeneratedBy(MapNodes.entries.class)
  public static final class entriesNodeGen extends MapNodes.entries {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state;

    private entriesNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Apart from the VmList result type, this has the same one-bit slow path as the other
     * single-receiver nodes.
     */
    private VmList executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.entries create(ExpressionNode receiverNode_) {
      return new entriesNodeGen(receiverNode_);
    }
  }

  /**
   * Two-input operation whose main case needs both a VmMap receiver and a VmFunction argument. Any
   * other pairing, such as a map with a non-function, goes to fallback under bit 1.
   */
  @GeneratedBy(MapNodes.filter.class)
  public static final class filterNodeGen extends MapNodes.filter {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private filterNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // Returns false only for a VmMap paired with a VmFunction while bit 0 is clear. With mask
      // 0b10, a map with a non-function still goes to fallback, but a map with a function fails
      // the guard and triggers specialization.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        // Both type tests must pass for the eval case; a map alone is not enough.
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      // The check requires both types at once, so the else branch covers a receiver mismatch, an
      // argument mismatch and nulls alike.
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.filter create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new filterNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Three inputs: a receiver, an untyped initial value and a function. The main case checks only
   * the receiver and the third input; the middle input passes through as an Object.
   */
  @GeneratedBy(MapNodes.fold.class)
  public static final class foldNodeGen extends MapNodes.fold {

    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Initial value expression; it is never type-checked by this node.
     */
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Function expression, which must be a VmFunction for the eval case to apply.
     */
    @Node.Child private ExpressionNode arg2Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private foldNodeGen(
        ExpressionNode receiverNode_, ExpressionNode arg1Node_, ExpressionNode arg2Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
      this.arg2Node_ = arg2Node_;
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

    private boolean fallbackGuard(
        int state, Object receiverValue, Object arg1Value, Object arg2Value) {
      // The middle input takes no part in the guard, matching the Object slot in the case
      // signature.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, Object, VmFunction) */  && receiverValue instanceof VmMap &&  arg2Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      Object arg2Value = this.arg2Node_.executeGeneric(frameValue);
      if (state != 0) {
        // The function type test applies to arg2, not arg1.
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg2Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg2Value_ = (VmFunction) arg2Value;
          return eval(receiverValue_, arg1Value, arg2Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value, arg2Value)) {
          return fallback(receiverValue, arg1Value, arg2Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value, arg2Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value, Object arg2Value) {
      int state = this.state;
      // For example, a VmMap, then 0, then a VmFunction sets bit 0, while the same map with a
      // non-function third input sets bit 1.
      if (receiverValue instanceof VmMap
                && arg2Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg2Value_ = (VmFunction) arg2Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value, arg2Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value, arg2Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.fold create(
        ExpressionNode receiverNode_, ExpressionNode arg1Node_, ExpressionNode arg2Node_) {
      return new foldNodeGen(receiverNode_, arg1Node_, arg2Node_);
    }
  }

  /**
   * Two-input transform whose main case requires a VmMap and a VmFunction, with fallback for
   * everything else.
   */
  @GeneratedBy(MapNodes.map.class)
  public static final class mapNodeGen extends MapNodes.map {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private mapNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // The guard fails only for the exact pairing the main case accepts, and only before bit 0
      // exists.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      // Both casts follow instanceof checks on the same values, so they cannot fail.
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.map create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new mapNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Works like the other function-taking nodes, but its main case also needs a cached
   * ApplyVmFunction2Node, which is created on first use and reused on every later call.
   */
  @GeneratedBy(MapNodes.mapKeys.class)
  public static final class mapKeysNodeGen extends MapNodes.mapKeys {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Cached helper for the VmMap/VmFunction case; it stays null until that case is first taken,
     * then is set once and kept.
     */
    @Node.Child private ApplyVmFunction2Node eval_applyNode_;

    private mapKeysNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          {
            // The helper is read into a local and must be non-null for the fast path to run;
            // otherwise control continues to the fallback test and then to the slow path.
            ApplyVmFunction2Node applyNode__ = this.eval_applyNode_;
            if (applyNode__ != null) {
              return eval(receiverValue_, arg1Value_, applyNode__);
            }
          }
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        // insert adopts the freshly created node as a child of this one before it is ever
        // executed.
        ApplyVmFunction2Node applyNode__ = this.insert(ApplyVmFunction2NodeGen.create());
        // The create result is checked for null here, so a null would stop specialization with a
        // NullPointerException before the field or mask changes.
        Objects.requireNonNull(applyNode__, "Specialization 'eval(VmMap, VmFunction, ApplyVmFunction2Node)' cache 'applyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // The fence keeps the helper's construction and adoption from being reordered after its
        // reference is published in the field, so a reader that finds the field non-null sees a
        // complete node.
        VarHandle.storeStoreFence();
        this.eval_applyNode_ = applyNode__;
        // The mask is widened only after the helper has been stored, in program order.
        this.state = state = state | 1;
        // The new helper is passed directly rather than being read back from the field.
        return eval(receiverValue_, arg1Value_, applyNode__);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.mapKeys create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new mapKeysNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Same structure as the key-transforming node: a VmMap-plus-VmFunction case with a cached
   * ApplyVmFunction2Node, and a fallback for anything else.
   */
  @GeneratedBy(MapNodes.mapValues.class)
  public static final class mapValuesNodeGen extends MapNodes.mapValues {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;
    /**
     * Helper created by the slow path and shared by every later fast-path call on this node.
     */
    @Node.Child private ApplyVmFunction2Node eval_applyNode_;

    private mapValuesNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          {
            // A null helper here sends the call on past the fast path even when bit 0 is set.
            ApplyVmFunction2Node applyNode__ = this.eval_applyNode_;
            if (applyNode__ != null) {
              return eval(receiverValue_, arg1Value_, applyNode__);
            }
          }
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        // The helper is created here when the main case is taken on the slow path, so each node
        // owns its own instance.
        ApplyVmFunction2Node applyNode__ = this.insert(ApplyVmFunction2NodeGen.create());
        Objects.requireNonNull(applyNode__, "Specialization 'eval(VmMap, VmFunction, ApplyVmFunction2Node)' cache 'applyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        // Orders the helper's setup before the store that publishes it.
        VarHandle.storeStoreFence();
        this.eval_applyNode_ = applyNode__;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_, applyNode__);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.mapValues create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new mapValuesNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Function-taking two-input operation with the VmMap/VmFunction case and a fallback, but no
   * cached helper.
   */
  @GeneratedBy(MapNodes.flatMap.class)
  public static final class flatMapNodeGen extends MapNodes.flatMap {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private flatMapNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // As in the other function-taking nodes, the guard rejects only a map paired with a function
      // before bit 0 exists.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      // A map with a non-function, or a function with a non-map receiver, takes the else branch.
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.flatMap create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new flatMapNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Predicate test over a map. The main case needs a VmMap and a VmFunction, and an executeBoolean
   * entry point returns the unboxed result while only that case is active.
   */
  @GeneratedBy(MapNodes.every.class)
  public static final class everyNodeGen extends MapNodes.every {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private everyNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = this.state;
      // With bit 1 set the fallback's Object result might not be a Boolean, so the generic path
      // plus expectBoolean is used.
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      // Only bit 0 can be set at this point, and eval returns a boolean directly.
      if ((state & 0b1) != 0) {
        if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // A first call that lands in the fallback returns through expectBoolean and may throw
      // UnexpectedResultException if the value is not a Boolean.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverValue, arg1Value));
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.every create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new everyNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Counterpart of the every node with identical dispatch, including the boolean entry point.
   */
  @GeneratedBy(MapNodes.any.class)
  public static final class anyNodeGen extends MapNodes.any {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private anyNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmFunction) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state = this.state;
      // Bit 1 means a fallback result could appear, so the value is produced generically and then
      // checked.
      if ((state & 0b10) != 0) {
        return VmTypesGen.expectBoolean(executeGeneric(frameValue));
      }
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if ((state & 0b1) != 0) {
        if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmFunction arg1Value_ = (VmFunction) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // The first call of any kind goes through here, and the slow path sets whichever bit matches
      // before the result is converted.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverValue, arg1Value));
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmFunction) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmFunction arg1Value_ = (VmFunction) arg1Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.any create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new anyNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Conversion with a single VmMap case whose eval returns a VmMap; other receivers throw.
   */
  @GeneratedBy(MapNodes.toMap.class)
  public static final class toMapNodeGen extends MapNodes.toMap {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state;

    private toMapNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Typed VmMap because the exception is the only alternative to eval.
     */
    private VmMap executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.toMap create(ExpressionNode receiverNode_) {
      return new toMapNodeGen(receiverNode_);
    }
  }

  /**
   * Single-case conversion from a VmMap to a VmDynamic.
   */
  @GeneratedBy(MapNodes.toDynamic.class)
  public static final class toDynamicNodeGen extends MapNodes.toDynamic {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state;

    private toDynamicNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Sets bit 0 on success; a failed call leaves the node UNINITIALIZED for getCost.
     */
    private VmDynamic executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.toDynamic create(ExpressionNode receiverNode_) {
      return new toDynamicNodeGen(receiverNode_);
    }
  }

  /**
   * Two-input conversion whose main case needs a VmMap and a VmClass; any other pairing goes to
   * fallback.
   */
  @GeneratedBy(MapNodes.toTyped.class)
  public static final class toTypedNodeGen extends MapNodes.toTyped {

    @Node.Child private ExpressionNode receiverNode_;

    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state;

    private toTypedNodeGen(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      this.receiverNode_ = receiverNode_;
      this.arg1Node_ = arg1Node_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
      // Returns false only for a VmMap paired with a VmClass before bit 0 is set, so once the node
      // is specialized that pairing always reaches eval.
      if ((state & 0b1) == 0 /* is-not SPECIALIZATION0(VmMap, VmClass) */  && receiverValue instanceof VmMap &&  arg1Value instanceof VmClass) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state != 0) {
        if ((state & 0b1) != 0 && receiverValue instanceof VmMap
                && arg1Value instanceof VmClass) {
          VmMap receiverValue_ = (VmMap) receiverValue;
          VmClass arg1Value_ = (VmClass) arg1Value;
          return eval(receiverValue_, arg1Value_);
        }
        if ((state & 0b10) != 0 && fallbackGuard(state, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state = this.state;
      // For example, a map with a VmClass argument sets bit 0, and the same map with a string
      // argument sets bit 1, after which the mask reads 0b11.
      if (receiverValue instanceof VmMap
                && arg1Value instanceof VmClass) {
        VmMap receiverValue_ = (VmMap) receiverValue;
        VmClass arg1Value_ = (VmClass) arg1Value;
        this.state = state = state | 1;
        return eval(receiverValue_, arg1Value_);
      } else {
        this.state = state = state | 0b10;
        return fallback(receiverValue, arg1Value);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if (state == 0b1) {
          return NodeCost.MONOMORPHIC;
        }
        if ((state & (state - 0b1)) != 0 /* is-not singleton-mask */ ) {
          return NodeCost.POLYMORPHIC;
        }
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static MapNodes.toTyped create(ExpressionNode receiverNode_, ExpressionNode arg1Node_) {
      return new toTypedNodeGen(receiverNode_, arg1Node_);
    }
  }

  /**
   * Single-case conversion from a VmMap to a VmMapping, which throws for any other receiver.
   */
  @GeneratedBy(MapNodes.toMapping.class)
  public static final class toMappingNodeGen extends MapNodes.toMapping {

    @Node.Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state;

    private toMappingNodeGen(ExpressionNode receiverNode_) {
      this.receiverNode_ = receiverNode_;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state = this.state;
      Object receiverValue_ = this.receiverNode_.executeGeneric(frameValue);
      if (state != 0) {
        if (receiverValue_ instanceof VmMap) {
          VmMap receiverValue = (VmMap) receiverValue_;
          return eval(receiverValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue_);
    }

    /**
     * Returns the VmMapping from eval after adding bit 0, or throws with the mask unchanged.
     */
    private VmMapping executeAndSpecialize(Object receiverValue) {
      int state = this.state;
      if (receiverValue instanceof VmMap) {
        this.state = state = state | 1;
        return eval((VmMap) receiverValue);
      } else {
        throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
      }
    }

    @Override
    public NodeCost getCost() {
      int state = this.state;
      if (state == 0b0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Like every create method here, it returns a new node wrapping the expression, and nothing is
     * evaluated until the first execute call.
     */
    @NeverDefault
    public static MapNodes.toMapping create(ExpressionNode receiverNode_) {
      return new toMappingNodeGen(receiverNode_);
    }
  }
}
