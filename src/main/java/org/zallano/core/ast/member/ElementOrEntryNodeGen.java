/*
 * Evaluates an element or entry member by dispatching on the receiver's runtime type to
 * `evalListing`, `evalMapping` or `evalDynamic`. `state_` is a bit set recording which receiver
 * types have been seen. `execute` tries only the enabled paths. On a miss it drops to the
 * interpreter and calls `executeAndSpecialize`, which enables the matching path and evaluates
 * through it. The listing and mapping paths share a single lazily created `IndirectCallNode`, and
 * `getCost` derives the node's polymorphism from how many bits are set.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.IndirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmLanguage;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.util.Nullable;

@GeneratedBy(ElementOrEntryNode.class)
public final class ElementOrEntryNodeGen extends ElementOrEntryNode {

  /* Bit set of the specializations activated so far. */
  @CompilerDirectives.CompilationFinal private int state_;

  /**
   * Shared by the listing and mapping paths and null until the first listing or mapping receiver
   * arrives; `execute` treats a null here as not ready and respecializes.
   */
  @Node.Child private IndirectCallNode callNode;

  private ElementOrEntryNodeGen(
      @Nullable VmLanguage language,
      FrameDescriptor frameDescriptor,
      ObjectMember objectMember,
      ExpressionNode bodyNode) {
    super(language, frameDescriptor, objectMember, bodyNode);
  }

  @Override
  public Object execute(VirtualFrame frameValue) {
    int state_0 = state_;
    // The receiver is evaluated exactly once, before dispatch, and the value is passed on to
    // `executeAndSpecialize` so a miss never evaluates it a second time.
    Object receiverNodeValue_ = receiverNode.executeGeneric(frameValue);
    // Each path needs both its bit in the snapshot and a matching receiver type; the checks run
    // listing, mapping, dynamic in that order.
    if (state_0 != 0 /* is-not Uninitialized */) {
      if ((state_0 & 0b1) != 0 /* is-state_0 evalListing(VirtualFrame, VmListing, IndirectCallNode) */
          && receiverNodeValue_ instanceof VmListing receiverNodeValue__) {
        IndirectCallNode callNode = this.callNode;
        if (callNode != null) {
          return evalListing(frameValue, receiverNodeValue__, callNode);
        }
      }
      if ((state_0 & 0b10) != 0 /* is-state_0 evalMapping(VirtualFrame, VmMapping, IndirectCallNode) */
          && receiverNodeValue_ instanceof VmMapping receiverNodeValue1_) {
        IndirectCallNode callNode1 = this.callNode;
        if (callNode1 != null) {
          return evalMapping(frameValue, receiverNodeValue1_, callNode1);
        }
      }
      if ((state_0 & 0b100) != 0 /* is-state_0 evalDynamic(VirtualFrame, VmDynamic) */
          && receiverNodeValue_ instanceof VmDynamic receiverNodeValue2_) {
        return evalDynamic(frameValue, receiverNodeValue2_);
      }
    }
    // Invalidates any compiled code for this node so it is recompiled against the new state bits
    // set below.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    return executeAndSpecialize(frameValue, receiverNodeValue_);
  }

  /**
   * Repeats the type checks in the same order as `execute`, adds the bit for the first match, and
   * evaluates through it; a receiver that is none of the three types raises
   * `UnsupportedSpecializationException`.
   */
  private Object executeAndSpecialize(VirtualFrame frameValue, Object receiverNodeValue_) {
    int state_ = this.state_;
    if (receiverNodeValue_ instanceof VmListing) {
      VmListing receiverNodeValue__ = (VmListing) receiverNodeValue_;
      IndirectCallNode callNode;
      callNode = this.callNode;
      if (callNode == null) {
        // `insert` adopts the new call node as a child of this node, so it is part of the tree
        // before it is used.
        callNode = super.insert(IndirectCallNode.create());
        if (callNode == null) {
          throw new IllegalStateException(
              "Specialization 'evalListing(VirtualFrame, VmListing, IndirectCallNode)' contains"
                  + " a shared cache with name 'callNode' that returned a default value for the"
                  + " cached initializer. Default values are not supported for shared cached"
                  + " initializers because the default value is reserved for the uninitialized"
                  + " state.");
        }
      }
      // Only stores when still unset, so a call node already installed for the other path is kept
      // and both paths keep sharing it.
      if (this.callNode == null) {
        // Ensures the call node's initialization is visible before its reference is published to
        // other threads reading the field.
        VarHandle.storeStoreFence();
        this.callNode = callNode;
      }
      // The bit is set after the field is stored, so a reader that sees the bit normally finds the
      // node too, and the null check in `execute` covers any gap.
      state_ = this.state_ = state_ | 0b1 /* add-state_ evalListing(VirtualFrame, VmListing, IndirectCallNode) */;
      return evalListing(frameValue, receiverNodeValue__, callNode);
    }
    if (receiverNodeValue_ instanceof VmMapping) {
      VmMapping receiverNodeValue1_ = (VmMapping) receiverNodeValue_;
      IndirectCallNode callNode1;
      callNode1 = this.callNode;
      if (callNode1 == null) {
        callNode1 = super.insert(IndirectCallNode.create());
        if (callNode1 == null) {
          throw new IllegalStateException(
              "Specialization 'evalMapping(VirtualFrame, VmMapping, IndirectCallNode)' contains a"
                  + " shared cache with name 'callNode' that returned a default value for the"
                  + " cached initializer. Default values are not supported for shared cached"
                  + " initializers because the default value is reserved for the uninitialized"
                  + " state.");
        }
      }
      if (this.callNode == null) {
        VarHandle.storeStoreFence();
        this.callNode = callNode1;
      }
      state_ = this.state_ = state_ | 0b10 /* add-state_ evalMapping(VirtualFrame, VmMapping, IndirectCallNode) */;
      return evalMapping(frameValue, receiverNodeValue1_, callNode1);
    }
    if (receiverNodeValue_ instanceof VmDynamic) {
      VmDynamic receiverNodeValue2_ = (VmDynamic) receiverNodeValue_;
      state_ = this.state_ = state_ | 0b100 /* add-state_ evalDynamic(VirtualFrame, VmDynamic) */;
      return evalDynamic(frameValue, receiverNodeValue2_);
    }
    throw new UnsupportedSpecializationException(
        this, new Node[] {this.receiverNode}, receiverNodeValue_);
  }

  @Override
  public NodeCost getCost() {
    int state_ = this.state_;
    if (state_ == 0 /* is-state_ Uninitialized */) {
      return NodeCost.UNINITIALIZED;
    } else if ((state_ & (state_ - 0b1)) == 0 /* is-single-state_ */) {
      return NodeCost.MONOMORPHIC;
    } else {
      return NodeCost.POLYMORPHIC;
    }
  }

  /**
   * Factory for this node; the result is never null.
   */
  @NeverDefault
  public static ElementOrEntryNode create(
      @Nullable VmLanguage language,
      FrameDescriptor frameDescriptor,
      ObjectMember objectMember,
      ExpressionNode bodyNode) {
    return new ElementOrEntryNodeGen(language, frameDescriptor, objectMember, bodyNode);
  }
}
