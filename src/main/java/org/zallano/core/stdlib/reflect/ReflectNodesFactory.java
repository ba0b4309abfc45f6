/*
 * Supplies the concrete node classes for the reflection operations, each joining child expression
 * nodes to a typed eval call and, for nine of the twelve, a catch-all fallback. On every execution
 * a node first evaluates its children in order, then reads the bit set in state_ to pick a path:
 * bit 0b1 selects the typed eval, and bit 0b10 selects fallback. When no active path accepts the
 * values, control leaves compiled code and invalidates it. The node then records the bit it now
 * needs and dispatches. Bits are only ever added, so a node moves from uninitialized to
 * monomorphic to polymorphic and never back. The three single-receiver nodes have no fallback and
 * throw UnsupportedSpecializationException when the receiver is not VmTyped.
 */
package org.zallano.core.stdlib.reflect;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmTypeAlias;
import org.zallano.core.runtime.VmTyped;

/**
 * Holds no state of its own. It only groups one nested node class per operation, and each nested
 * class can be built solely through its static create method, because every constructor is
 * private.
 */
@GeneratedBy(ReflectNodes.class)
public final class ReflectNodesFactory {

  /**
   * Node for the Module operation, taking a receiver and one argument. It calls eval when both are
   * VmTyped and calls fallback for any other pair of values.
   */
  @GeneratedBy(ReflectNodes.Module.class)
  public static final class ModuleNodeGen extends ReflectNodes.Module {

    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Child that yields the single argument. It is evaluated after the receiver on every
     * execution.
     */
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Bit set of the paths seen so far: 0b1 for eval and 0b10 for fallback, with zero meaning the
     * node has never run. CompilationFinal lets compiled code fold it as a constant, so it may
     * only be changed after the compiled code has been invalidated.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    /**
     * Private, so instances come only from create. Both children must be supplied, because
     * executeGeneric calls them without null checks.
     */
    private ModuleNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      this.receiverNode_ = receiverNode;
      this.arg1Node_ = arg1Node;
    }

    /**
     * Exposes the receiver child to the parent class so it can be reached without knowing the
     * field layout.
     */
    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1Node_;
    }

    /**
     * Decides whether fallback may take these values. It refuses only when eval is not yet active
     * but the values fit eval's types. Such values then fall through to executeAndSpecialize,
     * which turns eval on, so eval is not hidden by an earlier fallback. Example: state 0b10 with
     * two VmTyped values returns false, and the node becomes 0b11.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmTyped) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmTyped) {
        return false;
      }
      return true;
    }

    /**
     * Evaluates receiver and then arg1 exactly once, before any dispatch. If specialization
     * follows, the same values are passed on rather than recomputed, so side effects in the
     * children never repeat.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // Reads the field once into a local, so both checks below see one consistent value.
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      // A zero state means nothing is active yet, so both checks are skipped and the node goes
      // straight to specialization.
      if (state_ != 0) {
        // Eval is tested before fallback, so once both bits are set, matching values still reach
        // eval.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmTyped typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        // Fallback is used only if its bit is set and the guard agrees. With state 0b10, two
        // VmTyped values fail the guard and drop through.
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Reached when no active path accepts the values. It leaves compiled code and discards it,
      // because state_ is about to change and that code assumed the old value.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    /**
     * Runs only in the interpreter, after invalidation. It picks eval when the types fit and
     * fallback otherwise, and sets the matching bit before making the call. Later executions then
     * find the path already active.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmTyped typedArg1Value_) {
        // Ors in the eval bit without clearing any other bit. Example: 0 becomes 0b1, or 0b10
        // becomes 0b11.
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmTyped) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      // Any other combination, null values included since instanceof is false for null, is handed
      // to fallback and recorded as such.
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Maps the bit count to a cost. x & (x - 1) clears the lowest set bit, so it is zero only when
     * exactly one bit is set. Example: 0b10 & 0b01 = 0 gives MONOMORPHIC, while 0b11 & 0b10 = 0b10
     * gives POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Sole public way to build the node. NeverDefault tells the Truffle DSL that the result is
     * never null, so callers that cache it need no null check.
     */
    @NeverDefault
    public static ReflectNodes.Module create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new ModuleNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for moduleOf, taking a receiver and one argument. The eval path needs both values to be
   * VmTyped, and every other pair goes to fallback.
   */
  @GeneratedBy(ReflectNodes.moduleOf.class)
  public static final class moduleOfNodeGen extends ReflectNodes.moduleOf {

    /**
     * Receiver child, evaluated first on each execution.
     */
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Same bit layout as every two-path node here: 0b1 for eval and 0b10 for fallback.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private moduleOfNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only while eval is inactive and both values are VmTyped. This forces one trip
     * through specialization so eval gets enabled.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmTyped) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmTyped) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // Snapshot of state_ taken before the children run. Any change made later during this call
      // happens only in executeAndSpecialize.
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmTyped typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Deoptimizes before state_ is changed, because a CompilationFinal field must not change
      // under live compiled code.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    /**
     * Matching types always win over fallback here, whatever bits are already set.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmTyped typedArg1Value_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmTyped) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * State 0b1 or 0b10 alone is monomorphic, and 0b11 is polymorphic.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.moduleOf create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new moduleOfNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for the Class operation. Eval needs a VmTyped receiver and a VmClass argument, so the
   * argument check is narrower than in the previous two nodes.
   */
  @GeneratedBy(ReflectNodes.Class.class)
  public static final class ClassNodeGen extends ReflectNodes.Class {

    /**
     * Receiver child, evaluated before the argument.
     */
    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Argument child. Its value must be a VmClass for the eval path.
     */
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_;

    private ClassNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Example: a VmTyped receiver with an argument that is not a VmClass makes the guard true, so
     * fallback takes that pair once its bit is set.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmClass) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmClass) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // Both pattern variables bind only if both instanceof tests pass, so eval never receives
        // an unchecked cast.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmClass) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmClass typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Falls through here both on first use and when values of a new shape arrive.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      // A non-VmClass argument, or a null one, skips this branch and turns on fallback instead.
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmClass typedArg1Value_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmClass) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Cost rises only as bits are added. Nothing in this class clears state_.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.Class create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new ClassNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for the TypeAlias operation. Eval needs a VmTyped receiver and a VmTypeAlias argument,
   * and anything else goes to fallback.
   */
  @GeneratedBy(ReflectNodes.TypeAlias.class)
  public static final class TypeAliasNodeGen extends ReflectNodes.TypeAlias {

    /**
     * Receiver child, evaluated first.
     */
    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Argument child, expected to yield a VmTypeAlias on the eval path.
     */
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_;

    private TypeAliasNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Holds back values that fit eval while eval is still inactive, so specialization can turn
     * eval on rather than fallback taking them.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmTypeAlias) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmTypeAlias) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // The type checks are repeated even when the eval bit is set, because bits record what has
        // been seen, not what every later value will be.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmTypeAlias) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmTypeAlias typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Invalidation comes first, so the write to state_ inside executeAndSpecialize is seen by
      // any code compiled later.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmTypeAlias typedArg1Value_) {
        // Example: a node that first saw a String argument has state 0b10. A later VmTypeAlias
        // argument sets it to 0b11.
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmTypeAlias) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Reports UNINITIALIZED until the first execution has set a bit.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.TypeAlias create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new TypeAliasNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for the DeclaredType operation. It has the same type test as Module and moduleOf: two
   * VmTyped values reach eval.
   */
  @GeneratedBy(ReflectNodes.DeclaredType.class)
  public static final class DeclaredTypeNodeGen extends ReflectNodes.DeclaredType {

    /**
     * Receiver child, evaluated first.
     */
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Starts at zero and gains bits only through executeAndSpecialize.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private DeclaredTypeNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Allows fallback for every pair except two VmTyped values seen while eval is still inactive.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmTyped) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmTyped) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // Eval is checked before fallback so that, once both paths are active, matching values
        // keep going to eval.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmTyped typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Only reached when neither active path fits, so a stable node never leaves compiled code
      // here.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      // Note the argument is tested against VmTyped here too, not a narrower type.
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmTyped typedArg1Value_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmTyped) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Two active bits give POLYMORPHIC, and one bit gives MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.DeclaredType create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new DeclaredTypeNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for the FunctionType operation, the only one here with three children. Eval needs a
   * VmTyped receiver, a VmList for the first argument and a VmTyped for the second.
   */
  @GeneratedBy(ReflectNodes.FunctionType.class)
  public static final class FunctionTypeNodeGen extends ReflectNodes.FunctionType {

    /**
     * Receiver child, evaluated first of the three.
     */
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;
    /**
     * Second argument child, evaluated last.
     */
    @Node.Child private ExpressionNode arg2Node_;

    @CompilerDirectives.CompilationFinal private int state_;

    /**
     * All three children are required, and they run in the order receiver, arg1, arg2.
     */
    private FunctionTypeNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node,
        ExpressionNode arg2Node) {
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

    /**
     * Accessor for the extra child that only this node has.
     */
    @Override
    protected ExpressionNode getArg2Node() {
      return arg2Node_;
    }

    /**
     * Refuses fallback only when eval is inactive and all three values fit eval's types. A
     * mismatch in any one of the three lets fallback take the call.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value,
        Object arg2Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmList, VmTyped) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmList
          && arg2Value instanceof VmTyped) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      // Evaluated before dispatch like the other two, so all three child results exist before any
      // path is chosen.
      Object arg2Value = arg2Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // All three pattern matches must succeed for eval. A null in any position sends the call
        // elsewhere.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmList, VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmList typedArg1Value_
            && arg2Value instanceof VmTyped typedArg2Value_) {
          return eval(typedReceiverValue_, typedArg1Value_, typedArg2Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value, arg2Value)) {
          return fallback(receiverValue, arg1Value, arg2Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value, arg2Value);
    }

    /**
     * Takes all three evaluated values so that no child runs twice when the node specializes.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value, Object arg2Value) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmList typedArg1Value_
          && arg2Value instanceof VmTyped typedArg2Value_) {
        // Example: a receiver, a VmList and a VmTyped value on first use set the state from 0 to
        // 0b1.
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmList, VmTyped) */;
        return eval(typedReceiverValue_, typedArg1Value_, typedArg2Value_);
      }
      // Any other mix of the three values enables fallback.
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value, arg2Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Takes the three children in the same order the constructor stores them.
     */
    @NeverDefault
    public static ReflectNodes.FunctionType create(ExpressionNode receiverNode,
        ExpressionNode arg1Node, ExpressionNode arg2Node) {
      return new FunctionTypeNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for the StringLiteralType operation. Eval needs a VmTyped receiver and an argument that
   * is a java.lang.String.
   */
  @GeneratedBy(ReflectNodes.StringLiteralType.class)
  public static final class StringLiteralTypeNodeGen extends ReflectNodes.StringLiteralType {

    /**
     * Receiver child, evaluated first.
     */
    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Argument child. It must yield a Java String for eval to be chosen.
     */
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_;

    private StringLiteralTypeNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * The guard turns false for a String argument only while eval is inactive, which sends the
     * first such call to specialization.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, String) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof String) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // The string test is a plain instanceof String, so any other value for the argument,
        // including null, goes to fallback.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, String) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof String typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Leaves compiled code before changing the CompilationFinal state, so the change cannot be
      // missed by existing compiled code.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof String typedArg1Value_) {
        // Once set, this bit stays set, so the node never returns to monomorphic on fallback
        // alone.
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, String) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Same cost mapping as the other two-path nodes.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.StringLiteralType create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new StringLiteralTypeNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for the UnionType operation. Eval needs a VmTyped receiver and a VmList argument.
   */
  @GeneratedBy(ReflectNodes.UnionType.class)
  public static final class UnionTypeNodeGen extends ReflectNodes.UnionType {

    /**
     * Receiver child, evaluated first.
     */
    @Node.Child private ExpressionNode receiverNode_;
    /**
     * Argument child, expected to yield a VmList for eval.
     */
    @Node.Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_;

    private UnionTypeNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Lets fallback take any pair except a VmTyped receiver and VmList argument seen while eval is
     * still inactive.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmList) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmList) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // The list is matched by class only. Its contents are not checked before eval receives it.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmList) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmList typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // First use always arrives here because the state is zero.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      // A VmList of any size, even an empty one, passes this test.
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmList typedArg1Value_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmList) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    /**
     * Cost depends only on which bits are set, not on the values seen.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.UnionType create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new UnionTypeNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for the TypeVariable operation. Eval needs two VmTyped values, and anything else goes to
   * fallback.
   */
  @GeneratedBy(ReflectNodes.TypeVariable.class)
  public static final class TypeVariableNodeGen extends ReflectNodes.TypeVariable {

    /**
     * Receiver child, evaluated first.
     */
    @Node.Child private ExpressionNode receiverNode_;
    @Node.Child private ExpressionNode arg1Node_;

    /**
     * Shares the two-bit layout of the other two-argument nodes.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private TypeVariableNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns true for every value pair once eval is active, since eval is then checked first in
     * executeGeneric.
     */
    private boolean fallbackGuard_(int state, Object receiverValue, Object arg1Value) {
      if ((state & 0b1) == 0 /* is-not eval(VmTyped, VmTyped) */
          && receiverValue instanceof VmTyped
          && arg1Value instanceof VmTyped) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      Object arg1Value = arg1Node_.executeGeneric(frameValue);
      if (state_ != 0) {
        // Fast path for the common shape, tried before fallback.
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped, VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_
            && arg1Value instanceof VmTyped typedArg1Value_) {
          return eval(typedReceiverValue_, typedArg1Value_);
        }
        if ((state_ & 0b10) != 0 /* is-active fallback */
            && fallbackGuard_(state_, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Leaves compiled code only for value shapes not yet recorded in state_.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_
          && arg1Value instanceof VmTyped typedArg1Value_) {
        // Example: a first call with two VmTyped values makes the state 0b1, and getCost then
        // reports MONOMORPHIC.
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped, VmTyped) */;
        return eval(typedReceiverValue_, typedArg1Value_);
      }
      this.state_ = state_ = state_ | 0b10 /* add-active fallback */;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      if ((state_ & (state_ - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * Factory matching the constructor's argument order.
     */
    @NeverDefault
    public static ReflectNodes.TypeVariable create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new TypeVariableNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for moduleType, taking only a receiver. It has a single eval path and no fallback, so any
   * receiver that is not VmTyped is an error.
   */
  @GeneratedBy(ReflectNodes.moduleType.class)
  public static final class moduleTypeNodeGen extends ReflectNodes.moduleType {

    /**
     * Sole child. Its value decides whether eval can run.
     */
    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Uses only bit 0b1, so it is either zero or one.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private moduleTypeNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    /**
     * Evaluates the receiver once and reuses that value if specialization follows.
     */
    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      // Since 0b1 is the only possible bit, this test and the one below agree.
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_) {
          return eval(typedReceiverValue_);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Declared to return VmTyped, as the eval call it makes is used as that type.
     */
    private VmTyped executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        return eval(typedReceiverValue_);
      }
      // Fails without setting any bit, so the state stays as it was and the next call tries
      // specialization again. The exception carries this node, the receiver child and the value
      // that was rejected.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    /**
     * Only one path exists, so any nonzero state is MONOMORPHIC and POLYMORPHIC cannot occur.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.moduleType create(ExpressionNode receiverNode) {
      return new moduleTypeNodeGen(receiverNode);
    }
  }

  /**
   * Node for unknownType, taking only a receiver. It has a single eval path for a VmTyped receiver
   * and throws for anything else.
   */
  @GeneratedBy(ReflectNodes.unknownType.class)
  public static final class unknownTypeNodeGen extends ReflectNodes.unknownType {

    /**
     * Sole child, evaluated on every execution.
     */
    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Holds at most the single bit 0b1.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private unknownTypeNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      // A zero state skips the check and goes to specialization.
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_) {
          return eval(typedReceiverValue_);
        }
      }
      // A receiver that is not VmTyped reaches here even after specialization, and
      // executeAndSpecialize then throws.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    private VmTyped executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      // Sets the bit before calling eval, so later calls with a VmTyped receiver stay on the fast
      // path.
      if (receiverValue instanceof VmTyped typedReceiverValue_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        return eval(typedReceiverValue_);
      }
      // Null receivers also end here, since instanceof is false for null.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    /**
     * Zero gives UNINITIALIZED, and the single active bit gives MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static ReflectNodes.unknownType create(ExpressionNode receiverNode) {
      return new unknownTypeNodeGen(receiverNode);
    }
  }

  /**
   * Node for nothingType, taking only a receiver. It has one eval path for a VmTyped receiver and
   * no fallback.
   */
  @GeneratedBy(ReflectNodes.nothingType.class)
  public static final class nothingTypeNodeGen extends ReflectNodes.nothingType {

    /**
     * Sole child, evaluated before the state check.
     */
    @Node.Child private ExpressionNode receiverNode_;

    /**
     * Either zero or 0b1, because only one path is ever recorded.
     */
    @CompilerDirectives.CompilationFinal private int state_;

    private nothingTypeNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverValue = receiverNode_.executeGeneric(frameValue);
      // Skips the fast path until the first successful specialization.
      if (state_ != 0 /* is-active */) {
        if ((state_ & 0b1) != 0 /* is-active eval(VmTyped) */
            && receiverValue instanceof VmTyped typedReceiverValue_) {
          return eval(typedReceiverValue_);
        }
      }
      // Leaves compiled code so that the state update or the error happens in the interpreter.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Either records the eval bit and returns eval's VmTyped result, or throws without changing
     * state.
     */
    private VmTyped executeAndSpecialize(Object receiverValue) {
      int state_ = this.state_;
      if (receiverValue instanceof VmTyped typedReceiverValue_) {
        this.state_ = state_ = state_ | 0b1 /* add-active eval(VmTyped) */;
        return eval(typedReceiverValue_);
      }
      // Reports the receiver child and its value so the error can point at the expression that
      // produced it.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    /**
     * The only possible costs are UNINITIALIZED and MONOMORPHIC.
     */
    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      if (state_ == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    /**
     * Sole way to build this node, returning a fresh instance with state zero.
     */
    @NeverDefault
    public static ReflectNodes.nothingType create(ExpressionNode receiverNode) {
      return new nothingTypeNodeGen(receiverNode);
    }
  }
}
