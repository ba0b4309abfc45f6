/*
 * Dispatches a generator element to one of five handlers according to the runtime kind of its
 * parent: a dynamic object, a listing, the dynamic class itself, the listing class itself, or
 * anything else through fallback. The int state field keeps one bit per handler that has run so
 * far. execute tries only those active cases, and on a miss it drops to the interpreter and calls
 * executeAndSpecialize, which sets the matching bit and runs the handler. Bits are only ever
 * added, so the node widens from uninitialized to monomorphic to polymorphic and never narrows.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmListing;

@GeneratedBy(GeneratorElementNode.class)
public final class GeneratorElementNodeGen extends GeneratorElementNode {

  /**
   * Case bits are 0b1 dynamic, 0b10 listing, 0b100 dynamic class, 0b1000 listing class and 0b10000
   * fallback. Because the field is compilation-final, compiled code reads it as a constant, so it
   * may only be written after compiled code is invalidated.
   */
  @CompilerDirectives.CompilationFinal private int state;

  private GeneratorElementNodeGen(ObjectMember element) {
    super(element);
  }

  /**
   * Returns true only when no inactive case would accept the parent, so fallback never takes a
   * parent a dedicated case should claim. A Dynamic or Listing class always yields false here,
   * because execute has already handled it if its bit was set.
   */
  private boolean fallbackGuard(
      int state, Object parent, GeneratorMemberNode.ObjectData objectData) {
    if ((state & 0b1) == 0 /* is-not dynamic */ && parent instanceof VmDynamic) {
      return false;
    }

    if ((state & 0b10) == 0 /* is-not listing */ && parent instanceof VmListing) {
      return false;
    }

    if (parent instanceof VmClass) {
      VmClass cls = (VmClass) parent;
      if (cls == BaseModule.getDynamicClass()) {
        return false;
      }
      if (cls == BaseModule.getListingClass()) {
        return false;
      }
    }

    return true;
  }

  @Override
  public void execute(
      VirtualFrame frameValue, Object parentValue, GeneratorMemberNode.ObjectData objectDataValue) {
    int state = this.state;
    // A state of 0 means no case has run yet, so the call goes straight to specialization. For
    // example, with state 0b10000 and a VmDynamic parent, the dynamic bit is clear and
    // fallbackGuard rejects the parent, so executeAndSpecialize runs and the state becomes
    // 0b10001.
    if (state != 0 /* only-active */) {
      if ((state & 0b1) != 0 /* is-active dynamic */ && parentValue instanceof VmDynamic) {
        VmDynamic parent = (VmDynamic) parentValue;
        evalDynamic(parent, objectDataValue);
        return;
      }
      if ((state & 0b10) != 0 /* is-active listing */ && parentValue instanceof VmListing) {
        VmListing parent = (VmListing) parentValue;
        evalListing(parent, objectDataValue);
        return;
      }
      // The combined mask skips the class comparisons unless a class case is already active. A
      // VmClass that is neither base class falls through to the fallback check.
      if ((state & 0b1100) != 0 /* is-active 0:dynamicClass, 1:listingClass */
          && parentValue instanceof VmClass) {
        VmClass parent = (VmClass) parentValue;
        if ((state & 0b100) != 0 /* is-active dynamicClass */
            && parent == BaseModule.getDynamicClass()) {
          evalDynamicClass(parent, objectDataValue);
          return;
        }
        if ((state & 0b1000) != 0 /* is-active listingClass */
            && parent == BaseModule.getListingClass()) {
          evalListingClass(parent, objectDataValue);
          return;
        }
      }
      if ((state & 0b10000) != 0 /* is-active fallback */ && fallbackGuard(state, parentValue, objectDataValue)) {
        fallback(parentValue, objectDataValue);
        return;
      }
    }
    // Invalidating before the state write throws away compiled code that treated the old state as
    // constant. Recompilation then sees the widened bit set.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    executeAndSpecialize(parentValue, objectDataValue);
  }

  /**
   * Checks run in the same order as in execute, and the first kind that matches wins. The bit is
   * stored before the handler is called.
   */
  private void executeAndSpecialize(Object parentValue, GeneratorMemberNode.ObjectData objectDataValue) {
    int state = this.state;
    if (parentValue instanceof VmDynamic) {
      VmDynamic parent = (VmDynamic) parentValue;
      state = state | 0b1 /* add-active dynamic */;
      this.state = state;
      evalDynamic(parent, objectDataValue);
      return;
    }
    if (parentValue instanceof VmListing) {
      VmListing parent = (VmListing) parentValue;
      state = state | 0b10 /* add-active listing */;
      this.state = state;
      evalListing(parent, objectDataValue);
      return;
    }
    if (parentValue instanceof VmClass) {
      VmClass parent = (VmClass) parentValue;
      if (parent == BaseModule.getDynamicClass()) {
        state = state | 0b100 /* add-active dynamicClass */;
        this.state = state;
        evalDynamicClass(parent, objectDataValue);
        return;
      }
      if (parent == BaseModule.getListingClass()) {
        state = state | 0b1000 /* add-active listingClass */;
        this.state = state;
        evalListingClass(parent, objectDataValue);
        return;
      }
    }
    state = state | 0b10000 /* add-active fallback */;
    this.state = state;
    fallback(parentValue, objectDataValue);
  }

  @Override
  public NodeCost getCost() {
    int state = this.state;
    if (state == 0) return NodeCost.UNINITIALIZED;
    // Subtracting one clears the lowest set bit, so the AND is zero only when exactly one bit is
    // set. For example, 0b100 & 0b011 is 0, which is monomorphic, while 0b101 & 0b100 is 0b100,
    // which is polymorphic.
    if ((state & (state - 1)) == 0 /* is-single-active */ ) return NodeCost.MONOMORPHIC;
    return NodeCost.POLYMORPHIC;
  }

  /**
   * The constructor is private, so this factory is the only way to build the node, and each call
   * returns a fresh instance with state 0.
   */
  @NeverDefault
  public static GeneratorElementNode create(ObjectMember element) {
    return new GeneratorElementNodeGen(element);
  }
}
