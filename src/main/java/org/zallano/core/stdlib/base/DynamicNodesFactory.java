/*
 * Builds the execution nodes for seven operations on VmDynamic receivers: length, hasProperty,
 * getProperty, getPropertyOrNull, toMap, toList and toTyped. Each node evaluates its child
 * expression nodes and then picks a path from a bit set in state_0_ that records which cases have
 * been seen: bit 0b1 for the typed eval case and, in the two-argument nodes, bit 0b10 for
 * fallback. Bits are only ever added. Before each addition the node drops to the interpreter and
 * invalidates compiled code, so code compiled against the old state is thrown away. The
 * constructors are private, so nodes are built only through each class's static create method.
 */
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
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmMap;

/**
 * Groups the node classes and holds no state of its own.
 */
@GeneratedBy(DynamicNodes.class)
public final class DynamicNodesFactory {

  /**
   * Node for length on a VmDynamic receiver. It has a single case, so any other receiver type
   * makes it throw rather than fall back.
   */
  @GeneratedBy(DynamicNodes.length.class)
  public static final class lengthNodeGen extends DynamicNodes.length {

    /**
     * Expression whose value is the receiver. It is marked as a child so it belongs to the node
     * tree.
     */
    @Child private ExpressionNode receiverNode_;

    /**
     * Zero until the first execution. Bit 0b1 is set once a VmDynamic receiver has been seen.
     * Compiled code treats this compilation-final field as a constant, which is why every write
     * comes after a transfer to the interpreter.
     */
    @CompilationFinal private int state_0_;

    private lengthNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // Read once into a local so every check below sees one consistent value.
      int state_0 = state_0_;
      // The receiver is evaluated before the state check. executeAndSpecialize then gets the value
      // already computed, so the child never runs twice in one call.
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if (receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          return eval(dynamicReceiver__);
        }
      }
      // Reached on the first call, or when a receiver that is not a VmDynamic arrives. Compiled
      // code must be invalidated here before executeAndSpecialize changes state_0_.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Takes the same path as executeGeneric but returns eval's long result as a primitive, for
     * callers that want an integer result.
     */
    @Override
    public long executeInt(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if (receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          return eval(dynamicReceiver__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Runs in the interpreter. For a VmDynamic receiver it sets bit 0b1 and evaluates. For
     * anything else, null included, it throws UnsupportedSpecializationException with the receiver
     * node and value, and state_0_ stays unchanged.
     */
    private long executeAndSpecialize(Object receiverValue) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        state_0 = state_0 | 0b1 /* add */;
        state_0_ = state_0;
        return eval(dynamicReceiver__1);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    /**
     * Reports UNINITIALIZED before the first successful specialization and MONOMORPHIC after it,
     * since only one case exists.
     */
    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static DynamicNodes.length create(ExpressionNode receiverNode) {
      return new lengthNodeGen(receiverNode);
    }

  }

  /**
   * Node for hasProperty with a receiver and one argument. A VmDynamic receiver with a String
   * argument takes the eval case, and every other pair takes fallback instead of throwing.
   */
  @GeneratedBy(DynamicNodes.hasProperty.class)
  public static final class hasPropertyNodeGen extends DynamicNodes.hasProperty {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    /**
     * Bit 0b1 marks the eval case as active and 0b10 the fallback case. Both may be set at once.
     */
    @CompilationFinal private int state_0_;

    private hasPropertyNodeGen(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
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
     * Stops fallback from taking a VmDynamic/String pair while the eval case is still off, so that
     * pair goes to executeAndSpecialize and switches eval on. Example: with state 0b10, a
     * VmDynamic receiver and a String argument make this return false, and specialization then
     * sets 0b1, giving 0b11. Once 0b1 is set, returning true is harmless, because the eval check
     * in executeGeneric has already caught such pairs.
     */
    private boolean fallbackGuard_(int state_0, Object receiverValue,
        Object arg1Value) {
      if ((state_0 & 0b1) == 0 && receiverValue instanceof VmDynamic && arg1Value instanceof String) {
        return false;
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      // Both children run, receiver first, before any case is chosen, so their side effects happen
      // once per call whatever the path.
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        // The eval case needs both type checks. A VmDynamic receiver with a non-String argument
        // drops through to the fallback check.
        if ((state_0 & 0b1)!=0 && receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          if (arg1Value instanceof String) {
            String stringArg1__ = (String) arg1Value;
            return eval(dynamicReceiver__, stringArg1__);
          }
        }
        if ((state_0 & 0b10)!=0 && fallbackGuard_(state_0, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      // Reached when no enabled case matches, for example on the first call or the first time a
      // fallback pair appears.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    /**
     * Chooses the case by argument types alone and records it before running it, so later calls of
     * the same shape stay on the fast path.
     */
    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        if (arg1Value instanceof String) {
          String stringArg1__1 = (String) arg1Value;
          state_0 = state_0 | 0b1 /* add */;
          state_0_ = state_0;
          return eval(dynamicReceiver__1, stringArg1__1);
        }
      }
      // Any pair not matched above, including null values, is recorded as fallback.
      state_0 = state_0 | 0b10 /* add-fallback */;
      state_0_ = state_0;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        // True when exactly one bit is set. For 0b10, 0b10 & 0b01 is 0, so the result is
        // MONOMORPHIC. For 0b11, 0b11 & 0b10 is 0b10, so the result is POLYMORPHIC.
        boolean isMono = (state & (state - 1)) == 0;
        if (isMono) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static DynamicNodes.hasProperty create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new hasPropertyNodeGen(receiverNode, arg1Node);
    }

  }

  /**
   * Node for getProperty with the same two-case layout: eval for a VmDynamic receiver with a
   * String argument, fallback for any other pair.
   */
  @GeneratedBy(DynamicNodes.getProperty.class)
  public static final class getPropertyNodeGen extends DynamicNodes.getProperty {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private getPropertyNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Returns false only for a VmDynamic/String pair before bit 0b1 is set. That routes the pair
     * to specialization instead of fallback.
     */
    private boolean fallbackGuard_(int state_0, Object receiverValue, Object arg1Value) {
      if ((state_0 & 0b1) == 0 && receiverValue instanceof VmDynamic) {
        if (arg1Value instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        // With eval enabled, a VmDynamic receiver and String argument return here without touching
        // the fallback bit.
        if (((state_0 & 0b1) != 0) && receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          if (arg1Value instanceof String) {
            String stringArg1__ = (String) arg1Value;
            return eval(dynamicReceiver__, stringArg1__);
          }
        }
        if (((state_0 & 0b10) != 0) && fallbackGuard_(state_0, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        if (arg1Value instanceof String) {
          String stringArg1__1 = (String) arg1Value;
          state_0 = state_0 | 0b1 /* add */;
          state_0_ = state_0;
          return eval(dynamicReceiver__1, stringArg1__1);
        }
      }
      // Reached for non-VmDynamic receivers, non-String arguments and nulls. All of them are
      // served by fallback from now on.
      state_0 = state_0 | 0b10 /* add-fallback */;
      state_0_ = state_0;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        boolean isMono = (state & (state - 1)) == 0;
        if (isMono) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static DynamicNodes.getProperty create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new getPropertyNodeGen(receiverNode, arg1Node);
    }

  }

  /**
   * Node for getPropertyOrNull, typed the same way as getProperty: eval needs a VmDynamic receiver
   * and a String argument, and every other pair goes to fallback.
   */
  @GeneratedBy(DynamicNodes.getPropertyOrNull.class)
  public static final class getPropertyOrNullNodeGen extends DynamicNodes.getPropertyOrNull {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private getPropertyOrNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Same routing rule as the other String-keyed nodes: a matching pair seen before eval is
     * enabled must go through specialization.
     */
    private boolean fallbackGuard_(int state_0, Object receiverValue, Object arg1Value) {
      if ((state_0 & 0b1) == 0 && receiverValue instanceof VmDynamic) {
        if (arg1Value instanceof String) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if (((state_0 & 0b1) != 0) && receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          if (arg1Value instanceof String) {
            String stringArg1__ = (String) arg1Value;
            return eval(dynamicReceiver__, stringArg1__);
          }
        }
        if (((state_0 & 0b10) != 0) && fallbackGuard_(state_0, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        if (arg1Value instanceof String) {
          String stringArg1__1 = (String) arg1Value;
          state_0 = state_0 | 0b1 /* add */;
          state_0_ = state_0;
          return eval(dynamicReceiver__1, stringArg1__1);
        }
      }
      // Setting 0b10 when 0b1 is already set gives 0b11, which getCost reports as POLYMORPHIC.
      state_0 = state_0 | 0b10 /* add-fallback */;
      state_0_ = state_0;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        boolean isMono = (state & (state - 1)) == 0;
        if (isMono) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static DynamicNodes.getPropertyOrNull create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new getPropertyOrNullNodeGen(receiverNode, arg1Node);
    }

  }

  /**
   * Single-case node that turns a VmDynamic receiver into a VmMap through eval. Any other receiver
   * makes executeAndSpecialize throw.
   */
  @GeneratedBy(DynamicNodes.toMap.class)
  public static final class toMapNodeGen extends DynamicNodes.toMap {

    @Child private ExpressionNode receiverNode_;

    @CompilationFinal private int state_0_;

    private toMapNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if (receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          return eval(dynamicReceiver__);
        }
      }
      // The interpreter path both records the case and, for unsupported receivers, raises the
      // exception.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Returns eval's VmMap after setting bit 0b1. A receiver that is not a VmDynamic throws and
     * leaves the state at its old value.
     */
    private VmMap executeAndSpecialize(Object receiverValue) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        state_0 = state_0 | 0b1 /* add */;
        state_0_ = state_0;
        return eval(dynamicReceiver__1);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static DynamicNodes.toMap create(ExpressionNode receiverNode) {
      return new toMapNodeGen(receiverNode);
    }

  }

  /**
   * Single-case node that turns a VmDynamic receiver into a VmList through eval, with no fallback.
   */
  @GeneratedBy(DynamicNodes.toList.class)
  public static final class toListNodeGen extends DynamicNodes.toList {

    @Child private ExpressionNode receiverNode_;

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
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_0 != 0) {
        if (receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          return eval(dynamicReceiver__);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue);
    }

    /**
     * Sets bit 0b1 and returns eval's VmList for a VmDynamic receiver. Otherwise it throws
     * UnsupportedSpecializationException naming the receiver node.
     */
    private VmList executeAndSpecialize(Object receiverValue) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        state_0 = state_0 | 0b1 /* add */;
        state_0_ = state_0;
        return eval(dynamicReceiver__1);
      }
      throw new UnsupportedSpecializationException(this, new Node[] {this.receiverNode_}, receiverValue);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      }
      return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static DynamicNodes.toList create(ExpressionNode receiverNode) {
      return new toListNodeGen(receiverNode);
    }

  }

  /**
   * Two-case node whose typed case needs a VmDynamic receiver and a VmClass argument rather than a
   * String. All other pairs go to fallback.
   */
  @GeneratedBy(DynamicNodes.toTyped.class)
  public static final class toTypedNodeGen extends DynamicNodes.toTyped {

    @Child private ExpressionNode receiverNode_;
    @Child private ExpressionNode arg1Node_;

    @CompilationFinal private int state_0_;

    private toTypedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
     * Same routing rule as the String-keyed nodes, with VmClass as the argument type held back
     * from fallback until eval is enabled.
     */
    private boolean fallbackGuard_(int state_0, Object receiverValue, Object arg1Value) {
      if ((state_0 & 0b1) == 0 && receiverValue instanceof VmDynamic) {
        if (arg1Value instanceof VmClass) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_0 = state_0_;
      Object receiverValue = this.receiverNode_.executeGeneric(frameValue);
      Object arg1Value = this.arg1Node_.executeGeneric(frameValue);
      if (state_0 != 0) {
        // A VmDynamic receiver with a String argument, for example, fails the VmClass check and
        // moves on to the fallback check.
        if (((state_0 & 0b1) != 0) && receiverValue instanceof VmDynamic) {
          VmDynamic dynamicReceiver__ = (VmDynamic) receiverValue;
          if (arg1Value instanceof VmClass) {
            VmClass classArg1__ = (VmClass) arg1Value;
            return eval(dynamicReceiver__, classArg1__);
          }
        }
        if (((state_0 & 0b10) != 0) && fallbackGuard_(state_0, receiverValue, arg1Value)) {
          return fallback(receiverValue, arg1Value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverValue, arg1Value);
    }

    private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
      int state_0 = state_0_;
      if (receiverValue instanceof VmDynamic) {
        VmDynamic dynamicReceiver__1 = (VmDynamic) receiverValue;
        if (arg1Value instanceof VmClass) {
          VmClass classArg1__1 = (VmClass) arg1Value;
          state_0 = state_0 | 0b1 /* add */;
          state_0_ = state_0;
          return eval(dynamicReceiver__1, classArg1__1);
        }
      }
      // Pairs without a VmDynamic receiver and a VmClass argument, nulls included, enable
      // fallback.
      state_0 = state_0 | 0b10 /* add-fallback */;
      state_0_ = state_0;
      return fallback(receiverValue, arg1Value);
    }

    @Override
    public NodeCost getCost() {
      int state = state_0_;
      if (state == 0) {
        return NodeCost.UNINITIALIZED;
      } else {
        boolean isMono = (state & (state - 1)) == 0;
        if (isMono) {
          return NodeCost.MONOMORPHIC;
        } else {
          return NodeCost.POLYMORPHIC;
        }
      }
    }

    @NeverDefault
    public static DynamicNodes.toTyped create(ExpressionNode receiverNode,
        ExpressionNode arg1Node) {
      return new toTypedNodeGen(receiverNode, arg1Node);
    }

  }
}
