/*
 * Runs a spread inside a generator body: it receives the object being built, the output ObjectData
 * and the already-evaluated iterable, and picks an eval variant by the pair of receiver kind and
 * iterable kind. Each chosen pair sets one bit of specializationState. Bit 0 is a null iterable.
 * Bits 1 to 8 are an untyped VmObject iterable with dynamic, listing, mapping, class-value or
 * typed receivers. Bits 9 and 10 are a VmMap iterable with an object or class receiver, bits 11
 * and 12 the same for a VmCollection, and bits 13 and 14 for a VmIntSeq. Bit 15 is fallback, the
 * only handler that also gets the frame. executeWithIterable tries the active cases and on a miss
 * drops compiled code and calls executeAndSpecialize, which tests all cases in the same order and
 * records the first match.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(GeneratorSpreadNode.class)
public final class GeneratorSpreadNodeGen extends GeneratorSpreadNode {

  // One bit per activated specialization.
  @CompilerDirectives.CompilationFinal private int specializationState;

  private GeneratorSpreadNodeGen(
      SourceSection sourceSection, ExpressionNode iterableNode, boolean nullable) {
    // All three arguments go to the superclass, and the mask starts at zero.
    super(sourceSection, iterableNode, nullable);
  }

  @Override
  protected void executeWithIterable(
      VirtualFrame frameValue, Object objectValue, ObjectData result, Object iterableValue) {
    int state = specializationState;
    // With no active case, every test is skipped and the call goes straight to specialization.
    if (state != 0) {
      if ((state & 0b1) != 0) {
        // Bit 0 accepts any VmObject receiver with a VmNull iterable and is tested before every
        // other case.
        if (objectValue instanceof VmObject objectValue_) {
          if (iterableValue instanceof VmNull iterableValue_) {
            eval(objectValue_, result, iterableValue_);
            return;
          }
        }
      }
      // 0b111111110 covers bits 1 to 8, all the cases with a VmObject iterable, so that instanceof
      // test runs once for the group.
      if ((state & 0b111111110) != 0) {
        if (iterableValue instanceof VmObject iterableValue_) {
          if ((state & 0b10) != 0) {
            if (objectValue instanceof VmDynamic objectValue_) {
              // Every case in this group requires an untyped iterable. A typed iterable object
              // fits none of bits 1 to 8 and, unless a later group takes it, ends in fallback.
              if (!iterableValue_.isTyped()) {
                eval(objectValue_, result, iterableValue_);
                return;
              }
            }
          }
          if ((state & 0b100) != 0) {
            if (objectValue instanceof VmListing objectValue_) {
              if (!iterableValue_.isTyped()) {
                eval(objectValue_, result, iterableValue_);
                return;
              }
            }
          }
          if ((state & 0b1000) != 0) {
            if (objectValue instanceof VmMapping objectValue_) {
              if (!iterableValue_.isTyped()) {
                eval(objectValue_, result, iterableValue_);
                return;
              }
            }
          }
          // Bits 4 to 7 are the class-value receivers. Here listing is bit 5 and mapping is bit 6,
          // the reverse of their order in the property node, so the masks must be changed together
          // with these tests.
          if ((state & 0b11110000) != 0) {
            if (objectValue instanceof VmClass objectValue_) {
              if ((state & 0b10000) != 0) {
                // Class receivers are matched by identity with the BaseModule class values, except
                // bit 7, which asks isTypedObjectClass.
                if (objectValue_ == BaseModule.getDynamicClass()) {
                  if (!iterableValue_.isTyped()) {
                    evalDynamicClass(objectValue_, result, iterableValue_);
                    return;
                  }
                }
              }
              if ((state & 0b100000) != 0) {
                if (objectValue_ == BaseModule.getListingClass()) {
                  if (!iterableValue_.isTyped()) {
                    evalListingClass(objectValue_, result, iterableValue_);
                    return;
                  }
                }
              }
              if ((state & 0b1000000) != 0) {
                if (objectValue_ == BaseModule.getMappingClass()) {
                  if (!iterableValue_.isTyped()) {
                    evalMappingClass(objectValue_, result, iterableValue_);
                    return;
                  }
                }
              }
              if ((state & 0b10000000) != 0) {
                if (isTypedObjectClass(objectValue_)) {
                  if (!iterableValue_.isTyped()) {
                    evalTypedClass(objectValue_, result, iterableValue_);
                    return;
                  }
                }
              }
            }
          }
          // Bit 8, a typed receiver, is tested only after all the class-value cases.
          if ((state & 0b100000000) != 0) {
            if (objectValue instanceof VmTyped objectValue_) {
              if (!iterableValue_.isTyped()) {
                eval(objectValue_, result, iterableValue_);
                return;
              }
            }
          }
        }
      }
      if ((state & 0b11000000000) != 0) {
        // Bits 9 and 10 handle a VmMap iterable. An object receiver is tried before a class
        // receiver, and neither requires anything of the map beyond its type.
        if (iterableValue instanceof VmMap iterableValue_) {
          if ((state & 0b1000000000) != 0) {
            if (objectValue instanceof VmObject objectValue_) {
              eval(objectValue_, result, iterableValue_);
              return;
            }
          }
          if ((state & 0b10000000000) != 0) {
            if (objectValue instanceof VmClass objectValue_) {
              eval(objectValue_, result, iterableValue_);
              return;
            }
          }
        }
      }
      if ((state & 0b1100000000000) != 0) {
        // Bits 11 and 12 handle a VmCollection iterable. It is reached only if the VmObject and
        // VmMap groups did not return.
        if (iterableValue instanceof VmCollection iterableValue_) {
          if ((state & 0b100000000000) != 0) {
            if (objectValue instanceof VmObject objectValue_) {
              eval(objectValue_, result, iterableValue_);
              return;
            }
          }
          if ((state & 0b1000000000000) != 0) {
            if (objectValue instanceof VmClass objectValue_) {
              eval(objectValue_, result, iterableValue_);
              return;
            }
          }
        }
      }
      if ((state & 0b110000000000000) != 0) {
        // Bits 13 and 14 handle a VmIntSeq iterable, again with the object receiver tried first.
        if (iterableValue instanceof VmIntSeq iterableValue_) {
          if ((state & 0b10000000000000) != 0) {
            if (objectValue instanceof VmObject objectValue_) {
              eval(objectValue_, result, iterableValue_);
              return;
            }
          }
          if ((state & 0b100000000000000) != 0) {
            if (objectValue instanceof VmClass objectValue_) {
              eval(objectValue_, result, iterableValue_);
              return;
            }
          }
        }
      }
      if ((state & 0b1000000000000000) != 0) {
        // Bit 15 is fallback. It still runs fallbackGuard, so a pair that fits an inactive case is
        // sent to executeAndSpecialize to get its own bit instead.
        if (fallbackGuard(state, objectValue, result, iterableValue)) {
          fallback(frameValue, objectValue, result, iterableValue);
          return;
        }
      }
    }
    // The mask is about to change, so compiled code that assumed the old mask is discarded before
    // specializing.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    executeAndSpecialize(frameValue, objectValue, result, iterableValue);
  }

  /**
   * Tests the same cases in the same order as executeWithIterable and ORs in the bit of the first
   * match. For example, a VmDynamic receiver with an untyped VmObject iterable moves the state
   * from 0 to 0b10, and a later VmObject receiver with a VmNull iterable makes it 0b11.
   */
  private void executeAndSpecialize(
      VirtualFrame frameValue, Object objectValue, ObjectData result, Object iterableValue) {
    int state = specializationState;
    if (objectValue instanceof VmObject objectValue_) {
      if (iterableValue instanceof VmNull iterableValue_) {
        state = state | 0b1;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
    }
    if (iterableValue instanceof VmObject iterableValue_) {
      // Inside this group, the receiver type is tested first and the untyped-iterable check
      // second. A typed iterable skips every branch and moves on to the VmMap, VmCollection and
      // VmIntSeq tests.
      if (objectValue instanceof VmDynamic objectValue_) {
        if (!iterableValue_.isTyped()) {
          state = state | 0b10;
          specializationState = state;
          eval(objectValue_, result, iterableValue_);
          return;
        }
      }
      if (objectValue instanceof VmListing objectValue_) {
        if (!iterableValue_.isTyped()) {
          state = state | 0b100;
          specializationState = state;
          eval(objectValue_, result, iterableValue_);
          return;
        }
      }
      if (objectValue instanceof VmMapping objectValue_) {
        if (!iterableValue_.isTyped()) {
          state = state | 0b1000;
          specializationState = state;
          eval(objectValue_, result, iterableValue_);
          return;
        }
      }
      if (objectValue instanceof VmClass objectValue_) {
        if (objectValue_ == BaseModule.getDynamicClass()) {
          if (!iterableValue_.isTyped()) {
            state = state | 0b10000;
            specializationState = state;
            evalDynamicClass(objectValue_, result, iterableValue_);
            return;
          }
        }
        if (objectValue_ == BaseModule.getListingClass()) {
          if (!iterableValue_.isTyped()) {
            state = state | 0b100000;
            specializationState = state;
            evalListingClass(objectValue_, result, iterableValue_);
            return;
          }
        }
        if (objectValue_ == BaseModule.getMappingClass()) {
          if (!iterableValue_.isTyped()) {
            state = state | 0b1000000;
            specializationState = state;
            evalMappingClass(objectValue_, result, iterableValue_);
            return;
          }
        }
        if (isTypedObjectClass(objectValue_)) {
          if (!iterableValue_.isTyped()) {
            state = state | 0b10000000;
            specializationState = state;
            evalTypedClass(objectValue_, result, iterableValue_);
            return;
          }
        }
      }
      if (objectValue instanceof VmTyped objectValue_) {
        if (!iterableValue_.isTyped()) {
          state = state | 0b100000000;
          specializationState = state;
          eval(objectValue_, result, iterableValue_);
          return;
        }
      }
    }
    if (iterableValue instanceof VmMap iterableValue_) {
      if (objectValue instanceof VmObject objectValue_) {
        state = state | 0b1000000000;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
      if (objectValue instanceof VmClass objectValue_) {
        state = state | 0b10000000000;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
    }
    if (iterableValue instanceof VmCollection iterableValue_) {
      if (objectValue instanceof VmObject objectValue_) {
        state = state | 0b100000000000;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
      if (objectValue instanceof VmClass objectValue_) {
        state = state | 0b1000000000000;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
    }
    if (iterableValue instanceof VmIntSeq iterableValue_) {
      if (objectValue instanceof VmObject objectValue_) {
        state = state | 0b10000000000000;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
      if (objectValue instanceof VmClass objectValue_) {
        state = state | 0b100000000000000;
        specializationState = state;
        eval(objectValue_, result, iterableValue_);
        return;
      }
    }
    // No pair matched, so the fallback bit is set and fallback gets the frame along with the
    // values. Later calls reach it only through fallbackGuard.
    state = state | 0b1000000000000000;
    specializationState = state;
    fallback(frameValue, objectValue, result, iterableValue);
  }

  @Override
  public NodeCost getCost() {
    int state = specializationState;
    if (state == 0) {
      return NodeCost.UNINITIALIZED;
    } else {
      // This clears the lowest set bit to count cases: a state of only the fallback bit,
      // 0b1000000000000000, gives zero and so MONOMORPHIC, while 0b11 gives 0b10 and so
      // POLYMORPHIC.
      if ((state & state - 1) == 0) {
        return NodeCost.MONOMORPHIC;
      } else {
        return NodeCost.POLYMORPHIC;
      }
    }
  }

  // True when no other specialization would accept the given values.
  private boolean fallbackGuard(
      int state, Object objectValue, ObjectData result, Object iterableValue) {
    // The null-iterable case is rechecked only while its bit is unset. With the bit set,
    // executeWithIterable would already have returned for such a pair.
    if ((state & 0b1) == 0) {
      if (objectValue instanceof VmObject objectValue_) {
        if (iterableValue instanceof VmNull iterableValue_) {
          return false;
        }
      }
    }
    // The VmObject-iterable cases are checked without consulting the mask, casting the iterable
    // again in each branch to read isTyped.
    if (iterableValue instanceof VmObject) {
      if (objectValue instanceof VmDynamic objectValue_) {
        VmObject iterableValue_ = (VmObject) iterableValue;
        if (!iterableValue_.isTyped()) {
          return false;
        }
      }
      if (objectValue instanceof VmListing objectValue_) {
        VmObject iterableValue_ = (VmObject) iterableValue;
        if (!iterableValue_.isTyped()) {
          return false;
        }
      }
      if (objectValue instanceof VmMapping objectValue_) {
        VmObject iterableValue_ = (VmObject) iterableValue;
        if (!iterableValue_.isTyped()) {
          return false;
        }
      }
      if (objectValue instanceof VmClass objectValue_) {
        if (objectValue_ == BaseModule.getDynamicClass()) {
          VmObject iterableValue_ = (VmObject) iterableValue;
          if (!iterableValue_.isTyped()) {
            return false;
          }
        }
        if (objectValue_ == BaseModule.getListingClass()) {
          VmObject iterableValue_ = (VmObject) iterableValue;
          if (!iterableValue_.isTyped()) {
            return false;
          }
        }
        if (objectValue_ == BaseModule.getMappingClass()) {
          VmObject iterableValue_ = (VmObject) iterableValue;
          if (!iterableValue_.isTyped()) {
            return false;
          }
        }
        if (isTypedObjectClass(objectValue_)) {
          VmObject iterableValue_ = (VmObject) iterableValue;
          if (!iterableValue_.isTyped()) {
            return false;
          }
        }
      }
      if (objectValue instanceof VmTyped objectValue_) {
        VmObject iterableValue_ = (VmObject) iterableValue;
        if (!iterableValue_.isTyped()) {
          return false;
        }
      }
    }
    if (iterableValue instanceof VmMap) {
      // The VmMap, VmCollection and VmIntSeq cases count against fallback only while their bits
      // are unset. Active ones would have handled the pair before fallbackGuard ran.
      if ((state & 0b1000000000) == 0) {
        if (objectValue instanceof VmObject objectValue_) {
          return false;
        }
      }
      if ((state & 0b10000000000) == 0) {
        if (objectValue instanceof VmClass objectValue_) {
          return false;
        }
      }
    }
    if (iterableValue instanceof VmCollection) {
      if ((state & 0b100000000000) == 0) {
        if (objectValue instanceof VmObject objectValue_) {
          return false;
        }
      }
      if ((state & 0b1000000000000) == 0) {
        if (objectValue instanceof VmClass objectValue_) {
          return false;
        }
      }
    }
    if (iterableValue instanceof VmIntSeq) {
      if ((state & 0b10000000000000) == 0) {
        if (objectValue instanceof VmObject objectValue_) {
          return false;
        }
      }
      if ((state & 0b100000000000000) == 0) {
        if (objectValue instanceof VmClass objectValue_) {
          return false;
        }
      }
    }
    // Only pairs that no case would accept reach here, such as a receiver that is neither a
    // VmObject nor a VmClass paired with a non-null iterable.
    return true;
  }

  @NeverDefault
  public static GeneratorSpreadNode create(
      SourceSection sourceSection, ExpressionNode iterableNode, boolean nullable) {
    // The node starts with an empty mask, so getCost reports UNINITIALIZED until the first
    // execution.
    return new GeneratorSpreadNodeGen(sourceSection, iterableNode, nullable);
  }
}
