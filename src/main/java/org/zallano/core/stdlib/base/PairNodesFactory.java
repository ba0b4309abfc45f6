/*
 * Provides four one-operand nodes: first, second, key and value. Each evaluates its receiver and,
 * when the value is a VmPair, passes it to its own eval. Each node has only one path, so state_
 * holds a single bit that marks whether eval has run. A receiver that is not a VmPair throws
 * UnsupportedSpecializationException and leaves the state as it was. All four nodes follow the
 * same sequence: check the recorded bit, else drop to the interpreter, set the bit and call eval.
 * Instances come only from create.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmPair;

/**
 * Namespace for the four pair accessor nodes; it keeps no state.
 */
@GeneratedBy(PairNodes.class)
public final class PairNodesFactory {

    /**
     * Node for first. It accepts only VmPair receivers and has no fallback path.
     */
    @GeneratedBy(PairNodes.first.class)
    public static final class firstNodeGen extends PairNodes.first {

        @Child private ExpressionNode receiverNode_;

        /**
         * Only bit 0b1 is used. It is set by the first VmPair receiver and never cleared.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private firstNodeGen(ExpressionNode receiverNode) {
            this.receiverNode_ = receiverNode;
        }

        @Override
        protected ExpressionNode getReceiverNode() {
            return receiverNode_;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            // Before any VmPair has been seen, state is 0 and execution skips to specialization.
            if (state != 0 /* is-active */ ) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmPair) */  && receiverValue_ instanceof VmPair) {
                    VmPair receiverValue__ = (VmPair) receiverValue_;
                    return eval(receiverValue__);
                }
            }
            // Any receiver not matched above reaches this point, so a non-VmPair leaves compiled
            // code and invalidates it on each such call.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_);
        }

        /**
         * Sets the bit and calls eval for a VmPair. Any other value is rejected without touching
         * state_.
         */
        private Object executeAndSpecialize(Object receiverValue) {
            int state = state_;
            if (receiverValue instanceof VmPair) {
                VmPair receiverValue_ = (VmPair) receiverValue;
                state = state_ = state | 0b1 /* add-state_0 eval(VmPair) */;
                return eval(receiverValue_);
            }
            // The exception names the receiver child and the value that failed, so the error
            // points at the operand that was not a VmPair.
            throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0 /* is-uninitialized */ ) {
                return NodeCost.UNINITIALIZED;
            } else {
                // The only possible nonzero state is 0b1, so any active node is MONOMORPHIC.
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * NeverDefault states that this factory never returns null.
         */
        @NeverDefault
        public static PairNodes.first create(ExpressionNode receiverNode) {
            return new firstNodeGen(receiverNode);
        }

    }
    /**
     * Node for second, with the same single VmPair path as firstNodeGen.
     */
    @GeneratedBy(PairNodes.second.class)
    public static final class secondNodeGen extends PairNodes.second {

        @Child private ExpressionNode receiverNode_;

        /**
         * Single bit 0b1 meaning that eval for a VmPair has run at least once.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private secondNodeGen(ExpressionNode receiverNode) {
            this.receiverNode_ = receiverNode;
        }

        @Override
        protected ExpressionNode getReceiverNode() {
            return receiverNode_;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            if (state != 0 /* is-active */ ) {
                // Both conditions must hold. An active node given a non-VmPair still drops to the
                // code below.
                if ((state & 0b1) != 0 /* is-state_0 eval(VmPair) */  && receiverValue_ instanceof VmPair) {
                    VmPair receiverValue__ = (VmPair) receiverValue_;
                    return eval(receiverValue__);
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // Rejected input does not set the bit, so each such call repeats this invalidation and
            // throws again.
            return executeAndSpecialize(receiverValue_);
        }

        private Object executeAndSpecialize(Object receiverValue) {
            int state = state_;
            if (receiverValue instanceof VmPair) {
                VmPair receiverValue_ = (VmPair) receiverValue;
                state = state_ = state | 0b1 /* add-state_0 eval(VmPair) */;
                return eval(receiverValue_);
            }
            // Thrown with state unchanged, so the node stays UNINITIALIZED if no VmPair has
            // arrived yet.
            throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0 /* is-uninitialized */ ) {
                return NodeCost.UNINITIALIZED;
            } else {
                // With one possible bit, any nonzero state means exactly one path.
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static PairNodes.second create(ExpressionNode receiverNode) {
            return new secondNodeGen(receiverNode);
        }

    }
    /**
     * Node for key, accepting only VmPair receivers and throwing for anything else.
     */
    @GeneratedBy(PairNodes.key.class)
    public static final class keyNodeGen extends PairNodes.key {

        @Child private ExpressionNode receiverNode_;

        /**
         * Goes from 0 to 0b1 the first time eval runs, and stays there.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private keyNodeGen(ExpressionNode receiverNode) {
            this.receiverNode_ = receiverNode;
        }

        @Override
        protected ExpressionNode getReceiverNode() {
            return receiverNode_;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            if (state != 0 /* is-active */ ) {
                // For example, with state 0b1 and a VmPair receiver, eval runs directly without
                // leaving compiled code.
                if ((state & 0b1) != 0 /* is-state_0 eval(VmPair) */  && receiverValue_ instanceof VmPair) {
                    VmPair receiverValue__ = (VmPair) receiverValue_;
                    return eval(receiverValue__);
                }
            }
            // Invalidation comes before specialization because compiled code folded state_ as a
            // constant.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_);
        }

        private Object executeAndSpecialize(Object receiverValue) {
            int state = state_;
            if (receiverValue instanceof VmPair) {
                VmPair receiverValue_ = (VmPair) receiverValue;
                state = state_ = state | 0b1 /* add-state_0 eval(VmPair) */;
                return eval(receiverValue_);
            }
            // No bit exists for non-VmPair input, so the value is reported with the receiver child
            // instead of being recorded.
            throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0 /* is-uninitialized */ ) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Always MONOMORPHIC once eval has run, because a second path does not exist.
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static PairNodes.key create(ExpressionNode receiverNode) {
            return new keyNodeGen(receiverNode);
        }

    }
    /**
     * Node for value, with the same VmPair-only behaviour as the other three accessors.
     */
    @GeneratedBy(PairNodes.value.class)
    public static final class valueNodeGen extends PairNodes.value {

        @Child private ExpressionNode receiverNode_;

        /**
         * Bit 0b1 is set on the first VmPair receiver; no other bit is used.
         */
        private @CompilerDirectives.CompilationFinal int state_;

        private valueNodeGen(ExpressionNode receiverNode) {
            this.receiverNode_ = receiverNode;
        }

        @Override
        protected ExpressionNode getReceiverNode() {
            return receiverNode_;
        }

        @Override
        public Object executeGeneric(VirtualFrame frameValue) {
            int state = state_;
            Object receiverValue_ = receiverNode_.executeGeneric(frameValue);
            if (state != 0 /* is-active */ ) {
                // This is the only fast path; every other case goes through the interpreter.
                if ((state & 0b1) != 0 /* is-state_0 eval(VmPair) */  && receiverValue_ instanceof VmPair) {
                    VmPair receiverValue__ = (VmPair) receiverValue_;
                    return eval(receiverValue__);
                }
            }
            // When state is 0, or the receiver is not a VmPair, compiled code is left and
            // invalidated here.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverValue_);
        }

        private Object executeAndSpecialize(Object receiverValue) {
            int state = state_;
            if (receiverValue instanceof VmPair) {
                VmPair receiverValue_ = (VmPair) receiverValue;
                state = state_ = state | 0b1 /* add-state_0 eval(VmPair) */;
                return eval(receiverValue_);
            }
            // Failing input leaves state_ unchanged, so later VmPair receivers still specialize
            // normally.
            throw new UnsupportedSpecializationException(this, new Node[] {receiverNode_}, receiverValue);
        }

        @Override
        public NodeCost getCost() {
            int state = state_;
            if (state == 0 /* is-uninitialized */ ) {
                return NodeCost.UNINITIALIZED;
            } else {
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * NeverDefault states that the returned node is never null.
         */
        @NeverDefault
        public static PairNodes.value create(ExpressionNode receiverNode) {
            return new valueNodeGen(receiverNode);
        }

    }
}
