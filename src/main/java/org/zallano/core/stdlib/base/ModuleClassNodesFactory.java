/*
 * Provides the relativePathTo node. It evaluates a receiver and one argument, then calls eval only
 * when both values are VmObjectLike, and calls fallback otherwise. The paths already taken are
 * recorded as bits in state_. Inputs outside those bits leave compiled code, and the interpreter
 * sets the needed bit before running the chosen path. The node is built only through create.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmObjectLike;

@GeneratedBy(ModuleClassNodes.class)
public final class ModuleClassNodesFactory {

    /**
     * Node for relativePathTo. The eval path requires both operands to be VmObjectLike; any other
     * mix goes to fallback.
     */
    @GeneratedBy(ModuleClassNodes.relativePathTo.class)
    public static final class relativePathToNodeGen extends ModuleClassNodes.relativePathTo {

        @Child private ExpressionNode receiverNode_;
        @Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 marks eval as active and 0b10 marks fallback. Both bits may end up set, and
         * neither is ever cleared.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private relativePathToNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
                // Both type tests must pass here. A VmObjectLike receiver paired with any other
                // argument skips this branch.
                if ((state & 0b1) != 0 /* is-state_0 eval(VmObjectLike, VmObjectLike) */  && receiverValue_ instanceof VmObjectLike && arg1Value_ instanceof VmObjectLike) {
                    VmObjectLike receiverValue__ = (VmObjectLike) receiverValue_;
                    VmObjectLike arg1Value__ = (VmObjectLike) arg1Value_;
                    return eval(receiverValue__, arg1Value__);
                }
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ ) {
                    // The guard returns false only when both values are VmObjectLike and bit 0b1
                    // is unset, so such input is specialized to eval rather than taken by
                    // fallback.
                    if (fallbackGuard(state, receiverValue_, arg1Value_)) {
                        return fallback(receiverValue_, arg1Value_);
                    }
                }
            }
            // Compiled code folded state_, so it is discarded here before the state can change.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_, arg1Value_);
        }

        private Object executeAndSpecialize(Object receiverValue, Object arg1Value) {
            int state = state_;
            // For example, a VmObjectLike receiver with an argument of another type fails this
            // test, sets bit 0b10 and goes to fallback.
            if (receiverValue instanceof VmObjectLike && arg1Value instanceof VmObjectLike) {
                VmObjectLike receiverValue_ = (VmObjectLike) receiverValue;
                VmObjectLike arg1Value_ = (VmObjectLike) arg1Value;
                state = state_ = state | 0b1 /* add-state_0 eval(VmObjectLike, VmObjectLike) */;
                return eval(receiverValue_, arg1Value_);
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
                // A single bit, 0b01 or 0b10, gives MONOMORPHIC; 0b11 gives POLYMORPHIC.
                if ((state & (state - 1)) == 0 /* is-single-active */ ) {
                    return NodeCost.MONOMORPHIC;
                }
                return NodeCost.POLYMORPHIC;
            }
        }

        @NeverDefault
        public static ModuleClassNodes.relativePathTo create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new relativePathToNodeGen(receiverNode, arg1Node);
        }

        /**
         * Mirrors the eval condition exactly, so fallback never takes input that eval could handle
         * until eval has been recorded.
         */
        private boolean fallbackGuard(int state, Object receiverValue, Object arg1Value) {
            if ((state & 0b1) == 0 /* is-not-state_0 eval(VmObjectLike, VmObjectLike) */  && receiverValue instanceof VmObjectLike && arg1Value instanceof VmObjectLike) {
                return false;
            }
            return true;
        }

    }
}
