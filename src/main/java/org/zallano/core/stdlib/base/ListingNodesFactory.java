/*
 * Provides the executable nodes for listing operations. Each nested class keeps a receiver
 * expression and up to two argument expressions as children and evaluates them in order. It checks
 * their runtime types and passes matching values to an eval method of its superclass; for the
 * multi-operand forms, other values go to a fallback method. A per-node int, stateBits, records
 * which path has been seen: bit 0 for eval and bit 1 for fallback, and bits are only ever added.
 * Fast paths rely on those bits, and any miss leaves compiled code and goes through
 * executeAndSpecialize, which sets the needed bit and computes the result from the values already
 * evaluated.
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

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

/**
 * Keeps no state itself; it only groups one node class per operation, each extending the matching
 * ListingNodes subclass and reachable solely through its static create method.
 */
@GeneratedBy(ListingNodes.class)
public final class ListingNodesFactory {

  /**
   * Node for the length operation: one VmListing receiver turned into a long by eval, with no
   * fallback path, so any other receiver type is an error.
   */
  @GeneratedBy(ListingNodes.length.class)
  public static final class lengthNodeGen extends ListingNodes.length {

    /**
     * The receiver expression, held as a child so the node tree adopts it; it runs exactly once
     * per execute call, before any type check.
     */
    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Zero until the first execution, then 1 once a VmListing receiver has been handled. It is
     * compilation-final, so compiled code treats it as a constant and must be invalidated before
     * the value may change.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    /**
     * Private so that create is the only way to build this node.
     */
    private lengthNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      // Compiled code may have folded in the old stateBits, so it is discarded and execution moves
      // to the interpreter before the field is touched.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // Passes on the value already computed, so the receiver expression is not run a second time
      // while specializing.
      return executeAndSpecialize(receiverNodeValue0);
    }

    @Override
    public long executeInt(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      // A miss here is handled as in executeGeneric; the slow path also returns a long, so no
      // conversion is needed.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Slow path. It re-reads the field and ORs in bit 0, so a state that is already set stays set,
     * stores it, and then computes the result. For a receiver of any other type, null included, it
     * sets no bit and falls through to the exception.
     */
    private long executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      // Reports the node, its child and the offending value. The state is left untouched, so a
      // later VmListing receiver can still activate the node normally.
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.length create(ExpressionNode receiverNode) {
      return new lengthNodeGen(receiverNode);
    }
  }

  /**
   * Node for isEmpty, with the same one-child shape as lengthNodeGen, except that eval yields a
   * boolean and executeBoolean passes it on unboxed.
   */
  @GeneratedBy(ListingNodes.isEmpty.class)
  public static final class isEmptyNodeGen extends ListingNodes.isEmpty {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Same two-value state as in lengthNodeGen: 0 before the first VmListing receiver, 1 after.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private isEmptyNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Sets bit 0 before computing, so even this first call counts as activation. A receiver of
     * another type, or null, leaves the state at its old value and raises the exception below.
     */
    private boolean executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.isEmpty create(ExpressionNode receiverNode) {
      return new isEmptyNodeGen(receiverNode);
    }
  }

  /**
   * Node for lastIndex: one VmListing receiver whose eval gives a long, returned unboxed by
   * executeInt and boxed by executeGeneric.
   */
  @GeneratedBy(ListingNodes.lastIndex.class)
  public static final class lastIndexNodeGen extends ListingNodes.lastIndex {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Compilation-final activation flag, 0 or 1; only the slow path writes it, after invalidating
     * compiled code.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private lastIndexNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    @Override
    public long executeInt(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Records activation and returns eval's long; with a receiver of any other type the exception
     * below is raised and the state is unchanged.
     */
    private long executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.lastIndex create(ExpressionNode receiverNode) {
      return new lastIndexNodeGen(receiverNode);
    }
  }

  /**
   * Node for getOrNull: a receiver and an index child. A VmListing with a Long index goes to eval
   * with a primitive long; every other pair goes to fallback instead of raising an error.
   */
  @GeneratedBy(ListingNodes.getOrNull.class)
  public static final class getOrNullNodeGen extends ListingNodes.getOrNull {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Bit 0 (value 1) marks the eval path as seen and bit 1 (value 2) the fallback path. The state
     * grows from 0 to 1 or 2, and then to 3 when both kinds of input occur.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private getOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Returns false only when the eval path is not yet enabled and the values would match it;
     * every other combination may enter fallback. Once bit 0 is set, matching values are already
     * taken by the eval check that callers make first, so the guard need not reject them.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg1NodeValue instanceof Long) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      if ((stateValue & 0b10) == 0 /* is-not fallback(Object, Object) */
          && stateValue != 0 /* is-active */) {
        return executeGenericLong(stateValue, frameValue);
      }
      return executeGenericGeneric(stateValue, frameValue);
    }

    /**
     * Reads the index unboxed. If the child produces something other than a long, the actual value
     * arrives in the UnexpectedResultException and goes to the slow path, which will normally
     * enable fallback.
     */
    private Object executeGenericLong(int stateValue, VirtualFrame frameValue) {
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      long arg1NodeValue0;
      try {
        arg1NodeValue0 = this.arg1NodeChild.executeInt(frameValue);
      } catch (UnexpectedResultException ex) {
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(receiverNodeValue0, ex.getResult());
      }
      // Holds because this method is reached only with state 1, where bit 0 is set.
      assert (stateValue & 0b1) != 0 /* is-active */;
      // A receiver that is not a VmListing sends the boxed index to the slow path. There the pair
      // fails the typed test, bit 1 is set, and the state becomes 3, so later calls read both
      // children as objects.
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        return eval(receiverNodeValue, arg1NodeValue0);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    /**
     * Object-typed reader. It tries eval and then fallback, each only if its bit is set; values
     * that match no active path re-specialize.
     */
    private Object executeGenericGeneric(int stateValue, VirtualFrame frameValue) {
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        // Unboxes the Long for eval; the cast on the next lines is sound only because of the
        // instanceof test in this condition.
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg1NodeValue0 instanceof Long) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          long arg1NodeValue1_ = (long) arg1NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue1_);
        }
        // With state 2, a VmListing and a Long fail the guard and reach the slow path, which sets
        // bit 0, so such a pair is never handled by fallback.
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    /**
     * Unlike the one-child nodes, this never throws. Anything that is not a VmListing with a Long
     * index, null included, sets bit 1 and is passed to fallback.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg1NodeValue0 instanceof Long) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        long arg1NodeValue1_ = (long) arg1NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      // Reached for every mismatch; since bits are only ORed in, an earlier eval activation is
      // kept alongside the fallback bit.
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.getOrNull create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new getOrNullNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for isDistinct: one VmListing receiver and a boolean eval, with the same structure and
   * error behaviour as isEmptyNodeGen.
   */
  @GeneratedBy(ListingNodes.isDistinct.class)
  public static final class isDistinctNodeGen extends ListingNodes.isDistinct {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * 0 before the first VmListing receiver and 1 afterwards; reading it in compiled code costs
     * nothing because it is compilation-final.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private isDistinctNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Activation and first result in one step; a receiver of any other type leaves the state as it
     * was and throws.
     */
    private boolean executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.isDistinct create(ExpressionNode receiverNode) {
      return new isDistinctNodeGen(receiverNode);
    }
  }

  /**
   * Node for isDistinctBy: a receiver plus a function argument. A VmListing with a VmFunction goes
   * to eval, and any other pair goes to fallback.
   */
  @GeneratedBy(ListingNodes.isDistinctBy.class)
  public static final class isDistinctByNodeGen extends ListingNodes.isDistinctBy {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Bit 0 marks the VmListing-and-VmFunction path and bit 1 the fallback path; the getCost test
     * below reads both.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private isDistinctByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Keeps fallback from taking a VmListing and VmFunction pair while bit 0 is still clear, so
     * that pair re-specializes into eval.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg1NodeValue0 instanceof VmFunction) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue1_);
        }
        // With state 3, fallback sees only pairs that failed the eval check just above, so the
        // guard always passes there.
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int stateValue = this.stateBits;
      if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */) {
        {
          Object result = this.executeGeneric(frameValue);
          return VmTypesGen.expectBoolean(result);
        }
      }
      // Reached with state 0 or 1 only. The children are evaluated here, and a matching pair on an
      // active node returns eval's boolean directly.
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if ((stateValue & 0b1) != 0 /* is-active */
          && receiverNodeValue0 instanceof VmListing
          && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      // The slow path returns Object, since it may end in fallback, so its result also goes
      // through expectBoolean before being returned as a primitive.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue0, arg1NodeValue0));
    }

    /**
     * Enables whichever path fits the pair and computes the result with it. It never throws on its
     * own, because fallback accepts every shape.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.isDistinctBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new isDistinctByNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for distinct: one VmListing receiver, and eval returns a VmListing, as the slow path's
   * return type shows.
   */
  @GeneratedBy(ListingNodes.distinct.class)
  public static final class distinctNodeGen extends ListingNodes.distinct {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Activation flag: 0 until a VmListing receiver has been handled, 1 afterwards.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private distinctNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Typed as VmListing because that is what eval gives here. Wrong receiver types do not change
     * the state and end in the exception below.
     */
    private VmListing executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.distinct create(ExpressionNode receiverNode) {
      return new distinctNodeGen(receiverNode);
    }
  }

  /**
   * Node for first: one VmListing receiver whose eval result is returned as an Object; a receiver
   * of another type raises UnsupportedSpecializationException.
   */
  @GeneratedBy(ListingNodes.first.class)
  public static final class firstNodeGen extends ListingNodes.first {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Compilation-final activation flag; only executeAndSpecialize writes it, after compiled code
     * has been invalidated.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private firstNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Sets bit 0 and evaluates in one step. There is no alternative path, so a mismatch throws and
     * leaves the state unchanged.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.first create(ExpressionNode receiverNode) {
      return new firstNodeGen(receiverNode);
    }
  }

  /**
   * Node for firstOrNull, with the same single-receiver shape as firstNodeGen. Whatever eval
   * returns, null included, is passed through as an Object.
   */
  @GeneratedBy(ListingNodes.firstOrNull.class)
  public static final class firstOrNullNodeGen extends ListingNodes.firstOrNull {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * 0 means no VmListing receiver yet, 1 means the eval path is active.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private firstOrNullNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Marks the node active and returns eval's value; only a receiver of another type reaches the
     * exception.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.firstOrNull create(ExpressionNode receiverNode) {
      return new firstOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for last: a single VmListing receiver, with eval's Object result passed through and no
   * fallback for other receiver types.
   */
  @GeneratedBy(ListingNodes.last.class)
  public static final class lastNodeGen extends ListingNodes.last {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Activation flag read on every execution; it changes at most once, from 0 to 1.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private lastNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Sets bit 0 and computes the first result. A receiver of any other type keeps the state at
     * its old value and throws.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.last create(ExpressionNode receiverNode) {
      return new lastNodeGen(receiverNode);
    }
  }

  /**
   * Node for lastOrNull; it matches lastNodeGen in shape, and eval's result, possibly null, is
   * returned as an Object.
   */
  @GeneratedBy(ListingNodes.lastOrNull.class)
  public static final class lastOrNullNodeGen extends ListingNodes.lastOrNull {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Becomes 1 on the first VmListing receiver and never returns to 0.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private lastOrNullNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Turns on the eval path. There is no fallback, so any non-VmListing receiver leads to
     * UnsupportedSpecializationException.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.lastOrNull create(ExpressionNode receiverNode) {
      return new lastOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for single: one VmListing receiver passed to eval, with the Object result returned and
   * other receiver types rejected.
   */
  @GeneratedBy(ListingNodes.single.class)
  public static final class singleNodeGen extends ListingNodes.single {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Compilation-final flag, 0 before first use and 1 once a VmListing receiver has been seen.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private singleNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Sets the activation bit and then calls eval, so the state is already 1 even if eval itself
     * fails.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.single create(ExpressionNode receiverNode) {
      return new singleNodeGen(receiverNode);
    }
  }

  /**
   * Node for singleOrNull, with the same single-receiver shape as singleNodeGen; eval's result may
   * be null and is returned as an Object.
   */
  @GeneratedBy(ListingNodes.singleOrNull.class)
  public static final class singleOrNullNodeGen extends ListingNodes.singleOrNull {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Records whether the eval path is active: 0 or 1.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private singleOrNullNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Activation and evaluation. A receiver of any other type, null included, is reported through
     * the exception below without a state change.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.singleOrNull create(ExpressionNode receiverNode) {
      return new singleOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for distinctBy: a VmListing receiver with a VmFunction goes to eval, and every other pair
   * goes to fallback, so bad operands never raise UnsupportedSpecializationException here.
   */
  @GeneratedBy(ListingNodes.distinctBy.class)
  public static final class distinctByNodeGen extends ListingNodes.distinctBy {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Bit 0 is the eval path and bit 1 the fallback path; both can be set, which getCost reports
     * as POLYMORPHIC.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private distinctByNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Stops fallback from taking a VmListing and VmFunction pair before bit 0 is set. Example:
     * with state 2, such a pair fails this guard, re-specializes, and the state becomes 3.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg1NodeValue0 instanceof VmFunction) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue1_);
        }
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      // No active path fits these values, so compiled code is dropped before the state is widened.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    /**
     * Chooses eval for a VmListing with a VmFunction and fallback for anything else, recording the
     * choice in stateBits before computing.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.distinctBy create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new distinctByNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for every: a VmListing receiver with a VmFunction goes to a boolean eval, and other pairs
   * go to fallback.
   */
  @GeneratedBy(ListingNodes.every.class)
  public static final class everyNodeGen extends ListingNodes.every {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Same two-bit layout as the other two-operand nodes: 1 for eval, 2 for fallback, 3 for both.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private everyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Returns false only for a pair that eval would take while bit 0 is clear, so that such a pair
     * specializes eval instead of being handled by fallback.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg1NodeValue0 instanceof VmFunction) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue1_);
        }
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int stateValue = this.stateBits;
      if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */) {
        {
          Object result = this.executeGeneric(frameValue);
          return VmTypesGen.expectBoolean(result);
        }
      }
      // With state 0 or 1 the children are evaluated here, and an eval match returns its boolean
      // unboxed.
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if ((stateValue & 0b1) != 0 /* is-active */
          && receiverNodeValue0 instanceof VmListing
          && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      // A miss invalidates first, then converts the slow path's Object result, which may come from
      // eval or from fallback.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue0, arg1NodeValue0));
    }

    /**
     * Sets bit 0 for a VmListing with a VmFunction and bit 1 otherwise, and returns that path's
     * result. There is no exception branch.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.every create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new everyNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for any, matching everyNodeGen: a boolean eval for a VmListing with a VmFunction, and
   * fallback for every other pair.
   */
  @GeneratedBy(ListingNodes.any.class)
  public static final class anyNodeGen extends ListingNodes.any {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Bit 0 marks the eval path and bit 1 the fallback path; both may be set at once.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private anyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Lets fallback take any pair except one that eval would accept while bit 0 is still clear.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg1NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg1NodeValue0 instanceof VmFunction) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue1_);
        }
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int stateValue = this.stateBits;
      if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */) {
        {
          Object result = this.executeGeneric(frameValue);
          return VmTypesGen.expectBoolean(result);
        }
      }
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      // Only bit 0 can be set on this line, so an eval match returns at once and any other pair
      // re-specializes.
      if ((stateValue & 0b1) != 0 /* is-active */
          && receiverNodeValue0 instanceof VmListing
          && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue0, arg1NodeValue0));
    }

    /**
     * Chooses and enables a path, then computes with it; since fallback accepts every pair, this
     * method does not throw by itself.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg1NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg1NodeValue1_ = (VmFunction) arg1NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.any create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new anyNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for contains: eval takes a VmListing receiver and an argument of any type, so fallback is
   * used only when the receiver itself is not a VmListing.
   */
  @GeneratedBy(ListingNodes.contains.class)
  public static final class containsNodeGen extends ListingNodes.contains {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Bit 0 marks the VmListing-receiver path and bit 1 the fallback path for other receivers.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private containsNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Only the receiver is tested, because the argument has no required type. A VmListing receiver
     * is refused by fallback while bit 0 is clear, so it goes on to enable eval.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue0);
        }
        // With state 3 this branch sees only receivers that are not VmListing, because the eval
        // test above caught the rest.
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int stateValue = this.stateBits;
      if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */) {
        {
          Object result = this.executeGeneric(frameValue);
          return VmTypesGen.expectBoolean(result);
        }
      }
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      // For state 0 or 1, a VmListing receiver on an active node gives eval's boolean directly,
      // whatever the argument.
      if ((stateValue & 0b1) != 0 /* is-active */
          && receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        return eval(receiverNodeValue1_, arg1NodeValue0);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue0, arg1NodeValue0));
    }

    /**
     * The receiver type alone decides: a VmListing sets bit 0 and calls eval, and anything else
     * sets bit 1 and calls fallback.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue0);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.contains create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new containsNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for fold with three children: receiver, an untyped initial value, and a function. eval
   * needs a VmListing and a VmFunction; the middle value is passed through as it is.
   */
  @GeneratedBy(ListingNodes.fold.class)
  public static final class foldNodeGen extends ListingNodes.fold {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    @Node.Child private ExpressionNode arg2NodeChild;

    /**
     * Bit 0 marks the eval path and bit 1 marks the three-argument fallback path.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private foldNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;

      this.arg2NodeChild = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return arg2NodeChild;
    }

    /**
     * Ignores the middle argument, since eval places no type on it. It rejects only a VmListing
     * with a VmFunction while bit 0 is clear.
     */
    private boolean fallbackGuard(
        int stateValue, Object receiverNodeValue, Object arg1NodeValue, Object arg2NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg2NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      Object arg2NodeValue0 = this.arg2NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg2NodeValue0 instanceof VmFunction) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          VmFunction arg2NodeValue1_ = (VmFunction) arg2NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue0, arg2NodeValue1_);
        }
        // With both bits set, fallback gets only the triples that missed eval above, so the guard
        // no longer filters anything.
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0, arg2NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0, arg2NodeValue0);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0, arg2NodeValue0);
    }

    /**
     * Enables eval when the receiver is a VmListing and the third value is a VmFunction, whatever
     * the middle value is; otherwise it enables fallback and returns its result.
     */
    private Object executeAndSpecialize(
        Object receiverNodeValue0, Object arg1NodeValue0, Object arg2NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg2NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg2NodeValue1_ = (VmFunction) arg2NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue0, arg2NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0, arg2NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.fold create(
        ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {
      return new foldNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for foldIndexed, built like foldNodeGen: a VmListing receiver, an untyped middle value
   * and a VmFunction go to eval, and all other triples go to fallback.
   */
  @GeneratedBy(ListingNodes.foldIndexed.class)
  public static final class foldIndexedNodeGen extends ListingNodes.foldIndexed {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    @Node.Child private ExpressionNode arg2NodeChild;

    /**
     * Compilation-final two-bit record of the eval and fallback paths, written only after
     * invalidation.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private foldIndexedNodeGen(
        ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;

      this.arg2NodeChild = arg2Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    protected ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    @Override
    protected ExpressionNode getArg2Node() {
      return arg2NodeChild;
    }

    /**
     * Checks only the receiver and the function; the middle value never blocks fallback or decides
     * a path.
     */
    private boolean fallbackGuard(
        int stateValue, Object receiverNodeValue, Object arg1NodeValue, Object arg2NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg2NodeValue instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      Object arg2NodeValue0 = this.arg2NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg2NodeValue0 instanceof VmFunction) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          VmFunction arg2NodeValue1_ = (VmFunction) arg2NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue0, arg2NodeValue1_);
        }
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0, arg2NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0, arg2NodeValue0);
        }
      }
      // On a miss the three computed values go to the slow path instead of being recomputed.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0, arg2NodeValue0);
    }

    /**
     * For a VmListing receiver with a VmFunction third argument it sets bit 0 and calls eval; any
     * other combination sets bit 1 and calls fallback.
     */
    private Object executeAndSpecialize(
        Object receiverNodeValue0, Object arg1NodeValue0, Object arg2NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg2NodeValue0 instanceof VmFunction) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        VmFunction arg2NodeValue1_ = (VmFunction) arg2NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue0, arg2NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0, arg2NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.foldIndexed create(
        ExpressionNode receiverNode, ExpressionNode arg1Node, ExpressionNode arg2Node) {
      return new foldIndexedNodeGen(receiverNode, arg1Node, arg2Node);
    }
  }

  /**
   * Node for join: a VmListing receiver with a String argument goes to eval, and any other pair,
   * such as a non-String argument, goes to fallback.
   */
  @GeneratedBy(ListingNodes.join.class)
  public static final class joinNodeGen extends ListingNodes.join {

    @Node.Child private ExpressionNode receiverNodeChild;

    @Node.Child private ExpressionNode arg1NodeChild;

    /**
     * Bit 0 is the VmListing-and-String path and bit 1 the fallback path.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private joinNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {

      this.receiverNodeChild = receiverNode;

      this.arg1NodeChild = arg1Node;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public ExpressionNode getArg1Node() {
      return arg1NodeChild;
    }

    /**
     * Keeps a VmListing and String pair out of fallback until bit 0 is set, so such a pair always
     * ends up in eval.
     */
    private boolean fallbackGuard(int stateValue, Object receiverNodeValue, Object arg1NodeValue) {
      if ((stateValue & 1) == 0
          && receiverNodeValue instanceof VmListing
          && arg1NodeValue instanceof String) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = this.stateBits;
      Object receiverNodeValue0 = this.receiverNodeChild.executeGeneric(frameValue);
      Object arg1NodeValue0 = this.arg1NodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if ((stateValue & 0b1) != 0 /* is-active */
            && receiverNodeValue0 instanceof VmListing
            && arg1NodeValue0 instanceof String) {
          VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
          String arg1NodeValue1_ = (String) arg1NodeValue0;
          return eval(receiverNodeValue1_, arg1NodeValue1_);
        }
        if ((stateValue & 0b10) != 0 /* is-active fallback(Object, Object) */
            && fallbackGuard(stateValue, receiverNodeValue0, arg1NodeValue0)) {
          return fallback(receiverNodeValue0, arg1NodeValue0);
        }
      }
      // No active path fits, so compiled code is invalidated before executeAndSpecialize widens
      // the state.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0, arg1NodeValue0);
    }

    /**
     * Enables and runs eval for a VmListing with a String; every other pair, null included,
     * enables and runs fallback.
     */
    private Object executeAndSpecialize(Object receiverNodeValue0, Object arg1NodeValue0) {
      int stateValue = this.stateBits;
      if (receiverNodeValue0 instanceof VmListing && arg1NodeValue0 instanceof String) {
        VmListing receiverNodeValue1_ = (VmListing) receiverNodeValue0;
        String arg1NodeValue1_ = (String) arg1NodeValue0;
        stateValue |= 0b1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue1_, arg1NodeValue1_);
      }
      stateValue |= 0b10 /* set-active fallback(Object, Object) */;
      this.stateBits = stateValue;
      return fallback(receiverNodeValue0, arg1NodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.join create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new joinNodeGen(receiverNode, arg1Node);
    }
  }

  /**
   * Node for toList: one VmListing receiver whose eval produces a VmList, and no fallback for
   * other receiver types.
   */
  @GeneratedBy(ListingNodes.toList.class)
  public static final class toListNodeGen extends ListingNodes.toList {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * 0 until the first VmListing receiver, then 1.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private toListNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Typed as VmList after eval's result. A receiver that is not a VmListing keeps the state
     * unchanged and raises the exception.
     */
    private VmList executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.toList create(ExpressionNode receiverNode) {
      return new toListNodeGen(receiverNode);
    }
  }

  /**
   * Node for toSet: one VmListing receiver whose eval produces a VmSet, and other receiver types
   * are rejected.
   */
  @GeneratedBy(ListingNodes.toSet.class)
  public static final class toSetNodeGen extends ListingNodes.toSet {

    @Node.Child private ExpressionNode receiverNodeChild;

    /**
     * Activation flag written once, when a VmListing receiver is first handled.
     */
    @CompilerDirectives.CompilationFinal private int stateBits;

    private toSetNodeGen(ExpressionNode receiverNode) {

      this.receiverNodeChild = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNodeChild;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int stateValue = stateBits;
      Object receiverNodeValue0 = receiverNodeChild.executeGeneric(frameValue);
      if (stateValue != 0 /* is-active */) {
        if (receiverNodeValue0 instanceof VmListing) {
          VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
          return eval(receiverNodeValue);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue0);
    }

    /**
     * Sets bit 0, stores it, and then builds the VmSet. A receiver of another type gets
     * UnsupportedSpecializationException with the state left as it was.
     */
    private VmSet executeAndSpecialize(Object receiverNodeValue0) {
      int stateValue = stateBits;
      if (receiverNodeValue0 instanceof VmListing) {
        VmListing receiverNodeValue = (VmListing) receiverNodeValue0;
        stateValue |= 1 /* set-active */;
        this.stateBits = stateValue;
        return eval(receiverNodeValue);
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNodeChild}, receiverNodeValue0);
    }

    @Override
    public NodeCost getCost() {
      int stateValue = stateBits;
      if (stateValue == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    @NeverDefault
    public static ListingNodes.toSet create(ExpressionNode receiverNode) {
      return new toSetNodeGen(receiverNode);
    }
  }
}
