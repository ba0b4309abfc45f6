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
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTypesGen;

/**
 * Generated node factory for the set operations in SetNodes. Each node class tracks which
 * specializations are active and provides a factory method.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

  /**
   * Node for SetNodes.length with one specialization, for a VmSet receiver. Bit 0b1 of state_0_
   * records that the specialization has been activated, and 0 means the node has not yet run with
   * a VmSet.
   */
  @GeneratedBy(SetNodes.length.class)
  public static final class lengthNodeGen extends SetNodes.length {

    @Child private ExpressionNode receiverNode_;

    /**
     * Compilation-final, so compiled code treats this value as a constant. It may only change
     * after transferToInterpreterAndInvalidate has discarded code built on the old value.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    private lengthNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // Read once into a local so every check in this call sees the same state.
      int state_0 = state_0_;
      // The receiver is evaluated before the state check, so it runs exactly once whether or not
      // the node is specialized.
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      if ((state_0 != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          return eval(receiverNodeValue__);
        }
      }
      // Reached on the first call, while the state is 0, or for a non-VmSet receiver. Leaving
      // compiled code before executeAndSpecialize writes state_0_ keeps compiled code from running
      // against a changed state.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_);
    }

    /**
     * Primitive path returning the same long that executeGeneric returns boxed. Both values come
     * from eval.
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

    private long executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        // The bit is set before eval runs, so the node stays specialized even if eval throws.
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      // Any receiver that is not a VmSet, including null, ends here. state_0_ is left unchanged,
      // so the next call repeats the interpreter transfer and the check.
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      // 0 means no specialization has been activated yet. Only one bit can ever be set, so any
      // other value is MONOMORPHIC.
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        return NodeCost.MONOMORPHIC;
      }
    }

    /**
     * Marked NeverDefault: the result is always a new node and never null.
     */
    @NeverDefault
    public static SetNodes.length create(ExpressionNode receiverNode) {
      return new lengthNodeGen(receiverNode);
    }
  }

  /**
   * Same state layout and transitions as lengthNodeGen, for SetNodes.isEmpty, with a boolean
   * result.
   */
  @GeneratedBy(SetNodes.isEmpty.class)
  public static final class isEmptyNodeGen extends SetNodes.isEmpty {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private isEmptyNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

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
     * Unboxed boolean path. It falls into executeAndSpecialize under the same conditions as
     * executeGeneric.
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

    private boolean executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        // As in lengthNodeGen, the bit is set before eval, so a throwing eval still leaves the
        // node specialized.
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
    public static SetNodes.isEmpty create(ExpressionNode receiverNode) {
      return new isEmptyNodeGen(receiverNode);
    }
  }

  /**
   * Same single-specialization layout as lengthNodeGen, for SetNodes.first.
   */
  @GeneratedBy(SetNodes.first.class)
  public static final class firstNodeGen extends SetNodes.first {

    @Child private ExpressionNode receiverNode_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private firstNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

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
     * Typed as Object because eval here yields a set element rather than a primitive.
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
    public static SetNodes.first create(ExpressionNode receiverNode) {
      return new firstNodeGen(receiverNode);
    }
  }

  /**
   * Same single-specialization layout as lengthNodeGen, for SetNodes.firstOrNull.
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

    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
    public static SetNodes.firstOrNull create(ExpressionNode receiverNode) {
      return new firstOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Same single-specialization layout as lengthNodeGen, for SetNodes.rest.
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
     * Typed as VmSet because eval in this node returns a VmSet.
     */
    private VmSet executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
    public static SetNodes.rest create(ExpressionNode receiverNode) {
      return new restNodeGen(receiverNode);
    }
  }

  /**
   * Same single-specialization layout as lengthNodeGen, for SetNodes.restOrNull.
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

    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
    public static SetNodes.restOrNull create(ExpressionNode receiverNode) {
      return new restOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Same single-specialization layout as lengthNodeGen, for SetNodes.last.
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

    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
   * Same single-specialization layout as lengthNodeGen, for SetNodes.lastOrNull.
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

    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
   * Same single-specialization layout as lengthNodeGen, for SetNodes.single.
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

    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
   * Same single-specialization layout as lengthNodeGen, for SetNodes.singleOrNull.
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

    private Object executeAndSpecialize(Object receiverNodeValue) {
      int state_0 = state_0_;
      if (receiverNodeValue instanceof VmSet) {
        VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
        state_0 = state_0_ = state_0 | 0b1;
        return eval(receiverNodeValue_);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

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
    public static SetNodes.singleOrNull create(ExpressionNode receiverNode) {
      return new singleOrNullNodeGen(receiverNode);
    }
  }

  /**
   * Node for SetNodes.startsWith. Bit 0b1 marks the specialization for a VmSet receiver with a
   * VmCollection argument, and bit 0b10 marks the fallback for any other pair. Both bits may be
   * set at once.
   */
  @GeneratedBy(SetNodes.startsWith.class)
  public static final class startsWithNodeGen extends SetNodes.startsWith {

    @Child private ExpressionNode receiverNode_;
    /**
     * Evaluated on every call, after the receiver.
     */
    @Child private ExpressionNode arg1Node_;

    @CompilerDirectives.CompilationFinal private int state_0_;

    private startsWithNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only while the VmSet/VmCollection specialization is still inactive and the
     * values would match it. Such values then go to executeAndSpecialize and activate that
     * specialization instead of being taken by the fallback. Once bit 0b1 is set, matching values
     * have already returned from the first branch, so the guard can answer true.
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
      // The receiver is evaluated before the argument on every path, so evaluation order does not
      // change once the node is specialized.
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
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
        // The fallback runs only after it has been activated, and only when the guard confirms the
        // values are not ones the eval specialization should take.
        if (((state_0 & 0b10)) != 0 && fallbackGuard_(state_0, receiverNodeValue_, arg1NodeValue_)) {
          return fallback(receiverNodeValue_, arg1NodeValue_);
        }
      }
      // Reached when the state is 0 or when the values match no active branch, for example state
      // 0b1 with a non-VmSet receiver. Invalidating first is required because executeAndSpecialize
      // writes the compilation-final state.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
    }

    @Override
    public boolean executeBoolean(VirtualFrame frameValue) throws UnexpectedResultException {
      int state_0 = state_0_;
      // While the fallback is active the result may be any Object. This path therefore goes
      // through executeGeneric and expectBoolean, which throws UnexpectedResultException for a
      // non-boolean value.
      if (((state_0 & 0b10)) != 0) {
        return VmTypesGen.expectBoolean(this.executeGeneric(frameValue));
      }
      Object receiverNodeValue_ = this.receiverNode_.executeGeneric(frameValue);
      Object arg1NodeValue_ = this.arg1Node_.executeGeneric(frameValue);
      if ((((state_0 & 0b1)) != 0)) {
        if (receiverNodeValue_ instanceof VmSet) {
          VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
          if (arg1NodeValue_ instanceof VmCollection) {
            VmCollection arg1NodeValue__ = (VmCollection) arg1NodeValue_;
            return (eval(receiverNodeValue__, arg1NodeValue__));
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      // expectBoolean is needed because executeAndSpecialize may have run the fallback, whose
      // result is not typed as boolean.
      return VmTypesGen.expectBoolean(executeAndSpecialize(receiverNodeValue_, arg1NodeValue_));
    }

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
      // Any pair that does not match the VmSet/VmCollection specialization goes to the fallback,
      // including a null or non-set receiver, so this node never throws
      // UnsupportedSpecializationException. OR-ing in 0b10 keeps 0b1 if it was already set, which
      // makes the node polymorphic.
      state_0 = state_0_ = state_0 | 0b10;
      return fallback(receiverNodeValue, arg1NodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_0 = state_0_;
      if (state_0 == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // Tests that exactly one state bit is set, because clearing the lowest set bit leaves zero
        // only for a single bit. With 0b10, 0b10 & 0b01 is 0, giving MONOMORPHIC. With 0b11, 0b11
        // & 0b10 is 0b10, giving POLYMORPHIC.
        if ((state_0 & (state_0 - 1)) == 0  /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
        return NodeCost.POLYMORPHIC;
      }
    }

    @NeverDefault
    public static SetNodes.startsWith create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
      return new startsWithNodeGen(receiverNode, arg1Node);
    }
  }
}
