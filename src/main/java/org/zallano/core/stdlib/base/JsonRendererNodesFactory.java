/*
 * Provides the nodes renderDocument and renderValue. Each one evaluates a receiver expression and
 * one argument expression, then sends both values to eval when the receiver is a VmTyped, or to
 * fallback for any other receiver. Each node records in a bit field which of those two paths it
 * has taken, and compiled code relies on that field. An input the field does not yet cover sends
 * execution back to the interpreter, which invalidates compiled code, sets the missing bit and
 * runs the chosen path. Nodes are built only through the static create methods.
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
 * Holder for the two node classes; it keeps no state of its own.
 */
@GeneratedBy(JsonRendererNodes.class)
public final class JsonRendererNodesFactory {

    /**
     * Node for renderDocument that chooses between eval and fallback by the receiver's type and
     * remembers each choice in state_.
     */
    @GeneratedBy(JsonRendererNodes.renderDocument.class)
    public static final class renderDocumentNodeGen extends JsonRendererNodes.renderDocument {

        /**
         * Both children are adopted into the node tree and run on every execution, receiver first
         * and then the argument.
         */
        @Child private ExpressionNode receiverNode_;
        @Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 marks the VmTyped path as active and bit 0b10 marks the fallback path. Bits are
         * only ever set, so the value goes from 0 to at most 0b11. CompilationFinal lets compiled
         * code fold this field as a constant, which is why every write to it comes after an
         * invalidation.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        /**
         * Private, so every instance comes from create.
         */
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
            // The field is read once into a local so that all checks below test the same value.
            int state = state_;
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1Value_ = arg1Node_.executeGeneric(frameValue);
            // A state of 0 means no path has run yet, so execution goes straight to
            // specialization.
            if (state != 0 /* is-active */ ) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmTyped, Object) */  && receiverValue_ instanceof VmTyped) {
                    VmTyped receiverValue__ = (VmTyped) receiverValue_;
                    return eval(receiverValue__, arg1Value_);
                }
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
                    // The guard stops fallback from taking a VmTyped receiver while the eval bit
                    // is unset. For example, with state 0b10 and a VmTyped receiver it returns
                    // false, control falls through, and specialization sets state to 0b11.
                    if (fallbackGuard(state, receiverValue_, arg1Value_)) {
                        return fallback(receiverValue_, arg1Value_);
                    }
                }
            }
            // Reaching this point means the recorded state does not cover these inputs. Compiled
            // code folded the old state_, so it must be left and discarded before state_ changes.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_, arg1Value_);
        }

        /**
         * Picks the path in the interpreter, sets its bit and runs it with the values already
         * computed, so the children are never evaluated twice.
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
                // A state with a single set bit means one path: 0b01 & 0b00 is 0, giving
                // MONOMORPHIC, while 0b11 & 0b10 is 0b10, giving POLYMORPHIC.
                if ((state & (state - 1)) == 0 /* is-single-active */ ) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        /**
         * NeverDefault states that this factory never returns null.
         */
        @NeverDefault
        public static JsonRendererNodes.renderDocument create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new renderDocumentNodeGen(receiverNode, arg1Node);
        }

        /**
         * Returns false only for input that eval could take while the eval bit is still unset;
         * arg1 never changes the answer.
         */
        private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
            if ((state & 0b1) == 0 /* is-not-state_0 eval(VmTyped, Object) */  && receiverValue instanceof VmTyped) {
                return false;
            }
            return true;
        }

    }
    /**
     * Same dispatch as renderDocumentNodeGen, but for renderValue: VmTyped receivers go to eval
     * and all others go to fallback, using the same two bits.
     */
    @GeneratedBy(JsonRendererNodes.renderValue.class)
    public static final class renderValueNodeGen extends JsonRendererNodes.renderValue {

        @Child private ExpressionNode receiverNode_;
        @Child private ExpressionNode arg1Node_;

        /**
         * Holds the same bit meanings as in renderDocumentNodeGen: 0b1 for eval and 0b10 for
         * fallback. Bits are never cleared.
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
                if ((state & 0b1) != 0 /* is-state_0 eval(VmTyped, Object) */  && receiverValue_ instanceof VmTyped) {
                    VmTyped receiverValue__ = (VmTyped) receiverValue_;
                    return eval(receiverValue__, arg1Value_);
                }
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
                    // A VmTyped receiver reaches fallback here only once bit 0b1 is already set;
                    // before that the guard sends it on to specialization.
                    if (fallbackGuard(state, receiverValue_, arg1Value_)) {
                        return fallback(receiverValue_, arg1Value_);
                    }
                }
            }
            // The state must be invalidated before executeAndSpecialize writes state_, because
            // compiled code treated the old value as constant.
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
                // Clearing the lowest set bit leaves 0 only when exactly one path is active.
                if ((state & (state - 1)) == 0 /* is-single-active */ ) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @NeverDefault
        public static JsonRendererNodes.renderValue create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new renderValueNodeGen(receiverNode, arg1Node);
        }

        /**
         * Gives the same answer whatever arg1Value is.
         */
        private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
            if ((state & 0b1) == 0 /* is-not-state_0 eval(VmTyped, Object) */  && receiverValue instanceof VmTyped) {
                return false;
            }
            return true;
        }

    }
}
