/*
 * Holds five specializing type-check nodes, each dispatching an input value to handlers chosen by
 * a stateBits mask. execute and executeEagerly run the same dispatch in each node: every active
 * handler whose guard fits the value is tried in turn. Otherwise the node leaves compiled code
 * with transferToInterpreterAndInvalidate and calls executeAndSpecialize, which sets the chosen
 * handler's bit before running it. Bits are only added, so getCost reports UNINITIALIZED with no
 * bit set, MONOMORPHIC with one and POLYMORPHIC otherwise. The VmValue node also keeps a lock-free
 * linked cache of up to three runtime classes, each with a precomputed clazz.isSuperclassOf
 * result.
 */
package org.zallano.core.ast.type;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import java.lang.invoke.MethodHandles;

import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmValue;

@GeneratedBy(TypeNode.class)
public final class TypeNodeFactory {

  /**
   * Dispatches using clazz. A VmValue is matched by the identity of its runtime class against
   * cached entries, and any other value goes to eval(Object).
   */
  @GeneratedBy(TypeNode.NonFinalClassTypeNode.class)
  public static final class NonFinalClassTypeNodeGen extends TypeNode.NonFinalClassTypeNode {

    /**
     * An updater over eval0_cache, so executeAndSpecialize can read the list head volatile and
     * replace it with compare-and-set.
     */
    static final InlineSupport.ReferenceField<Eval0Data> EVAL0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "eval0_cache", Eval0Data.class);

    /**
     * Bit 0b1 marks the per-class cached handler, 0b10 the uncached VmValue handler and 0b100 the
     * handler for any other value.
     */
    @CompilerDirectives.CompilationFinal
    private int stateBits;

    /**
     * Head of the cache list. New entries are pushed at the front, and an entry's fields are
     * written before compare-and-set publishes it.
     */
    @CompilerDirectives.CompilationFinal
    @InlineSupport.UnsafeAccessedField
    private Eval0Data eval0_cache;

    private NonFinalClassTypeNodeGen(SourceSection sourceSection, VmClass clazz) {
      super(sourceSection, clazz);
    }

    /**
     * Refuses a VmValue to the fallback while 0b10 is clear, so an uncached class is specialized
     * on rather than handed to eval(Object).
     */
    private boolean fallbackGuard(int stateBits, Object value) {
      if ((stateBits & 0b10) == 0 /* is-not VmValue_ */ && value instanceof VmValue) {
        return false;
      }
      return true;
    }

    @Override
    @ExplodeLoop
    public Object execute(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active eval(VmValue, VmClass, boolean) eval(VmValue) fallback */) {
        if ((stateBits & 0b11) != 0 /* is-active eval(VmValue, VmClass, boolean) eval(VmValue) */ && value instanceof VmValue) {
          VmValue v = (VmValue) value;
          if ((stateBits & 0b1) != 0 /* is-active eval(VmValue, VmClass, boolean) */) {
            // The loop is unrolled in compiled code, which works because the list holds at most
            // three entries.
            for (Eval0Data s = eval0_cache; s != null; s = s.next) {
              if ((v.getVmClass() == s.cachedClass)) {
                return eval(v, s.cachedClass, s.isSuperclass);
              }
            }
          }
          // Once 0b10 is active, any VmValue missed by the cache is handled here without
          // respecializing.
          if ((stateBits & 0b10) != 0 /* is-active eval(VmValue) */) {
            return eval(v);
          }
        }
        // Example: with state 0b001 and a VmValue of an uncached class, the scan misses and 0b10
        // is clear. The guard refuses the value, and executeAndSpecialize tries to add a cache
        // entry for it.
        if ((stateBits & 0b100) != 0 /* is-active fallback */ && fallbackGuard(stateBits, value)) {
          return eval(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    /**
     * Repeats execute's dispatch step for step.
     */
    @Override
    @ExplodeLoop
    public Object executeEagerly(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active eval(VmValue, VmClass, boolean) eval(VmValue) fallback */) {
        if ((stateBits & 0b11) != 0 /* is-active eval(VmValue, VmClass, boolean) eval(VmValue) */ && value instanceof VmValue) {
          VmValue v = (VmValue) value;
          if ((stateBits & 0b1) != 0 /* is-active eval(VmValue, VmClass, boolean) */) {
            for (Eval0Data s = eval0_cache; s != null; s = s.next) {
              if ((v.getVmClass() == s.cachedClass)) {
                return eval(v, s.cachedClass, s.isSuperclass);
              }
            }
          }
          if ((stateBits & 0b10) != 0 /* is-active eval(VmValue) */) {
            return eval(v);
          }
        }
        if ((stateBits & 0b100) != 0 /* is-active fallback */ && fallbackGuard(stateBits, value)) {
          return eval(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    private Object executeAndSpecialize(Object value) {
      int stateBits = this.stateBits;
      if (value instanceof VmValue) {
        VmValue v = (VmValue) value;
        Eval0Data s;
        // retry until the cache entry is published or the cache limit is reached
        while (true) {
          int count0_ = 0;
          // The volatile read lets the scan see entries that other threads have published.
          // original keeps the head seen here as the expected value for the later compare-and-set.
          s = EVAL0_CACHE_UPDATER.getVolatile(this);
          Eval0Data original = s;
          // Counts the entries passed. A hit leaves s on the matching entry and ends the retry
          // loop.
          for (; s != null && v.getVmClass() != s.cachedClass; s = s.next) {
            count0_++;
          }
          if (s != null) {
            break;
          }
          VmClass cachedClass__ = (v.getVmClass());
          // With three classes already cached, a fourth class is not added: s stays null and the
          // uncached handler is activated below.
          if (v.getVmClass() != cachedClass__ || count0_ >= 3) {
            break;
          }
          // The new entry links to the old head. isSuperclass is computed once here and reused by
          // every later cached hit for this class.
          s = new Eval0Data(original);
          s.cachedClass = cachedClass__;
          s.isSuperclass = clazz.isSuperclassOf(cachedClass__);
          // If another thread replaced the head in the meantime, the swap fails and the loop
          // rescans the newer list, which may already hold this class.
          if (EVAL0_CACHE_UPDATER.compareAndSet(this, original, s)) {
            this.stateBits = stateBits = stateBits | 0b1 /* add-active eval(VmValue, VmClass, boolean) */;
            break;
          }
        }
        // s is non-null after a hit or a successful insert, and either way the cached superclass
        // result is used.
        if (s != null) {
          return eval(v, s.cachedClass, s.isSuperclass);
        }
        this.stateBits = stateBits = stateBits | 0b10 /* add-active eval(VmValue) */;
        return eval(v);
      }
      this.stateBits = stateBits = stateBits | 0b100 /* add-active fallback */;
      return eval(value);
    }

    @Override
    public NodeCost getCost() {
      int stateBits = this.stateBits;
      if (stateBits == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((stateBits & (stateBits - 1)) == 0 /* is-single-active */) {
          // One active bit is not enough: with two or more cached classes, the node still counts
          // as polymorphic.
          Eval0Data s = eval0_cache;
          if (s == null || s.next == null) {
            return NodeCost.MONOMORPHIC;
          }
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypeNode.NonFinalClassTypeNode create(SourceSection sourceSection, VmClass clazz) {
      return new NonFinalClassTypeNodeGen(sourceSection, clazz);
    }

    /**
     * One cache entry. next is final, so the chain behind an entry never changes, and cachedClass
     * and isSuperclass are set before the entry is published.
     */
    @DenyReplace
    @GeneratedBy(TypeNode.NonFinalClassTypeNode.class)
    private static final class Eval0Data {

      @CompilerDirectives.CompilationFinal final Eval0Data next;
      @CompilerDirectives.CompilationFinal VmClass cachedClass;
      @CompilerDirectives.CompilationFinal boolean isSuperclass;

      Eval0Data(Eval0Data next) {
        this.next = next;
      }
    }
  }

  /**
   * Sends a VmSet to eval, which also receives the frame, and any other value to fallback.
   */
  @GeneratedBy(TypeNode.SetTypeNode.class)
  public static final class SetTypeNodeGen extends TypeNode.SetTypeNode {

    /**
     * Bit 0b1 marks the VmSet handler and 0b10 the fallback.
     */
    @CompilerDirectives.CompilationFinal
    private int stateBits;

    private SetTypeNodeGen(SourceSection sourceSection, TypeNode elementTypeNode) {
      super(sourceSection, elementTypeNode);
    }

    /**
     * Refuses a VmSet to the fallback until the VmSet bit is set, so the first set seen is
     * specialized on rather than passed to fallback.
     */
    private boolean fallbackGuard(int stateBits, Object value) {
      if ((stateBits & 0b1) == 0 /* is-not VmSet_ */ && value instanceof VmSet) {
        return false;
      }
      return true;
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active VmSet_ fallback */) {
        if ((stateBits & 0b1) != 0 /* is-active VmSet_ */ && value instanceof VmSet) {
          VmSet set = (VmSet) value;
          return eval(frame, set);
        }
        if ((stateBits & 0b10) != 0 /* is-active fallback */ && fallbackGuard(stateBits, value)) {
          return fallback(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(frame, value);
    }

    @Override
    public Object executeEagerly(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active VmSet_ fallback */) {
        if ((stateBits & 0b1) != 0 /* is-active VmSet_ */ && value instanceof VmSet) {
          VmSet set = (VmSet) value;
          return eval(frame, set);
        }
        if ((stateBits & 0b10) != 0 /* is-active fallback */ && fallbackGuard(stateBits, value)) {
          return fallback(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(frame, value);
    }

    /**
     * The bit is written before the handler runs, so it stays set even if eval or fallback throws.
     */
    private Object executeAndSpecialize(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (value instanceof VmSet) {
        VmSet set = (VmSet) value;
        this.stateBits = stateBits = stateBits | 0b1 /* add-active VmSet_ */;
        return eval(frame, set);
      }
      this.stateBits = stateBits = stateBits | 0b10 /* add-active fallback */;
      return fallback(value);
    }

    @Override
    public NodeCost getCost() {
      int stateBits = this.stateBits;
      if (stateBits == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((stateBits & (stateBits - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypeNode.SetTypeNode create(SourceSection sourceSection, TypeNode elementTypeNode) {
      return new SetTypeNodeGen(sourceSection, elementTypeNode);
    }
  }

  /**
   * Splits values on one exact test: a VmFunction whose runtime class is identical to
   * getFunctionNClass().
   */
  @GeneratedBy(TypeNode.FunctionTypeNode.class)
  public static final class FunctionTypeNodeGen extends TypeNode.FunctionTypeNode {

    @CompilerDirectives.CompilationFinal
    private int stateBits;

    private FunctionTypeNodeGen(SourceSection sourceSection, TypeNode[] parameterTypeNodes, TypeNode returnTypeNode) {
      super(sourceSection, parameterTypeNodes, returnTypeNode);
    }

    /**
     * Unlike the type-based guards, this one ignores stateBits. It refuses exactly the values the
     * function handler accepts, so the two handlers never overlap and a VmFunction of any other
     * class goes to fallback.
     */
    private boolean fallbackGuard(Object value) {
      if (value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
        return false;
      }
      return true;
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active VmFunction_ fallback */) {
        if ((stateBits & 0b1) != 0 /* is-active VmFunction_ */ && value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
          VmFunction function = (VmFunction) value;
          return eval(function);
        }
        if ((stateBits & 0b10) != 0 /* is-active fallback */ && fallbackGuard(value)) {
          return fallback(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    @Override
    public Object executeEagerly(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active VmFunction_ fallback */) {
        if ((stateBits & 0b1) != 0 /* is-active VmFunction_ */ && value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
          VmFunction function = (VmFunction) value;
          return eval(function);
        }
        if ((stateBits & 0b10) != 0 /* is-active fallback */ && fallbackGuard(value)) {
          return fallback(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    private Object executeAndSpecialize(Object value) {
      int stateBits = this.stateBits;
      // Example: a VmFunction of another class skips this branch and sets 0b10. Later values of
      // that kind then reach fallback on the fast path.
      if (value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
        VmFunction function = (VmFunction) value;
        this.stateBits = stateBits = stateBits | 0b1 /* add-active VmFunction_ */;
        return eval(function);
      }
      this.stateBits = stateBits = stateBits | 0b10 /* add-active fallback */;
      return fallback(value);
    }

    @Override
    public NodeCost getCost() {
      int stateBits = this.stateBits;
      if (stateBits == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((stateBits & (stateBits - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypeNode.FunctionTypeNode create(SourceSection sourceSection, TypeNode[] parameterTypeNodes, TypeNode returnTypeNode) {
      return new FunctionTypeNodeGen(sourceSection, parameterTypeNodes, returnTypeNode);
    }
  }

  /**
   * Only the VmFunction handler has a fast path here. Every other value passes through
   * transferToInterpreterAndInvalidate and executeAndSpecialize on each call, even after 0b10 is
   * set.
   */
  @GeneratedBy(TypeNode.FunctionClassTypeNode.class)
  public static final class FunctionClassTypeNodeGen extends TypeNode.FunctionClassTypeNode {

    @CompilerDirectives.CompilationFinal
    private int stateBits;

    private FunctionClassTypeNodeGen(SourceSection sourceSection, TypeNode typeArgumentNode) {
      super(sourceSection, typeArgumentNode);
    }

    /**
     * Refuses a VmFunction to the fallback while the VmFunction bit is clear.
     */
    private boolean fallbackGuard(int stateBits, Object value) {
      if ((stateBits & 0b1) == 0 /* is-not VmFunction_ */ && value instanceof VmFunction) {
        return false;
      }
      return true;
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if ((stateBits & 0b1) != 0 /* is-active VmFunction_ */ && value instanceof VmFunction) {
        VmFunction function = (VmFunction) value;
        return eval(function);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    @Override
    public Object executeEagerly(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if ((stateBits & 0b1) != 0 /* is-active VmFunction_ */ && value instanceof VmFunction) {
        VmFunction function = (VmFunction) value;
        return eval(function);
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    private Object executeAndSpecialize(Object value) {
      int stateBits = this.stateBits;
      if (value instanceof VmFunction) {
        VmFunction function = (VmFunction) value;
        this.stateBits = stateBits = stateBits | 0b1 /* add-active VmFunction_ */;
        return eval(function);
      }
      // fallback's result is not used, and null is returned for any non-function value unless
      // fallback throws.
      this.stateBits = stateBits = stateBits | 0b10 /* add-active fallback */;
      fallback(value);
      return null;
    }

    @Override
    public NodeCost getCost() {
      int stateBits = this.stateBits;
      if (stateBits == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((stateBits & (stateBits - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static TypeNode.FunctionClassTypeNode create(SourceSection sourceSection, TypeNode typeArgumentNode) {
      return new FunctionClassTypeNodeGen(sourceSection, typeArgumentNode);
    }
  }

  /**
   * Uses the same exact class-identity split as the function-type node, with getFunctionNClass()
   * as the class.
   */
  @GeneratedBy(TypeNode.FunctionNClassTypeNode.class)
  public static final class FunctionNClassTypeNodeGen extends TypeNode.FunctionNClassTypeNode {

    @CompilerDirectives.CompilationFinal
    private int stateBits;

    private FunctionNClassTypeNodeGen(SourceSection sourceSection, TypeNode[] typeArgumentNodes) {
      super(sourceSection, typeArgumentNodes);
    }

    /**
     * Refuses exactly what the function handler accepts, so fallback never receives a VmFunction
     * whose class is getFunctionNClass().
     */
    private boolean fallbackGuard(Object value) {
      if (value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
        return false;
      }
      return true;
    }

    @Override
    public Object execute(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active VmFunction_ fallback */) {
        if ((stateBits & 0b1) != 0 /* is-active VmFunction_ */ && value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
          VmFunction function = (VmFunction) value;
          return eval(function);
        }
        if ((stateBits & 0b10) != 0 /* is-active fallback */ && fallbackGuard(value)) {
          return fallback(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    @Override
    public Object executeEagerly(VirtualFrame frame, Object value) {
      int stateBits = this.stateBits;
      if (stateBits != 0 /* only-active VmFunction_ fallback */) {
        if ((stateBits & 0b1) != 0 /* is-active VmFunction_ */ && value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
          VmFunction function = (VmFunction) value;
          return eval(function);
        }
        if ((stateBits & 0b10) != 0 /* is-active fallback */ && fallbackGuard(value)) {
          return fallback(value);
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(value);
    }

    private Object executeAndSpecialize(Object value) {
      int stateBits = this.stateBits;
      // Only a VmFunction of exactly getFunctionNClass() sets 0b1. Anything else, including
      // functions of other classes, sets 0b10.
      if (value instanceof VmFunction && ((VmFunction) value).getVmClass() == getFunctionNClass()) {
        VmFunction function = (VmFunction) value;
        this.stateBits = stateBits = stateBits | 0b1 /* add-active VmFunction_ */;
        return eval(function);
      }
      this.stateBits = stateBits = stateBits | 0b10 /* add-active fallback */;
      return fallback(value);
    }

    @Override
    public NodeCost getCost() {
      int stateBits = this.stateBits;
      if (stateBits == 0b0) {
        return NodeCost.UNINITIALIZED;
      } else {
        if ((stateBits & (stateBits - 1)) == 0 /* is-single-active */) {
          return NodeCost.MONOMORPHIC;
        }
      }
      return NodeCost.POLYMORPHIC;
    }

    /**
     * The node starts with stateBits 0, so its first execute or executeEagerly call always
     * specializes.
     */
    @NeverDefault
    public static TypeNode.FunctionNClassTypeNode create(SourceSection sourceSection, TypeNode[] typeArgumentNodes) {
      return new FunctionNClassTypeNodeGen(sourceSection, typeArgumentNodes);
    }
  }
}
