/*
 * Routes a generator entry to a handler chosen by the runtime kind of its parent: a dynamic
 * object, a mapping, a listing, one of the three matching base classes, or anything else through
 * fallback. An int bit set records which of these seven cases have run. execute tests only active
 * cases, and an unmatched parent forces an invalidation and a call to executeAndSpecialize, which
 * adds that case's bit and runs its handler. Every handler except fallback also receives the
 * frame, which the key expression given to the constructor may need.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;

@GeneratedBy(GeneratorEntryNode.class)
public final class GeneratorEntryNodeGen extends GeneratorEntryNode {

  /**
   * Case bits are 0b1 dynamic, 0b10 mapping, 0b100 listing, 0b1000 dynamic class, 0b10000 mapping
   * class, 0b100000 listing class and 0b1000000 fallback. Because the field is compilation-final,
   * it must never be changed without first invalidating compiled code.
   */
  @CompilerDirectives.CompilationFinal private int state;

  private GeneratorEntryNodeGen(ExpressionNode keyNode, ObjectMember member) {
    super(keyNode, member);
  }

  /**
   * Returns false when the parent is a dynamic object, mapping or listing whose bit is still
   * clear, or is any of the three base classes, so such a parent goes to specialization instead of
   * being claimed by fallback. For example, state 0b1000000 with a VmMapping parent yields false,
   * and specialization then makes the state 0b1000010.
   */
  private boolean fallbackGuard(
      int state, Object parent, GeneratorMemberNode.ObjectData objectData) {
    if ((state & 0b1) == 0 /* is-not dynamic */ && parent instanceof VmDynamic) {
      return false;
    }

    if ((state & 0b10) == 0 /* is-not mapping */ && parent instanceof VmMapping) {
      return false;
    }

    if ((state & 0b100) == 0 /* is-not listing */ && parent instanceof VmListing) {
      return false;
    }

    if (parent instanceof VmClass) {
      VmClass cls = (VmClass) parent;
      if (cls == BaseModule.getDynamicClass()) {
        return false;
      }
      if (cls == BaseModule.getMappingClass()) {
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
    // A zero state skips every test and specializes immediately. Once bits are set, a parent
    // matching no active case still reaches specialization below.
    if (state != 0 /* only-active */) {
      if ((state & 0b1) != 0 /* is-active dynamic */ && parentValue instanceof VmDynamic) {
        VmDynamic parent = (VmDynamic) parentValue;
        evalDynamic(frameValue, parent, objectDataValue);
        return;
      }
      if ((state & 0b10) != 0 /* is-active mapping */ && parentValue instanceof VmMapping) {
        VmMapping parent = (VmMapping) parentValue;
        evalMapping(frameValue, parent, objectDataValue);
        return;
      }
      if ((state & 0b100) != 0 /* is-active listing */ && parentValue instanceof VmListing) {
        VmListing parent = (VmListing) parentValue;
        evalListing(frameValue, parent, objectDataValue);
        return;
      }
      // The mask 0b111000 covers all three class bits, so the identity comparisons against the
      // base classes run only if at least one class case is active.
      if ((state & 0b111000) != 0 /* is-active 0:dynamicClass, 1:mappingClass, 2:listingClass */
          && parentValue instanceof VmClass) {
        VmClass parent = (VmClass) parentValue;
        if ((state & 0b1000) != 0 /* is-active dynamicClass */
            && parent == BaseModule.getDynamicClass()) {
          evalDynamicClass(frameValue, parent, objectDataValue);
          return;
        }
        if ((state & 0b10000) != 0 /* is-active mappingClass */
            && parent == BaseModule.getMappingClass()) {
          evalMappingClass(frameValue, parent, objectDataValue);
          return;
        }
        if ((state & 0b100000) != 0 /* is-active listingClass */
            && parent == BaseModule.getListingClass()) {
          evalListingClass(frameValue, parent, objectDataValue);
          return;
        }
      }
      // Fallback is taken only if its bit is set and the guard confirms no inactive dedicated case
      // fits. Otherwise control continues to specialization.
      if ((state & 0b1000000) != 0 /* is-active fallback */ && fallbackGuard(state, parentValue, objectDataValue)) {
        fallback(parentValue, objectDataValue);
        return;
      }
    }
    // This must come before executeAndSpecialize writes the field, or compiled code would keep
    // running with the stale state.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    executeAndSpecialize(frameValue, parentValue, objectDataValue);
  }

  /**
   * Tests run in the same order as in execute, and the first match decides the bit that is added.
   * The state is written before the handler runs, so the bit stays set even if that handler fails.
   */
  private void executeAndSpecialize(VirtualFrame frameValue, Object parentValue, GeneratorMemberNode.ObjectData objectDataValue) {
    int state = this.state;
    if (parentValue instanceof VmDynamic) {
      VmDynamic parent = (VmDynamic) parentValue;
      state = state | 0b1 /* add-active dynamic */;
      this.state = state;
      evalDynamic(frameValue, parent, objectDataValue);
      return;
    }
    if (parentValue instanceof VmMapping) {
      VmMapping parent = (VmMapping) parentValue;
      state = state | 0b10 /* add-active mapping */;
      this.state = state;
      evalMapping(frameValue, parent, objectDataValue);
      return;
    }
    if (parentValue instanceof VmListing) {
      VmListing parent = (VmListing) parentValue;
      state = state | 0b100 /* add-active listing */;
      this.state = state;
      evalListing(frameValue, parent, objectDataValue);
      return;
    }
    if (parentValue instanceof VmClass) {
      VmClass parent = (VmClass) parentValue;
      if (parent == BaseModule.getDynamicClass()) {
        state = state | 0b1000 /* add-active dynamicClass */;
        this.state = state;
        evalDynamicClass(frameValue, parent, objectDataValue);
        return;
      }
      if (parent == BaseModule.getMappingClass()) {
        state = state | 0b10000 /* add-active mappingClass */;
        this.state = state;
        evalMappingClass(frameValue, parent, objectDataValue);
        return;
      }
      if (parent == BaseModule.getListingClass()) {
        state = state | 0b100000 /* add-active listingClass */;
        this.state = state;
        evalListingClass(frameValue, parent, objectDataValue);
        return;
      }
    }
    state = state | 0b1000000 /* add-active fallback */;
    this.state = state;
    fallback(parentValue, objectDataValue);
  }

  @Override
  public NodeCost getCost() {
    int state = this.state;
    if (state == 0) return NodeCost.UNINITIALIZED;
    // The test is zero only when a single bit is set. For example, state 0b10 gives 0b10 & 0b01 =
    // 0, which is monomorphic, and 0b110 gives 0b110 & 0b101 = 0b100, which is polymorphic.
    if ((state & (state - 1)) == 0 /* is-single-active */ ) return NodeCost.MONOMORPHIC;
    return NodeCost.POLYMORPHIC;
  }

  /**
   * Each call returns a new node with no active cases, and the private constructor makes this the
   * only way to build one.
   */
  @NeverDefault
  public static GeneratorEntryNode create(ExpressionNode keyNode, ObjectMember member) {
    return new GeneratorEntryNodeGen(keyNode, member);
  }
}
