/*
 * Truffle AST nodes for four receiver-only built-ins. Each node evaluates one child expression,
 * requires the result to be a VmTyped, and passes it to evalWithExtraStorage or
 * evalWithoutExtraStorage depending on hasExtraStorage. A bit set in state_ records which of the
 * two routes the node has seen. executeGeneric runs only routes whose bit is set; any other input
 * leaves compiled code and goes through executeAndSpecialize, which sets the bit and calls the
 * route. getCost reads the same bits, and the private constructors leave the static create methods
 * as the only way to build a node.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmTyped;

@GeneratedBy(ResourceNodes.class)
@SuppressWarnings("unused")
public final class ResourceNodesFactory {

  @GeneratedBy(ResourceNodes.md5.class)
  public static final class md5NodeGen extends ResourceNodes.md5 {

    @Child private ExpressionNode receiverNode_;
    /**
     * Starts at 0, meaning no route seen, and only ever gains bits. Compiled code treats it as a
     * constant, so it is changed only in executeAndSpecialize, which is reached after
     * transferToInterpreterAndInvalidate.
     */
    @CompilationFinal private int state_;

    private md5NodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      // Snapshot of the bits used by the guard checks in this call.
      int state_ = this.state_;
      // The child is evaluated exactly once per call, before any check. Its value is handed on to
      // executeAndSpecialize, so a miss does not evaluate the child a second time.
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          // A route runs only when both its bit is set and hasExtraStorage agrees with it. For
          // example, with state_ at 0b1, a receiver without extra storage matches neither test and
          // falls through to respecialization.
          if ((state_ & 0b1) != 0 /* is-state_0 evalWithExtraStorage(VmTyped) */
              && receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithExtraStorage(receiverNodeValue_);
          }
          if ((state_ & 0b10) != 0 /* is-state_0 evalWithoutExtraStorage(VmTyped) */
              && !receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithoutExtraStorage(receiverNodeValue_);
          }
        }
      }
      // Reached in three cases: state_ is 0, the value is not a VmTyped (null included), or the
      // value needs a route whose bit is not yet set. Invalidating here keeps compiled code from
      // going on with the old constant state_ once it changes.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    /**
     * Slow path that tests the value again, ORs in the bit for the route it takes and calls that
     * route. For example, a first call with extra storage gives 0b1, and a later call without it
     * gives 0b11. A value that is not a VmTyped throws UnsupportedSpecializationException, which
     * names the receiver child and the value.
     */
    private String executeAndSpecialize(Object receiverNodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (receiverNodeValue_.hasExtraStorage()) {
          // The bit is stored before the call, so the route stays enabled even if the eval method
          // throws.
          state_ = state_ | 0b1 /* add-active evalWithExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithExtraStorage(receiverNodeValue_);
        }
        if (!receiverNodeValue_.hasExtraStorage()) {
          state_ = state_ | 0b10 /* add-active evalWithoutExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithoutExtraStorage(receiverNodeValue_);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      // A state of 0 reports UNINITIALIZED. state & (state - 1) clears the lowest set bit, so it
      // is 0 only when exactly one bit is set: 0b10 & 0b01 = 0 gives MONOMORPHIC, while 0b11 &
      // 0b10 = 0b10 gives POLYMORPHIC.
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    /**
     * The constructor is private, so this is the only way to build the node from outside; the
     * given expression becomes the receiver child.
     */
    @NeverDefault
    public static ResourceNodes.md5 create(ExpressionNode receiverNode) {
      return new md5NodeGen(receiverNode);
    }
  }

  @GeneratedBy(ResourceNodes.sha1.class)
  public static final class sha1NodeGen extends ResourceNodes.sha1 {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private sha1NodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      // Evaluated once up front, as in the md5 node, so a respecialization reuses this value.
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          if ((state_ & 0b1) != 0 /* is-state_0 evalWithExtraStorage(VmTyped) */
              && receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithExtraStorage(receiverNodeValue_);
          }
          if ((state_ & 0b10) != 0 /* is-state_0 evalWithoutExtraStorage(VmTyped) */
              && !receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithoutExtraStorage(receiverNodeValue_);
          }
        }
      }
      // Any receiver that is not a VmTyped ends here on every call, because no bit can ever admit
      // it, and then throws.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    private String executeAndSpecialize(Object receiverNodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (receiverNodeValue_.hasExtraStorage()) {
          state_ = state_ | 0b1 /* add-active evalWithExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithExtraStorage(receiverNodeValue_);
        }
        // Reached only when the test above was false.
        if (!receiverNodeValue_.hasExtraStorage()) {
          state_ = state_ | 0b10 /* add-active evalWithoutExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithoutExtraStorage(receiverNodeValue_);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      // A single bit is MONOMORPHIC and both bits are POLYMORPHIC, following the same lowest-bit
      // test as the md5 node.
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ResourceNodes.sha1 create(ExpressionNode receiverNode) {
      return new sha1NodeGen(receiverNode);
    }
  }

  @GeneratedBy(ResourceNodes.sha256.class)
  public static final class sha256NodeGen extends ResourceNodes.sha256 {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private sha256NodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          // The extra-storage route is tried first; when both bits are set, hasExtraStorage alone
          // picks the branch.
          if ((state_ & 0b1) != 0 /* is-state_0 evalWithExtraStorage(VmTyped) */
              && receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithExtraStorage(receiverNodeValue_);
          }
          if ((state_ & 0b10) != 0 /* is-state_0 evalWithoutExtraStorage(VmTyped) */
              && !receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithoutExtraStorage(receiverNodeValue_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    private String executeAndSpecialize(Object receiverNodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (receiverNodeValue_.hasExtraStorage()) {
          // Enables the extra-storage route, leaving any bit already set untouched.
          state_ = state_ | 0b1 /* add-active evalWithExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithExtraStorage(receiverNodeValue_);
        }
        if (!receiverNodeValue_.hasExtraStorage()) {
          state_ = state_ | 0b10 /* add-active evalWithoutExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithoutExtraStorage(receiverNodeValue_);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    @NeverDefault
    public static ResourceNodes.sha256 create(ExpressionNode receiverNode) {
      return new sha256NodeGen(receiverNode);
    }
  }

  @GeneratedBy(ResourceNodes.sha256Int.class)
  public static final class sha256IntNodeGen extends ResourceNodes.sha256Int {

    @Child private ExpressionNode receiverNode_;
    @CompilationFinal private int state_;

    private sha256IntNodeGen(ExpressionNode receiverNode) {
      this.receiverNode_ = receiverNode;
    }

    @Override
    protected ExpressionNode getReceiverNode() {
      return receiverNode_;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          if ((state_ & 0b1) != 0 /* is-state_0 evalWithExtraStorage(VmTyped) */
              && receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithExtraStorage(receiverNodeValue_);
          }
          if ((state_ & 0b10) != 0 /* is-state_0 evalWithoutExtraStorage(VmTyped) */
              && !receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithoutExtraStorage(receiverNodeValue_);
          }
        }
      }
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    @Override
    public long executeInt(VirtualFrame frameValue) {
      int state_ = this.state_;
      Object receiverNodeValue = this.receiverNode_.executeGeneric(frameValue);
      if (state_ != 0 /* is-active */) {
        if (receiverNodeValue instanceof VmTyped) {
          VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
          if ((state_ & 0b1) != 0 /* is-state_0 evalWithExtraStorage(VmTyped) */
              && receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithExtraStorage(receiverNodeValue_);
          }
          if ((state_ & 0b10) != 0 /* is-state_0 evalWithoutExtraStorage(VmTyped) */
              && !receiverNodeValue_.hasExtraStorage()) {
            return this.evalWithoutExtraStorage(receiverNodeValue_);
          }
        }
      }
      // Same miss handling as executeGeneric, so a receiver seen first through executeInt also
      // enables the fast path of executeGeneric.
      CompilerDirectives.transferToInterpreterAndInvalidate();
      return executeAndSpecialize(receiverNodeValue);
    }

    /**
     * Shared slow path: it sets bit 0b1 or 0b10 according to hasExtraStorage and returns the long
     * result. Receivers that are not a VmTyped throw, exactly as in the other three nodes.
     */
    private long executeAndSpecialize(Object receiverNodeValue) {
      int state_ = this.state_;
      if (receiverNodeValue instanceof VmTyped) {
        VmTyped receiverNodeValue_ = (VmTyped) receiverNodeValue;
        if (receiverNodeValue_.hasExtraStorage()) {
          state_ = state_ | 0b1 /* add-active evalWithExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithExtraStorage(receiverNodeValue_);
        }
        if (!receiverNodeValue_.hasExtraStorage()) {
          state_ = state_ | 0b10 /* add-active evalWithoutExtraStorage(VmTyped) */;
          this.state_ = state_;
          return evalWithoutExtraStorage(receiverNodeValue_);
        }
      }
      throw new UnsupportedSpecializationException(
          this, new Node[] {this.receiverNode_}, receiverNodeValue);
    }

    @Override
    public NodeCost getCost() {
      int state_ = this.state_;
      // As in the other nodes, 0b01 or 0b10 alone counts as MONOMORPHIC and 0b11 as POLYMORPHIC.
      return state_ == 0 /* is-uninitialized */
          ? NodeCost.UNINITIALIZED
          : (state_ & (state_ - 1)) == 0 ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
    }

    /**
     * The only outside constructor path; the expression becomes the receiver child shared by both
     * execute methods.
     */
    @NeverDefault
    public static ResourceNodes.sha256Int create(ExpressionNode receiverNode) {
      return new sha256IntNodeGen(receiverNode);
    }
  }
}
