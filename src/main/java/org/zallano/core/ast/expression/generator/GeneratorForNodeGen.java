/*
 * Handles a for-generator after its iterable has been evaluated, routing the iterable to an eval
 * overload chosen by its runtime kind: a listing, mapping, dynamic object, list, map, set or
 * integer sequence. Any other iterable goes to fallback. An int field keeps one bit per kind that
 * has occurred. executeWithIterable checks only the active kinds in a fixed order, and when none
 * fits it invalidates compiled code and calls executeAndSpecialize, which adds the bit for the
 * first matching kind and runs it. Bits are never cleared, so the set of accepted kinds only grows
 * over the node's life.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.type.UnresolvedTypeNode;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.util.Nullable;

@GeneratedBy(GeneratorForNode.class)
public final class GeneratorForNodeGen extends GeneratorForNode {

  /**
   * Case bits run from 0b1 for listing through 0b1000000 for integer sequence, matching the order
   * of the checks below, with 0b10000000 for fallback. Because the field is compilation-final,
   * compiled code folds it as a constant, and every write must come after an invalidation.
   */
  @CompilerDirectives.CompilationFinal private int state;

  /**
   * All nine arguments are forwarded unchanged to the superclass. The subclass adds only the state
   * field, which starts at 0.
   */
  private GeneratorForNodeGen(
      SourceSection sourceSection,
      int keySlot,
      int valueSlot,
      ExpressionNode iterableNode,
      @Nullable UnresolvedTypeNode unresolvedKeyTypeNode,
      @Nullable UnresolvedTypeNode unresolvedValueTypeNode,
      GeneratorMemberNode[] childNodes,
      boolean hasKeyIdentifier,
      boolean hasValueIdentifier) {
    super(
        sourceSection,
        keySlot,
        valueSlot,
        iterableNode,
        unresolvedKeyTypeNode,
        unresolvedValueTypeNode,
        childNodes,
        hasKeyIdentifier,
        hasValueIdentifier);
  }

  /**
   * Only the iterable is inspected. The parent and objectData arguments play no part in the result.
   * It returns true only when none of the seven still-inactive kinds would accept the iterable. If
   * one would, it returns false so that kind gets its own bit instead of being absorbed by
   * fallback.
   */
  private boolean fallbackGuard(
      int state,
      Object parent,
      GeneratorMemberNode.ObjectData objectData,
      Object iterable) {
    if ((state & 0b1) == 0 /* is-not listingIterable */ && iterable instanceof VmListing) {
      return false;
    }

    if ((state & 0b10) == 0 /* is-not mappingIterable */ && iterable instanceof VmMapping) {
      return false;
    }

    if ((state & 0b100) == 0 /* is-not dynamicIterable */ && iterable instanceof VmDynamic) {
      return false;
    }

    if ((state & 0b1000) == 0 /* is-not listIterable */ && iterable instanceof VmList) {
      return false;
    }

    if ((state & 0b10000) == 0 /* is-not mapIterable */ && iterable instanceof VmMap) {
      return false;
    }

    if ((state & 0b100000) == 0 /* is-not setIterable */ && iterable instanceof VmSet) {
      return false;
    }

    if ((state & 0b1000000) == 0 /* is-not intSeqIterable */ && iterable instanceof VmIntSeq) {
      return false;
    }

    return true;
  }

  /**
   * Dispatch is on the iterable alone. The parent and objectData are passed through unchanged to
   * whichever eval or fallback runs.
   */
  @Override
  protected void executeWithIterable(
      VirtualFrame frameValue,
      Object parentValue,
      GeneratorMemberNode.ObjectData objectDataValue,
      Object iterableValue) {
    int state = this.state;
    // With state 0 none of the tests run, and the first call always specializes. For example,
    // after one list iteration the state is 0b1000, so a later set iterable fails every active
    // test and leads to specialization, which sets 0b100000 and leaves 0b101000.
    if (state != 0 /* only-active */) {
      if ((state & 0b1) != 0 /* is-active listingIterable */
          && iterableValue instanceof VmListing) {
        VmListing iterable = (VmListing) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      if ((state & 0b10) != 0 /* is-active mappingIterable */
          && iterableValue instanceof VmMapping) {
        VmMapping iterable = (VmMapping) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      if ((state & 0b100) != 0 /* is-active dynamicIterable */
          && iterableValue instanceof VmDynamic) {
        VmDynamic iterable = (VmDynamic) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      if ((state & 0b1000) != 0 /* is-active listIterable */ && iterableValue instanceof VmList) {
        VmList iterable = (VmList) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      if ((state & 0b10000) != 0 /* is-active mapIterable */ && iterableValue instanceof VmMap) {
        VmMap iterable = (VmMap) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      if ((state & 0b100000) != 0 /* is-active setIterable */ && iterableValue instanceof VmSet) {
        VmSet iterable = (VmSet) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      if ((state & 0b1000000) != 0 /* is-active intSeqIterable */
          && iterableValue instanceof VmIntSeq) {
        VmIntSeq iterable = (VmIntSeq) iterableValue;
        eval(frameValue, parentValue, objectDataValue, iterable);
        return;
      }
      // Even with the fallback bit set, an iterable of a dedicated kind whose bit is still clear
      // is rejected by the guard. It then reaches specialization and gets its own bit.
      if ((state & 0b10000000) != 0 /* is-active fallback */
          && fallbackGuard(state, parentValue, objectDataValue, iterableValue)) {
        fallback(frameValue, parentValue, objectDataValue, iterableValue);
        return;
      }
    }
    // Invalidation must precede the state write in executeAndSpecialize so that no compiled code
    // keeps the old bit set as a constant.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    executeAndSpecialize(frameValue, parentValue, objectDataValue, iterableValue);
  }

  /**
   * Tests mirror the order in executeWithIterable, and the first instanceof that succeeds picks
   * the bit. The new state is stored before eval runs.
   */
  private void executeAndSpecialize(
      VirtualFrame frameValue,
      Object parentValue,
      GeneratorMemberNode.ObjectData objectDataValue,
      Object iterableValue) {
    int state = this.state;
    // Each cast gives the local a static type, so Java picks the most specific eval overload for
    // that type at compile time, although the call text is the same in every branch.
    if (iterableValue instanceof VmListing) {
      VmListing iterable = (VmListing) iterableValue;
      state = state | 0b1 /* add-active listingIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    if (iterableValue instanceof VmMapping) {
      VmMapping iterable = (VmMapping) iterableValue;
      state = state | 0b10 /* add-active mappingIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    if (iterableValue instanceof VmDynamic) {
      VmDynamic iterable = (VmDynamic) iterableValue;
      state = state | 0b100 /* add-active dynamicIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    if (iterableValue instanceof VmList) {
      VmList iterable = (VmList) iterableValue;
      state = state | 0b1000 /* add-active listIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    if (iterableValue instanceof VmMap) {
      VmMap iterable = (VmMap) iterableValue;
      state = state | 0b10000 /* add-active mapIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    if (iterableValue instanceof VmSet) {
      VmSet iterable = (VmSet) iterableValue;
      state = state | 0b100000 /* add-active setIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    if (iterableValue instanceof VmIntSeq) {
      VmIntSeq iterable = (VmIntSeq) iterableValue;
      state = state | 0b1000000 /* add-active intSeqIterable */;
      this.state = state;
      eval(frameValue, parentValue, objectDataValue, iterable);
      return;
    }
    // Only an iterable that matched none of the seven kinds reaches this point. Unlike the eval
    // calls, fallback receives the iterable as a plain Object.
    state = state | 0b10000000 /* add-active fallback */;
    this.state = state;
    fallback(frameValue, parentValue, objectDataValue, iterableValue);
  }

  @Override
  public NodeCost getCost() {
    int state = this.state;
    if (state == 0) return NodeCost.UNINITIALIZED;
    // Subtracting one clears the lowest set bit, so the AND is zero only for a single active case.
    // For example, 0b10000000 alone is monomorphic, while 0b10001000 gives 0b10000000 and is
    // polymorphic.
    if ((state & (state - 1)) == 0 /* is-single-active */ ) return NodeCost.MONOMORPHIC;
    return NodeCost.POLYMORPHIC;
  }

  /**
   * Each call returns a new node with every argument passed straight to the private constructor,
   * so no case is active until the first execution.
   */
  @NeverDefault
  public static GeneratorForNode create(
      SourceSection sourceSection,
      int keySlot,
      int valueSlot,
      ExpressionNode iterableNode,
      @Nullable UnresolvedTypeNode unresolvedKeyTypeNode,
      @Nullable UnresolvedTypeNode unresolvedValueTypeNode,
      GeneratorMemberNode[] childNodes,
      boolean hasKeyIdentifier,
      boolean hasValueIdentifier) {
    return new GeneratorForNodeGen(
        sourceSection,
        keySlot,
        valueSlot,
        iterableNode,
        unresolvedKeyTypeNode,
        unresolvedValueTypeNode,
        childNodes,
        hasKeyIdentifier,
        hasValueIdentifier);
  }
}
