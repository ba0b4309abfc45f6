/*
 * Invokes a named method on a receiver, choosing among four call strategies by the receiver and
 * its class. When the name is APPLY and the receiver is a VmFunction, the function's call target
 * is called either through a cache of up to three DirectCallNodes keyed by call target or, past
 * that, through one IndirectCallNode. Other receivers call the method resolved for their class,
 * through a per-class cache of up to three entries or, past that, an IndirectCallNode.
 * executeGeneric evaluates the receiver and its class itself, while executeWith takes both from
 * the caller. Both try the active strategies and fall back to executeAndSpecialize, which fills
 * the caches, publishes them by compare-and-set and updates the state bits.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.MemberLookupMode;
import org.zallano.core.ast.internal.GetClassNode;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmFunction;

@GeneratedBy(InvokeMethodVirtualNode.class)
public final class InvokeMethodVirtualNodeGen extends InvokeMethodVirtualNode {

  /**
   * Gives atomic access to evalFunctionCachedCache. executeAndSpecialize reads the list head
   * volatilely and replaces it with compareAndSet, so concurrent specializing threads do not lose
   * each other's entries.
   */
  static final InlineSupport.ReferenceField<EvalFunctionCachedData> EVAL_FUNCTION_CACHED_UPDATER =
      InlineSupport.ReferenceField.create(
          MethodHandles.lookup(), "evalFunctionCachedCache", EvalFunctionCachedData.class);
  /**
   * Atomic access to evalCachedCache, used the same way as the function cache updater.
   */
  static final InlineSupport.ReferenceField<EvalCachedData> EVAL_CACHED_UPDATER =
      InlineSupport.ReferenceField.create(
          MethodHandles.lookup(), "evalCachedCache", EvalCachedData.class);

  @Child private ExpressionNode receiverNode;
  /**
   * Computes the receiver's class from the receiver value produced by receiverNode.
   */
  @Child private GetClassNode receiverClassNode;

  /**
   * Bit layout: 0b1 function cache, 0b10 indirect function call, 0b100 class cache, 0b1000
   * indirect class call. Turning on an indirect bit clears the matching cache bit.
   */
  @CompilationFinal private int state;

  /**
   * Singly linked list of cached function call targets, newest first, holding at most three
   * entries.
   */
  @Child @UnsafeAccessedField private EvalFunctionCachedData evalFunctionCachedCache;
  /**
   * Null until the function cache overflows. The fast path checks for null because this field and
   * the state bit are written separately.
   */
  @Child private IndirectCallNode evalFunctionCallNode;

  /**
   * Linked list of cached receiver classes with their resolved methods, newest first, holding at
   * most three entries.
   */
  @Child @UnsafeAccessedField private EvalCachedData evalCachedCache;
  /**
   * Null until the class cache overflows. From then on it serves every receiver class.
   */
  @Child private IndirectCallNode evalCallNode;

  /**
   * The two constructors differ only in whether needsConst is passed to the superclass.
   */
  private InvokeMethodVirtualNodeGen(
      SourceSection sourceSection,
      Identifier methodName,
      ExpressionNode[] argumentNodes,
      MemberLookupMode lookupMode,
      boolean needsConst,
      boolean isInIterable,
      ExpressionNode receiverNode,
      GetClassNode receiverClassNode) {
    super(sourceSection, methodName, argumentNodes, lookupMode, needsConst, isInIterable);
    this.receiverNode = receiverNode;
    this.receiverClassNode = receiverClassNode;
  }

  private InvokeMethodVirtualNodeGen(
      SourceSection sourceSection,
      Identifier methodName,
      ExpressionNode[] argumentNodes,
      MemberLookupMode lookupMode,
      boolean isInIterable,
      ExpressionNode receiverNode,
      GetClassNode receiverClassNode) {
    super(sourceSection, methodName, argumentNodes, lookupMode, isInIterable);
    this.receiverNode = receiverNode;
    this.receiverClassNode = receiverClassNode;
  }

  /**
   * Same dispatch as executeGeneric, but the receiver and its class come from the caller. The
   * unrolled cache walks are bounded by the three-entry limit.
   */
  @Override
  @ExplodeLoop
  public Object executeWith(VirtualFrame frameValue, Object receiverValue, VmClass receiverClass) {
    int stateValue = state;
    if (stateValue != 0 /* only-active */) {
      if ((stateValue & 0b11) != 0 /* is-active evalFunctionCached(VmFunction, VmClass, RootCallTarget, DirectCallNode) || evalFunction(VmFunction, VmClass, IndirectCallNode) */
          && receiverValue instanceof VmFunction) {
        VmFunction receiverValue_ = (VmFunction) receiverValue;
        if ((stateValue & 0b1) != 0 /* is-active evalFunctionCached(VmFunction, VmClass, RootCallTarget, DirectCallNode) */) {
          // The APPLY guard is only asserted here, because an entry is added only when the guard
          // held at specialization.
          assert DSLSupport.assertIdempotence(methodName == Identifier.APPLY);
          EvalFunctionCachedData s0_ = this.evalFunctionCachedCache;
          while (s0_ != null) {
            // Call targets are compared by identity, so distinct function objects that share a
            // call target share one entry.
            if (receiverValue_.getCallTarget() == s0_.cachedCallTarget) {
              return evalFunctionCached(
                  frameValue, receiverValue_, receiverClass, s0_.cachedCallTarget, s0_.callNode);
            }
            s0_ = s0_.next;
          }
        }
        if ((stateValue & 0b10) != 0 /* is-active evalFunction(VmFunction, VmClass, IndirectCallNode) */) {
          IndirectCallNode evalFunction_callNode__ = this.evalFunctionCallNode;
          if (evalFunction_callNode__ != null) {
            assert DSLSupport.assertIdempotence(methodName == Identifier.APPLY);
            return evalFunction(
                frameValue,
                receiverValue_,
                receiverClass,
                evalFunction_callNode__);
          }
        }
      }
      // Reached by any receiver that no function path handled, including a VmFunction whose target
      // is not cached, provided a class strategy is active.
      if ((stateValue & 0b1100) != 0 /* is-active evalCached(VmClass, VmClass, ClassMethod, DirectCallNode) || eval(VmClass, IndirectCallNode) */) {
        if ((stateValue & 0b100) != 0 /* is-active evalCached(VmClass, VmClass, ClassMethod, DirectCallNode) */) {
          EvalCachedData s1_ = this.evalCachedCache;
          while (s1_ != null) {
            // Classes are matched by identity against each entry's cached class.
            if (receiverClass == s1_.cachedReceiverClass) {
              return evalCached(
                  frameValue,
                  receiverValue,
                  receiverClass,
                  s1_.cachedReceiverClass,
                  s1_.method,
                  s1_.callNode);
            }
            s1_ = s1_.next;
          }
        }
        if ((stateValue & 0b1000) != 0 /* is-active eval(VmClass, IndirectCallNode) */) {
          IndirectCallNode eval_callNode__ = this.evalCallNode;
          if (eval_callNode__ != null) {
            return eval(frameValue, receiverValue, receiverClass, eval_callNode__);
          }
        }
      }
    }
    // Nothing active matched. Compiled code is discarded before executeAndSpecialize changes the
    // caches and the state.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue, receiverValue, receiverClass);
  }

  @Override
  @ExplodeLoop
  public Object executeGeneric(VirtualFrame frameValue) {
    int stateValue = state;
    Object receiverNodeValue_ = this.receiverNode.executeGeneric(frameValue);
    // The class is computed on every execution before the state is checked, because both the
    // cached and the indirect class paths need it.
    VmClass receiverClassNodeValue__ = this.receiverClassNode.executeWith(frameValue, receiverNodeValue_);
    if (stateValue != 0 /* only-active */) {
      if ((stateValue & 0b11) != 0 /* is-active evalFunctionCached(VmFunction, VmClass, RootCallTarget, DirectCallNode) || evalFunction(VmFunction, VmClass, IndirectCallNode) */
          && receiverNodeValue_ instanceof VmFunction) {
        VmFunction receiverNodeValue1_ = (VmFunction) receiverNodeValue_;
        if ((stateValue & 0b1) != 0 /* is-active evalFunctionCached(VmFunction, VmClass, RootCallTarget, DirectCallNode) */) {
          assert DSLSupport.assertIdempotence(methodName == Identifier.APPLY);
          EvalFunctionCachedData s0_ = this.evalFunctionCachedCache;
          while (s0_ != null) {
            if (receiverNodeValue1_.getCallTarget() == s0_.cachedCallTarget) {
              return evalFunctionCached(
                  frameValue,
                  receiverNodeValue1_,
                  receiverClassNodeValue__,
                  s0_.cachedCallTarget,
                  s0_.callNode);
            }
            s0_ = s0_.next;
          }
        }
        if ((stateValue & 0b10) != 0 /* is-active evalFunction(VmFunction, VmClass, IndirectCallNode) */) {
          IndirectCallNode evalFunction_callNode__ = this.evalFunctionCallNode;
          if (evalFunction_callNode__ != null) {
            assert DSLSupport.assertIdempotence(methodName == Identifier.APPLY);
            return evalFunction(
                frameValue,
                receiverNodeValue1_,
                receiverClassNodeValue__,
                evalFunction_callNode__);
          }
        }
      }
      if ((stateValue & 0b1100) != 0 /* is-active evalCached(VmClass, VmClass, ClassMethod, DirectCallNode) || eval(VmClass, IndirectCallNode) */) {
        if ((stateValue & 0b100) != 0 /* is-active evalCached(VmClass, VmClass, ClassMethod, DirectCallNode) */) {
          EvalCachedData s1_ = this.evalCachedCache;
          while (s1_ != null) {
            if (receiverClassNodeValue__ == s1_.cachedReceiverClass) {
              return evalCached(
                  frameValue,
                  receiverNodeValue_,
                  receiverClassNodeValue__,
                  s1_.cachedReceiverClass,
                  s1_.method,
                  s1_.callNode);
            }
            s1_ = s1_.next;
          }
        }
        if ((stateValue & 0b1000) != 0 /* is-active eval(VmClass, IndirectCallNode) */) {
          IndirectCallNode eval_callNode__ = this.evalCallNode;
          if (eval_callNode__ != null) {
            return eval(frameValue, receiverNodeValue_, receiverClassNodeValue__, eval_callNode__);
          }
        }
      }
    }
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(
        frameValue, receiverNodeValue_, receiverClassNodeValue__);
  }

  private Object executeAndSpecialize(
      VirtualFrame frameValue, Object receiverValue, Object receiverClass) {
    int stateValue = state;
    // Only a VmClass can be dispatched. Anything else, null included, skips to the exception at
    // the end.
    if (receiverClass instanceof VmClass) {
      VmClass receiverClass_ = (VmClass) receiverClass;
      if (receiverValue instanceof VmFunction) {
        VmFunction receiverValue_ = (VmFunction) receiverValue;
        // Function caching is attempted only while the indirect function path is off and the name
        // is APPLY.
        if ((stateValue & 0b10) == 0  /* is-not-active evalFunction(VmFunction, VmClass, IndirectCallNode) */
            && methodName == Identifier.APPLY) {
          // retried whenever another thread changed the cache list concurrently
          while (true) {
            // The walk both looks for the current target and counts the entries passed, in
            // s0_size_.
            EvalFunctionCachedData s0_cur_ = EVAL_FUNCTION_CACHED_UPDATER.getVolatile(this);
            EvalFunctionCachedData s0_ = s0_cur_;
            int s0_size_ = 0;
            while (s0_ != null
                && receiverValue_.getCallTarget() != s0_.cachedCallTarget) {
              s0_ = s0_.next;
              s0_size_++;
            }
            // No entry matched. A new one is added only while fewer than three exist. With targets
            // A, B and C cached, a fourth target D gives s0_size_ 3, adds nothing and leads to the
            // indirect fallback below.
            if (s0_ == null) {
              RootCallTarget cachedCallTarget = receiverValue_.getCallTarget();
              // at most three call targets are cached before switching to an indirect call
              if (receiverValue_.getCallTarget() == cachedCallTarget && s0_size_ < 3) {
                // The new entry links to the head read above and is adopted as a child of this
                // node before publication.
                s0_ = insert(new InvokeMethodVirtualNodeGen.EvalFunctionCachedData(s0_cur_));
                s0_.cachedCallTarget = cachedCallTarget;
                s0_.callNode = s0_.insert((DirectCallNode.create(cachedCallTarget)));
                // If another thread replaced the head in the meantime, the built entry is
                // discarded and the loop restarts from a fresh read.
                if (!EVAL_FUNCTION_CACHED_UPDATER.compareAndSet(this, s0_cur_, s0_)) {
                  continue;
                }
                stateValue = stateValue | 0b1 /* add-active evalFunctionCached(VmFunction, VmClass, RootCallTarget, DirectCallNode) */;
                state = stateValue;
              }
            }
            if (s0_ != null) {
              return evalFunctionCached(
                  frameValue, receiverValue_, receiverClass_, s0_.cachedCallTarget, s0_.callNode);
            }
            // Leaves the loop only when the cache is full and no entry matched.
            break;
          }
        }
        // Reached when the function cache is full or the indirect path is already on. It switches
        // to one IndirectCallNode: the list is dropped, bit 0b1 is cleared and bit 0b10 is set, so
        // every later target takes the indirect call.
        if (methodName == Identifier.APPLY) {
          {
            // Publishes the call node only once it is built, so a thread that reads the field also
            // sees the node's own fields.
            IndirectCallNode evalFunctionCallNode_ = this.insert((IndirectCallNode.create()));
            VarHandle.storeStoreFence();
            this.evalFunctionCallNode = evalFunctionCallNode_;
            this.evalFunctionCachedCache = null;
            stateValue = stateValue & ~0b1 /* remove-active evalFunctionCached(VmFunction, VmClass, RootCallTarget, DirectCallNode) */;
            stateValue = stateValue | 0b10 /* add-active evalFunction(VmFunction, VmClass, IndirectCallNode) */;
            state = stateValue;
            return evalFunction(
                frameValue, receiverValue_, receiverClass_, this.evalFunctionCallNode);
          }
        }
      }
      // Class caching is attempted only while the indirect class path is off. It also serves
      // VmFunction receivers whenever the name is not APPLY.
      if ((stateValue & 0b1000) == 0  /* is-not-active eval(VmClass, IndirectCallNode) */) {
        // retried whenever another thread changed the cache list concurrently
        while (true) {
          EvalCachedData s1_cur_ = EVAL_CACHED_UPDATER.getVolatile(this);
          EvalCachedData s1_ = s1_cur_;
          int s1_size_ = 0;
          while (s1_ != null
              && receiverClass_ != s1_.cachedReceiverClass) {
            s1_ = s1_.next;
            s1_size_++;
          }
          // at most three receiver classes are cached before switching to an indirect call
          if (s1_ == null
              && s1_size_ < 3) {
            s1_ = insert(new InvokeMethodVirtualNodeGen.EvalCachedData(s1_cur_));
            s1_.cachedReceiverClass = receiverClass_;
            // The method is resolved once, when the class is cached, and its call target is bound
            // to this node's sourceSection. Later calls for the same class reuse both without
            // resolving again.
            s1_.method =
                (resolveMethod(
                    receiverClass_));
            s1_.callNode =
                s1_.insert((DirectCallNode.create(s1_.method.getCallTarget(sourceSection))));
            // A lost race discards the entry and retries, as in the function cache.
            if (!EVAL_CACHED_UPDATER.compareAndSet(this, s1_cur_, s1_)) {
              continue;
            }
            stateValue = stateValue | 0b100 /* add-active evalCached(VmClass, VmClass, ClassMethod, DirectCallNode) */;
            state = stateValue;
          }
          if (s1_ != null) {
            return evalCached(
                frameValue,
                receiverValue,
                receiverClass_,
                s1_.cachedReceiverClass,
                s1_.method,
                s1_.callNode);
          }
          // Reached only with a full cache and no match, which leads to the indirect class path.
          break;
        }
      }
      {
        // Same ordering as the function fallback: the call node is built before it is published.
        IndirectCallNode evalCallNode_ = this.insert((IndirectCallNode.create()));
        VarHandle.storeStoreFence();
        this.evalCallNode = evalCallNode_;
        this.evalCachedCache = null;
        stateValue = stateValue & ~0b100 /* remove-active evalCached(VmClass, VmClass, ClassMethod, DirectCallNode) */;
        stateValue = stateValue | 0b1000 /* add-active eval(VmClass, IndirectCallNode) */;
        state = stateValue;
        return eval(frameValue, receiverValue, receiverClass_, this.evalCallNode);
      }
    }
    // Thrown only when receiverClass is not a VmClass.
    throw new UnsupportedSpecializationException(
        this, new Node[] {this.receiverNode, this.receiverClassNode}, receiverValue, receiverClass);
  }

  @Override
  public NodeCost getCost() {
    int stateValue = state;
    if (stateValue == 0) {
      return NodeCost.UNINITIALIZED;
    }
    // MONOMORPHIC requires one active strategy and at most one entry in each list. For example,
    // state 0b100 with two classes cached reports POLYMORPHIC.
    if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
      EvalFunctionCachedData s0_ = this.evalFunctionCachedCache;
      EvalCachedData s1_ = this.evalCachedCache;
      if ((s0_ == null || s0_.next == null)
          && (s1_ == null || s1_.next == null)) {
        return NodeCost.MONOMORPHIC;
      }
    }
    return NodeCost.POLYMORPHIC;
  }

  /**
   * Factory that forwards needsConst. The constructors are private, so nodes are built only
   * through these factories.
   */
  @NeverDefault
  public static InvokeMethodVirtualNode create(
      SourceSection sourceSection,
      Identifier methodName,
      ExpressionNode[] argumentNodes,
      MemberLookupMode lookupMode,
      boolean needsConst,
      boolean isInIterable,
      ExpressionNode receiverNode,
      GetClassNode receiverClassNode) {
    return new InvokeMethodVirtualNodeGen(
        sourceSection,
        methodName,
        argumentNodes,
        lookupMode,
        needsConst,
        isInIterable,
        receiverNode,
        receiverClassNode);
  }

  /**
   * Factory for callers that supply no needsConst value.
   */
  @NeverDefault
  public static InvokeMethodVirtualNode create(
      SourceSection sourceSection,
      Identifier methodName,
      ExpressionNode[] argumentNodes,
      MemberLookupMode lookupMode,
      boolean isInIterable,
      ExpressionNode receiverNode,
      GetClassNode receiverClassNode) {
    return new InvokeMethodVirtualNodeGen(
        sourceSection,
        methodName,
        argumentNodes,
        lookupMode,
        isInIterable,
        receiverNode,
        receiverClassNode);
  }

  /**
   * One function-cache entry. As a Node it can adopt its DirectCallNode into the tree, and
   * DenyReplace keeps node replacement from swapping it out. next points to the older entries.
   */
  @DenyReplace
  @GeneratedBy(InvokeMethodVirtualNode.class)
  private static final class EvalFunctionCachedData extends Node {

    @Child EvalFunctionCachedData next;
    @CompilationFinal RootCallTarget cachedCallTarget;
    @Child DirectCallNode callNode;

    EvalFunctionCachedData(EvalFunctionCachedData next) {
      this.next = next;
    }

    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }
  }

  /**
   * One class-cache entry, holding the receiver class, the method resolved for it and a
   * DirectCallNode to that method's call target.
   */
  @DenyReplace
  @GeneratedBy(InvokeMethodVirtualNode.class)
  private static final class EvalCachedData extends Node {

    @Child EvalCachedData next;
    @CompilationFinal VmClass cachedReceiverClass;
    @CompilationFinal ClassMethod method;
    @Child DirectCallNode callNode;

    EvalCachedData(EvalCachedData next) {
      this.next = next;
    }

    /**
     * Entries report NONE, so only the owning node's own cost reflects the caching.
     */
    @Override
    public NodeCost getCost() {
      return NodeCost.NONE;
    }
  }
}
