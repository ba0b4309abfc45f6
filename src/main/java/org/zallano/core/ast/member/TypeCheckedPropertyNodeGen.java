/*
 * Evaluates a type-checked property on its owner value through one of three paths: a per-class
 * cache for `VmTyped` owners, an indirect call for non-dynamic `VmObjectLike` owners, and a path
 * for `VmDynamic` owners. The typed cache is a linked list of `EvalTypedObjectCachedData` entries,
 * each holding an owner class, the `ClassProperty` resolved for it and a `DirectCallNode` from
 * `createTypeCheckCallNode`. `execute` tries the paths enabled in the `state_` bit set. On a miss,
 * `executeAndSpecialize` adds a cache entry or enables another path. `getCost` combines the bit
 * count with the cache length.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmLanguage;
import org.zallano.core.runtime.VmObjectLike;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.util.Nullable;

@GeneratedBy(TypeCheckedPropertyNode.class)
public final class TypeCheckedPropertyNodeGen extends TypeCheckedPropertyNode {

  /**
   * Gives volatile reads and compare-and-set on the cache head, so concurrent specializations
   * cannot overwrite each other's new entries.
   */
  static final InlineSupport.ReferenceField<EvalTypedObjectCachedData>
      EVAL_TYPED_OBJECT_CACHED_CACHE_UPDATER =
          InlineSupport.ReferenceField.create(
              MethodHandles.lookup(),
              "evalTypedObjectCached_cache",
              EvalTypedObjectCachedData.class);

  /* Bit set of the specializations activated so far. */
  @CompilerDirectives.CompilationFinal private int state_;

  /**
   * Head of the per-class cache list; new entries are prepended, so the newest class is checked
   * first.
   */
  @InlineSupport.UnsafeAccessedField @Node.Child private EvalTypedObjectCachedData evalTypedObjectCached_cache;

  @Node.Child private IndirectCallNode evalCallNode;

  private TypeCheckedPropertyNodeGen(
      @Nullable VmLanguage language,
      FrameDescriptor frameDescriptor,
      ObjectMember objectMember,
      ExpressionNode bodyNode) {
    super(language, frameDescriptor, objectMember, bodyNode);
  }

  /**
   * The cache walk below is unrolled in compiled code, which relies on the list holding at most
   * three entries.
   */
  @ExplodeLoop
  @Override
  public Object execute(VirtualFrame frameValue) {
    int state_0 = state_;
    Object ownerNodeValue_ = ownerNode.executeGeneric(frameValue);
    if (state_0 != 0 /* is-not Uninitialized */) {
      if ((state_0 & 0b1) != 0 /* is-state_0 evalTypedObjectCached(VirtualFrame, VmTyped, VmClass, ClassProperty, DirectCallNode) */
          && ownerNodeValue_ instanceof VmTyped) {
        VmTyped ownerNodeValue__ = (VmTyped) ownerNodeValue_;
        EvalTypedObjectCachedData s1_ = evalTypedObjectCached_cache;
        while (s1_ != null) {
          // Classes are compared by identity, so each entry matches exactly one `VmClass`
          // instance.
          if (ownerNodeValue__.getVmClass() == s1_.cachedOwnerClass) {
            return evalTypedObjectCached(
                frameValue, ownerNodeValue__, s1_.cachedOwnerClass, s1_.property, s1_.callNode);
          }
          s1_ = s1_.next;
        }
      }
      if ((state_0 & 0b10) != 0 /* is-state_0 eval(VirtualFrame, VmObjectLike, IndirectCallNode) */
          && ownerNodeValue_ instanceof VmObjectLike) {
        VmObjectLike ownerNodeValue1_ = (VmObjectLike) ownerNodeValue_;
        IndirectCallNode callNode = this.evalCallNode;
        // Dynamic owners are excluded here even when they are `VmObjectLike`, so they fall through
        // to the `VmDynamic` path.
        if (callNode != null
            && !ownerNodeValue1_.isDynamic()) {
          return eval(frameValue, ownerNodeValue1_, callNode);
        }
      }
      if ((state_0 & 0b100) != 0 /* is-state_0 eval(VirtualFrame, VmDynamic) */
          && ownerNodeValue_ instanceof VmDynamic) {
        VmDynamic ownerNodeValue2_ = (VmDynamic) ownerNodeValue_;
        return eval(frameValue, ownerNodeValue2_);
      }
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue, ownerNodeValue_);
  }

  private Object executeAndSpecialize(VirtualFrame frameValue, Object ownerNodeValue_) {
    int state_ = this.state_;
    if (ownerNodeValue_ instanceof VmTyped) {
      VmTyped ownerNodeValue__ = (VmTyped) ownerNodeValue_;
      // Retries whenever the compare-and-set below loses a race; each retry rereads the head and
      // rescans, so a class added by another thread is found rather than duplicated.
      while (true) {
        int count1_ = 0;
        EvalTypedObjectCachedData s1_ = EVAL_TYPED_OBJECT_CACHED_CACHE_UPDATER.getVolatile(this);
        EvalTypedObjectCachedData s1_original = s1_;
        while (s1_ != null) {
          if (ownerNodeValue__.getVmClass() == s1_.cachedOwnerClass) {
            break;
          }
          s1_ = s1_.next;
          count1_++;
        }
        // The loop reached the end without a match, and `count1_` holds the current number of
        // entries.
        if (s1_ == null) {
          VmClass cachedOwnerClass;
          cachedOwnerClass = ownerNodeValue__.getVmClass();
          // New entries are added only while fewer than three exist. With three entries `count1_`
          // is 3, so nothing is added, `s1_` stays null, and the owner is handled by the generic
          // paths below.
          if (ownerNodeValue__.getVmClass() == cachedOwnerClass
              && count1_ < 3) {
            // The new entry's `next` is the head read earlier, so the property and call node are
            // set up before the entry becomes reachable.
            s1_ = super.insert(new EvalTypedObjectCachedData(s1_original));
            s1_.cachedOwnerClass = cachedOwnerClass;
            s1_.property = getProperty(cachedOwnerClass);
            // The call node is adopted by the entry rather than by this node, so it lives and is
            // replaced along with its entry.
            s1_.callNode = s1_.insert(createTypeCheckCallNode(s1_.property));
            if (!EVAL_TYPED_OBJECT_CACHED_CACHE_UPDATER.compareAndSet(
                this, s1_original, s1_)) {
              continue;
            }
            state_ = this.state_ = state_ | 0b1 /* add-state_ evalTypedObjectCached(VirtualFrame, VmTyped, VmClass, ClassProperty, DirectCallNode) */;
          }
        }
        if (s1_ != null) {
          return evalTypedObjectCached(
              frameValue, ownerNodeValue__, s1_.cachedOwnerClass, s1_.property, s1_.callNode);
        }
        // Reached only when the cache is full and the class is absent.
        break;
      }
    }
    if (ownerNodeValue_ instanceof VmObjectLike) {
      VmObjectLike ownerNodeValue1_ = (VmObjectLike) ownerNodeValue_;
      if (!ownerNodeValue1_.isDynamic()) {
        // A fresh indirect call node is inserted and published with a store fence; `execute` uses
        // this path only once the field is non-null.
        IndirectCallNode evalCallNode_ = this.insert(IndirectCallNode.create());
        VarHandle.storeStoreFence();
        this.evalCallNode = evalCallNode_;
        state_ = this.state_ = state_ | 0b10 /* add-state_ eval(VirtualFrame, VmObjectLike, IndirectCallNode) */;
        return eval(frameValue, ownerNodeValue1_, this.evalCallNode);
      }
    }
    if (ownerNodeValue_ instanceof VmDynamic) {
      VmDynamic ownerNodeValue2_ = (VmDynamic) ownerNodeValue_;
      state_ = this.state_ = state_ | 0b100 /* add-state_ eval(VirtualFrame, VmDynamic) */;
      return eval(frameValue, ownerNodeValue2_);
    }
    // Thrown when the owner is none of the three accepted types, naming `ownerNode` as the source
    // of the value.
    throw new UnsupportedSpecializationException(
        this, new Node[] {this.ownerNode}, ownerNodeValue_);
  }

  @Override
  public NodeCost getCost() {
    int state_ = this.state_;
    if (state_ == 0 /* is-state_ Uninitialized */) {
      return NodeCost.UNINITIALIZED;
    } else if ((state_ & (state_ - 0b1)) == 0 /* is-single-state_ */) {
      // A single enabled path still counts as polymorphic when the typed cache holds two or more
      // classes, for example state 0b1 with two entries.
      EvalTypedObjectCachedData evalTypedObjectCached__cache = this.evalTypedObjectCached_cache;
      if (evalTypedObjectCached__cache == null || evalTypedObjectCached__cache.next == null) {
        return NodeCost.MONOMORPHIC;
      }
    }
    return NodeCost.POLYMORPHIC;
  }

  @NeverDefault
  public static TypeCheckedPropertyNode create(
      @Nullable VmLanguage language,
      FrameDescriptor frameDescriptor,
      ObjectMember objectMember,
      ExpressionNode bodyNode) {
    return new TypeCheckedPropertyNodeGen(language, frameDescriptor, objectMember, bodyNode);
  }

  @GeneratedBy(TypeCheckedPropertyNode.class)
  @DenyReplace
  private static final class EvalTypedObjectCachedData extends Node {

    @Node.Child EvalTypedObjectCachedData next;
    /**
     * These fields are written once, before the entry is published by compare-and-set, so compiled
     * code may treat them as constants.
     */
    @CompilerDirectives.CompilationFinal VmClass cachedOwnerClass;
    @CompilerDirectives.CompilationFinal ClassProperty property;
    @Node.Child DirectCallNode callNode;

    EvalTypedObjectCachedData(EvalTypedObjectCachedData next) {
      this.next = next;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }
  }
}
