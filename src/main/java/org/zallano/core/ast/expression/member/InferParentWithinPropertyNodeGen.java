/*
 * Evaluates an owner expression and hands its value to one of five eval methods by runtime type: a
 * non-prototype VmTyped, a prototype VmTyped, a VmDynamic, a VmListing or a VmMapping. The int
 * state records which of these cases have been seen. executeGeneric tries only the recorded cases
 * and otherwise drops to executeAndSpecialize, which records the matching case and evaluates it.
 * getCost derives the node's polymorphism from the same state.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(InferParentWithinPropertyNode.class)
public final class InferParentWithinPropertyNodeGen extends InferParentWithinPropertyNode {

  /**
   * Evaluated exactly once per execution; its value alone selects the case.
   */
  @Child private ExpressionNode ownerNode;

  /**
   * Bit layout: 0b1 non-prototype VmTyped, 0b10 prototype VmTyped, 0b100 VmDynamic, 0b1000
   * VmListing, 0b10000 VmMapping. Bits are only ever added, so a case stays on the fast path once
   * seen. Compiled code treats the field as a constant, which is why it changes only after
   * invalidation.
   */
  @CompilationFinal private int state;

  private InferParentWithinPropertyNodeGen(
      SourceSection sourceSection, Identifier ownPropertyName, ExpressionNode ownerNode) {
    super(sourceSection, ownPropertyName);
    this.ownerNode = ownerNode;
  }

  @Override
  public Object executeGeneric(VirtualFrame frameValue) {
    int stateValue = state;
    // The owner is evaluated before the state check and passed on to executeAndSpecialize, so a
    // miss does not evaluate it a second time.
    Object ownerNodeValue_ = this.ownerNode.executeGeneric(frameValue);
    // Zero means no case has been seen yet, so the first execution goes straight to
    // specialization.
    if (stateValue != 0 /* only-active */) {
      if ((stateValue & 0b11) != 0 /* is-active evalTypedObject(VmTyped) || evalPrototype(VmTyped) */
          && ownerNodeValue_ instanceof VmTyped) {
        VmTyped ownerNodeValue__ = (VmTyped) ownerNodeValue_;
        // isPrototype splits VmTyped into two cases. A VmTyped whose own bit is not yet set
        // matches nothing here and reaches specialization.
        if ((stateValue & 0b1) != 0 /* is-active evalTypedObject(VmTyped) */
            && !ownerNodeValue__.isPrototype()) {
          return evalTypedObject(ownerNodeValue__);
        }
        if ((stateValue & 0b10) != 0 /* is-active evalPrototype(VmTyped) */
            && ownerNodeValue__.isPrototype()) {
          return evalPrototype(ownerNodeValue__);
        }
      }
      if ((stateValue & 0b100) != 0 /* is-active eval(VmDynamic) */
          && ownerNodeValue_ instanceof VmDynamic) {
        VmDynamic ownerNodeValue1_ = (VmDynamic) ownerNodeValue_;
        return eval(ownerNodeValue1_);
      }
      if ((stateValue & 0b1000) != 0 /* is-active eval(VmListing) */
          && ownerNodeValue_ instanceof VmListing) {
        VmListing ownerNodeValue2_ = (VmListing) ownerNodeValue_;
        return eval(ownerNodeValue2_);
      }
      if ((stateValue & 0b10000) != 0 /* is-active eval(VmMapping) */
          && ownerNodeValue_ instanceof VmMapping) {
        VmMapping ownerNodeValue3_ = (VmMapping) ownerNodeValue_;
        return eval(ownerNodeValue3_);
      }
    }
    // Reached on any miss. For example, with state 0b1 and a VmListing owner, compiled code is
    // discarded and executeAndSpecialize sets state to 0b1001.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(ownerNodeValue_);
  }

  /**
   * Tests the types in the same order as the fast path. The first match ORs in its bit, writes
   * state and evaluates.
   */
  private Object executeAndSpecialize(Object ownerNodeValue_) {
    int stateValue = state;
    if (ownerNodeValue_ instanceof VmTyped) {
      VmTyped ownerNodeValue__ = (VmTyped) ownerNodeValue_;
      // The two isPrototype tests are complementary, so a VmTyped value always returns from one of
      // them.
      if (!ownerNodeValue__.isPrototype()) {
        {
          stateValue = stateValue | 0b1 /* add-active evalTypedObject(VmTyped) */;
          state = stateValue;
          return evalTypedObject(ownerNodeValue__);
        }
      }
      if (ownerNodeValue__.isPrototype()) {
        {
          stateValue = stateValue | 0b10 /* add-active evalPrototype(VmTyped) */;
          state = stateValue;
          return evalPrototype(ownerNodeValue__);
        }
      }
    }
    if (ownerNodeValue_ instanceof VmDynamic) {
      VmDynamic ownerNodeValue1_ = (VmDynamic) ownerNodeValue_;
      {
        stateValue = stateValue | 0b100 /* add-active eval(VmDynamic) */;
        state = stateValue;
        return eval(ownerNodeValue1_);
      }
    }
    if (ownerNodeValue_ instanceof VmListing) {
      VmListing ownerNodeValue2_ = (VmListing) ownerNodeValue_;
      {
        stateValue = stateValue | 0b1000 /* add-active eval(VmListing) */;
        state = stateValue;
        return eval(ownerNodeValue2_);
      }
    }
    if (ownerNodeValue_ instanceof VmMapping) {
      VmMapping ownerNodeValue3_ = (VmMapping) ownerNodeValue_;
      {
        stateValue = stateValue | 0b10000 /* add-active eval(VmMapping) */;
        state = stateValue;
        return eval(ownerNodeValue3_);
      }
    }
    // Any other value, including null (instanceof is false for null), ends here with the owner
    // node and the value attached.
    throw new UnsupportedSpecializationException(this, new Node[] {this.ownerNode}, ownerNodeValue_);
  }

  @Override
  public NodeCost getCost() {
    int stateValue = state;
    if (stateValue == 0) {
      return NodeCost.UNINITIALIZED;
    }
    // x & (x - 1) clears the lowest set bit, so zero means exactly one case is active. For
    // example, 0b100 & 0b011 = 0 gives MONOMORPHIC, while 0b101 & 0b100 = 0b100 gives POLYMORPHIC.
    if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
      return NodeCost.MONOMORPHIC;
    }
    return NodeCost.POLYMORPHIC;
  }

  /**
   * The constructor is private, so this factory is the way to build the node.
   */
  @NeverDefault
  public static InferParentWithinPropertyNode create(
      SourceSection sourceSection, Identifier ownPropertyName, ExpressionNode ownerNode) {
    return new InferParentWithinPropertyNodeGen(sourceSection, ownPropertyName, ownerNode);
  }
}
