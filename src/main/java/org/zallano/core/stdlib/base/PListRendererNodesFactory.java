/*
 * Provides the PList nodes renderDocument and renderValue. Both evaluate a receiver and one
 * argument, then pass them to eval when the receiver is a VmTyped, or to fallback for any other
 * receiver. The paths a node has used are stored as bits in state_, which compiled code treats as
 * fixed. An unseen combination returns to the interpreter, invalidates compiled code and adds its
 * bit before running. Instances come only from the create methods.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmTyped;

/**
 * Only a namespace for the two node classes; it has no fields.
 */
@GeneratedBy(PListRendererNodes.class)
public final class PListRendererNodesFactory {

    /**
     * Node for the PList renderDocument. It selects eval for VmTyped receivers and fallback for
     * every other receiver, caching the selection in state_.
     */
    @GeneratedBy(PListRendererNodes.renderDocument.class)
    public static final class renderDocumentNodeGen extends PListRendererNodes.renderDocument {

        /**
         * Each child runs on every execution, the receiver before the argument, even when the
         * result goes to fallback.
         */
        @Child private ExpressionNode receiverNode_;
        @Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 means eval has been used and 0b10 means fallback has been used. Bits are added
         * and never removed, so state_ only grows up to 0b11.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private renderDocumentNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            this.receiverNode_ = receiverNode;
            this.arg1Node_ = arg1Node;
        }

        @Override
        protected ExpressionNode getReceiverNode() {
            return receiverNode_;
        }

        @Override
        public ExpressionNode getArg1Node() {
            return arg1Node_;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            // Both children are evaluated before any state check, so their side effects happen on
            // every path, including specialization.
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
            // When state is 0 nothing has been recorded, so both checks below are skipped.
            if (state != 0 /* is-active */ ) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmTyped, Object) */  && receiverValue_ instanceof VmTyped) {
                    VmTyped receiverValue__ = (VmTyped) receiverValue_;
                    return eval(receiverValue__, arg1Value_);
                }
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
                    // Lets fallback run unless the receiver is a VmTyped and eval has not been
                    // recorded. In that one case, specialization adds bit 0b1 first.
                    if (fallbackGuard(state, receiverValue_, arg1Value_)) {
                        return fallback(receiverValue_, arg1Value_);
                    }
                }
            }
            // state_ is a compile-time constant in compiled code, so that code is invalidated here
            // before specialization changes the field.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_, arg1Value_);
        }

        /**
         * Runs in the interpreter only. It sets the bit for the path it picks, then calls that
         * path with the values already computed.
         */
        private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
            int state = state_;
            if (receiverValue instanceof VmTyped) {
                VmTyped receiverValue_ = (VmTyped) receiverValue;
                state = state_ = state | 0b1 /* add-state_0 eval(VmTyped, Object) */;
                return eval(receiverValue_, arg1Value);
            }
            state = state_ = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverValue, arg1Value);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0 /* is-uninitialized */ ) {
                return NodeCost.UNINITIALIZED;
            } else {
                // For example, state 0b10 gives 0b10 & 0b01, which is 0, so the result is
                // MONOMORPHIC. State 0b11 leaves 0b10, so the result is POLYMORPHIC.
                if ((state & (state - 1)) == 0 /* is-single-active */ ) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        /**
         * NeverDefault states that the returned node is never null.
         */
        @NeverDefault
        public static PListRendererNodes.renderDocument create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new renderDocumentNodeGen(receiverNode, arg1Node);
        }

        /**
         * The check depends only on the eval bit and the receiver's type.
         */
        private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
            if ((state & 0b1) == 0 /* is-not-state_0 eval(VmTyped, Object) */  && receiverValue instanceof VmTyped) {
                return false;
            }
            return true;
        }

    }
    /**
     * Node for the PList renderValue, using the same dispatch and bit layout as
     * renderDocumentNodeGen.
     */
    @GeneratedBy(PListRendererNodes.renderValue.class)
    public static final class renderValueNodeGen extends PListRendererNodes.renderValue {

        @Child private ExpressionNode receiverNode_;
        @Child private ExpressionNode arg1Node_;

        /**
         * 0b1 means the eval path is active and 0b10 means fallback is active. The field never
         * goes back to 0 once set.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private renderValueNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            this.receiverNode_ = receiverNode;
            this.arg1Node_ = arg1Node;
        }

        @Override
        protected ExpressionNode getReceiverNode() {
            return receiverNode_;
        }

        @Override
        public ExpressionNode getArg1Node() {
            return arg1Node_;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */ ) {
                // With both bits set, a VmTyped receiver always takes this branch and other
                // receivers fall to the fallback check.
                if ((state & 0b1) != 0 /* is-state_0 eval(VmTyped, Object) */  && receiverValue_ instanceof VmTyped) {
                    VmTyped receiverValue__ = (VmTyped) receiverValue_;
                    return eval(receiverValue__, arg1Value_);
                }
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
                    // Returns false only for a VmTyped receiver seen while bit 0b1 is unset, which
                    // sends it on to specialization.
                    if (fallbackGuard(state, receiverValue_, arg1Value_)) {
                        return fallback(receiverValue_, arg1Value_);
                    }
                }
            }
            // The field is about to change, so compiled code that assumed the old value has to be
            // dropped first.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_, arg1Value_);
        }

        private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
            int state = state_;
            if (receiverValue instanceof VmTyped) {
                VmTyped receiverValue_ = (VmTyped) receiverValue;
                state = state_ = state | 0b1 /* add-state_0 eval(VmTyped, Object) */;
                return eval(receiverValue_, arg1Value);
            }
            state = state_ = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverValue, arg1Value);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0 /* is-uninitialized */ ) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Exactly one set bit means one path is in use.
                if ((state & (state - 1)) == 0 /* is-single-active */ ) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @NeverDefault
        public static PListRendererNodes.renderValue create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new renderValueNodeGen(receiverNode, arg1Node);
        }

        /**
         * Returns true for every non-VmTyped receiver, whatever the state.
         */
        private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
            if ((state & 0b1) == 0 /* is-not-state_0 eval(VmTyped, Object) */  && receiverValue instanceof VmTyped) {
                return false;
            }
            return true;
        }

    }
}
