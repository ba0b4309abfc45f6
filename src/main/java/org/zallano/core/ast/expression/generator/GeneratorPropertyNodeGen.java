/*
 * Runs a generator property member against whatever receiver it is applied to, choosing a handler
 * by receiver kind and remembering each chosen kind as one bit in specializationState, which
 * starts at zero. execute tries the already-active cases in a fixed order, and the first one whose
 * guard holds handles the call. On a miss it drops compiled code and calls executeAndSpecialize,
 * which tests every case in the same order, sets the bit of the first that fits and runs it. The
 * receivers handled are dynamic, typed, mapping and listing objects, plus the class values for
 * dynamic, mapping, listing and typed-object classes; anything else goes to fallback. getCost
 * reads the same mask.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(GeneratorPropertyNode.class)
public final class GeneratorPropertyNodeGen extends GeneratorPropertyNode {

  // One bit per activated specialization.
  @CompilerDirectives.CompilationFinal private int specializationState;

  private GeneratorPropertyNodeGen(ObjectMember member) {
    super(member);
  }

  @Override
  public void execute(VirtualFrame frameValue, Object objectValue, ObjectData result) {
    // The mask is read once into a local, so every test in this call sees the same snapshot even
    // if executeAndSpecialize later widens the field.
    int state = specializationState;
    if (state != 0) {
      if ((state & 0b1) != 0) {
        if (objectValue instanceof VmDynamic dynamic) {
          evalDynamic(dynamic, result);
          return;
        }
      }
      if ((state & 0b10) != 0) {
        if (objectValue instanceof VmTyped typed) {
          // The typed case also needs checkIsValidTypedProperty for the receiver's class and this
          // member. A VmTyped that fails it falls through to the later tests, and may end in
          // fallback or re-specialization.
          if (checkIsValidTypedProperty(typed.getVmClass(), member)) {
            evalTyped(typed, result);
            return;
          }
        }
      }
      if ((state & 0b100) != 0) {
        if (objectValue instanceof VmMapping mapping) {
          // Once the mapping bit is set, its guard is assumed not to change, so here it is only
          // rechecked inside an assert. executeAndSpecialize evaluates it for real before it sets
          // the bit.
          assert DSLSupport.assertIdempotence(checkIsValidMappingProperty());
          evalMapping(mapping, result);
          return;
        }
      }
      if ((state & 0b1000) != 0) {
        if (objectValue instanceof VmListing listing) {
          assert DSLSupport.assertIdempotence(checkIsValidListingProperty());
          evalListing(listing, result);
          return;
        }
      }
      // 0b11110000 covers bits 4 to 7, the four class-value cases, so the VmClass test runs once
      // for all of them.
      if ((state & 0b11110000) != 0) {
        if (objectValue instanceof VmClass objectClass0) {
          if ((state & 0b10000) != 0) {
            if (objectClass0 == BaseModule.getDynamicClass()) {
              evalDynamicClass(objectClass0, result);
              return;
            }
          }
          if ((state & 0b100000) != 0) {
            if (objectClass0 == BaseModule.getMappingClass()) {
              assert DSLSupport.assertIdempotence(checkIsValidMappingProperty());
              evalMappingClass(objectClass0, result);
              return;
            }
          }
          if ((state & 0b1000000) != 0) {
            if (objectClass0 == BaseModule.getListingClass()) {
              assert DSLSupport.assertIdempotence(checkIsValidListingProperty());
              evalListingClass(objectClass0, result);
              return;
            }
          }
          if ((state & 0b10000000) != 0) {
            if (isTypedObjectClass(objectClass0)) {
              if (checkIsValidTypedProperty(objectClass0, member)) {
                evalTypedObjectClass(objectClass0, result);
                return;
              }
            }
          }
        }
      }
      // Bit 8 is the fallback case. Even when it is active, fallbackGuard must agree, so a value
      // that fits a not-yet-active case goes through executeAndSpecialize and gets its own bit.
      if ((state & 0b100000000) != 0) {
        if (fallbackGuard(state, objectValue, result)) {
          fallback(objectValue, result);
          return;
        }
      }
    }
    // No active case matched and the mask is about to change, so compiled code that assumed the
    // old mask is invalidated.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    executeAndSpecialize(objectValue, result);
  }

  /**
   * Tests the cases in the same order as execute and ORs in the bit of the first match. For
   * example, a first call with a valid VmListing moves the state from 0 to 0b1000, and a later
   * VmDynamic makes it 0b1001.
   */
  private void executeAndSpecialize(Object objectValue, ObjectData result) {
    int state = specializationState;
    if (objectValue instanceof VmDynamic dynamic) {
      state = state | 0b1;
      specializationState = state;
      evalDynamic(dynamic, result);
      return;
    }
    if (objectValue instanceof VmTyped typed) {
      if (checkIsValidTypedProperty(typed.getVmClass(), member)) {
        state = state | 0b10;
        specializationState = state;
        evalTyped(typed, result);
        return;
      }
    }
    if (objectValue instanceof VmMapping mapping) {
      if (checkIsValidMappingProperty()) {
        state = state | 0b100;
        specializationState = state;
        evalMapping(mapping, result);
        return;
      }
    }
    if (objectValue instanceof VmListing listing) {
      if (checkIsValidListingProperty()) {
        state = state | 0b1000;
        specializationState = state;
        evalListing(listing, result);
        return;
      }
    }
    if (objectValue instanceof VmClass objectClass0) {
      if (objectClass0 == BaseModule.getDynamicClass()) {
        state = state | 0b10000;
        specializationState = state;
        evalDynamicClass(objectClass0, result);
        return;
      }
      if (objectClass0 == BaseModule.getMappingClass()) {
        if (checkIsValidMappingProperty()) {
          state = state | 0b100000;
          specializationState = state;
          evalMappingClass(objectClass0, result);
          return;
        }
      }
      if (objectClass0 == BaseModule.getListingClass()) {
        if (checkIsValidListingProperty()) {
          state = state | 0b1000000;
          specializationState = state;
          evalListingClass(objectClass0, result);
          return;
        }
      }
      if (isTypedObjectClass(objectClass0)) {
        if (checkIsValidTypedProperty(objectClass0, member)) {
          state = state | 0b10000000;
          specializationState = state;
          evalTypedObjectClass(objectClass0, result);
          return;
        }
      }
    }
    // Nothing matched, so the fallback bit is added. Later calls reach fallback only through
    // fallbackGuard.
    state = state | 0b100000000;
    specializationState = state;
    fallback(objectValue, result);
  }

  @Override
  public NodeCost getCost() {
    int state = specializationState;
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // state & (state - 1) clears the lowest set bit, so zero means exactly one case is active:
      // 0b1000 & 0b0111 = 0 gives MONOMORPHIC, while 0b1001 & 0b1000 = 0b1000 gives POLYMORPHIC.
      if ((state & state - 1) == 0) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }
  }

  // True when no other specialization would accept the given value.
  private boolean fallbackGuard(int state, Object objectValue, ObjectData result) {
    // The dynamic test runs only while its bit is unset. With the bit set, execute has already
    // returned for any VmDynamic before reaching here.
    if ((state & 0b1) == 0) {
      if (objectValue instanceof VmDynamic dynamic) {
        return false;
      }
    }
    // The typed and class-value guards are checked whatever the mask holds.
    if (objectValue instanceof VmTyped typed) {
      if (checkIsValidTypedProperty(typed.getVmClass(), member)) {
        return false;
      }
    }
    if ((state & 0b100) == 0) {
      if (objectValue instanceof VmMapping mapping) {
        if (checkIsValidMappingProperty()) {
          return false;
        }
      }
    }
    if ((state & 0b1000) == 0) {
      if (objectValue instanceof VmListing listing) {
        if (checkIsValidListingProperty()) {
          return false;
        }
      }
    }
    if (objectValue instanceof VmClass objectClass0) {
      if (objectClass0 == BaseModule.getDynamicClass()) {
        return false;
      }
      if (objectClass0 == BaseModule.getMappingClass()) {
        if (checkIsValidMappingProperty()) {
          return false;
        }
      }
      if (objectClass0 == BaseModule.getListingClass()) {
        if (checkIsValidListingProperty()) {
          return false;
        }
      }
      if (isTypedObjectClass(objectClass0)) {
        if (checkIsValidTypedProperty(objectClass0, member)) {
          return false;
        }
      }
    }
    return true;
  }

  @NeverDefault
  public static GeneratorPropertyNode create(ObjectMember member) {
    return new GeneratorPropertyNodeGen(member);
  }
}
