package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmSet;

/**
 * Holds one node class per Set method. Each takes a receiver and one argument and picks between an
 * eval overload and a catch-all fallback, based on the runtime types it has seen.
 */
@GeneratedBy(SetNodes.class)
public final class SetNodesFactory {

    /**
     * Node for filterIndexed. It uses eval when the receiver is a VmSet and the argument is a
     * VmFunction, and fallback for anything else, including null.
     */
    @GeneratedBy(SetNodes.filterIndexed.class)
    public static final class filterIndexedNodeGen extends SetNodes.filterIndexed {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 means the eval path is active and bit 0b10 means the fallback path is active.
         * Bits are only ever added, never cleared. Compiled code treats this field as a constant,
         * so any write must come after invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private filterIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            // The state is read once, so every check in this call sees the same value.
            int state = state_0_;
            // Both children always run, receiver first, before any type check. Their side effects
            // and errors therefore happen in that order whatever the state is.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            // A state of zero means nothing has run yet, so the first call always takes the slow
            // path below.
            if (state != 0 /* is-active */) {
                // Eval is tried before fallback. A matching pair therefore goes to eval once that
                // path is active, even if fallback is also active.
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // The guard keeps fallback from catching eval-typed arguments while eval is not
                // yet active. Such arguments drop through and turn eval on.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // The write to state_0_ below would otherwise leave compiled code running on the old
            // constant value.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The values already computed are passed on, so the children run exactly once per
            // call, even on the slow path.
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        /**
         * Types are checked in the same order as the fast path. Null fails both instanceof tests
         * and goes to fallback.
         */
        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    // The bit is stored before eval runs, so it stays set even if eval throws.
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // Any value that is not a VmSet and VmFunction pair turns on fallback. Both bits can
            // then be set at once.
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only when eval is inactive and the arguments match eval's types.
         * Example: the state is 0b10 and a VmSet with a VmFunction arrives. The guard returns
         * false, the node takes the slow path, and the state becomes 0b11.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Clearing the lowest set bit leaves a nonzero value only when more than one bit
                // is set. For example, 0b01 gives 0, which is monomorphic, while 0b11 gives 0b10,
                // which is polymorphic.
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        /**
         * The constructor is private, so this is the only way to build the node, and it never
         * returns null.
         */
        @NeverDefault
        public static SetNodes.filterIndexed create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new filterIndexedNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for filterIsInstance. It has the same dispatch as the filterIndexed node, but eval
     * takes a VmClass argument instead of a VmFunction.
     */
    @GeneratedBy(SetNodes.filterIsInstance.class)
    public static final class filterIsInstanceNodeGen extends SetNodes.filterIsInstance {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 is eval with a VmSet and a VmClass, and bit 0b10 is fallback. Bits are only
         * added, and any write follows invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private filterIsInstanceNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            int state = state_0_;
            // Both children run, receiver first, before the state is checked.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmClass) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmClass) {
                        VmClass arg1NodeValue__ = (VmClass) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // The guard sends a VmSet with a VmClass to the slow path until eval is active, so
                // fallback never claims that pair.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // This must come before the state write in executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmClass) {
                    VmClass arg1NodeValue_ = (VmClass) arg1NodeValue;
                    // The bit is set before eval runs and stays set if eval throws.
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmClass) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only while bit 0b1 is clear and the pair matches eval's types.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmClass) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmClass)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // Two or more active bits count as polymorphic. For example, 0b11 gives 0b10,
                // which is nonzero.
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static SetNodes.filterIsInstance create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new filterIsInstanceNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for map. Its dispatch is the same as the filterIndexed node: a VmSet with a VmFunction
     * goes to eval, and anything else goes to fallback.
     */
    @GeneratedBy(SetNodes.map.class)
    public static final class mapNodeGen extends SetNodes.map {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 is eval and bit 0b10 is fallback. Bits are only added, and any write follows
         * invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private mapNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            int state = state_0_;
            // Both children run, receiver first, before any type check.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // Fallback is skipped for a VmSet with a VmFunction until eval is active, so that
                // pair specializes eval instead.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // This must come before the state write in executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only while eval is inactive and the arguments match eval's types.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // A single active bit counts as monomorphic and two count as polymorphic.
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static SetNodes.map create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new mapNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for mapNonNull. Its dispatch is the same as the map node, with a VmSet and a VmFunction
     * going to eval.
     */
    @GeneratedBy(SetNodes.mapNonNull.class)
    public static final class mapNonNullNodeGen extends SetNodes.mapNonNull {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 is eval and bit 0b10 is fallback. Bits are only added, and any write follows
         * invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private mapNonNullNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            int state = state_0_;
            // Both children run, receiver first, whatever the state is.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // The guard stops fallback from handling an eval-typed pair before eval has been
                // turned on.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // This must come before the state write in executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only while eval is inactive and the arguments match eval's types.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static SetNodes.mapNonNull create(ExpressionNode receiverNode,
                ExpressionNode arg1Node) {
            return new mapNonNullNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for mapIndexed. It uses eval for a VmSet with a VmFunction and fallback for everything
     * else, including null.
     */
    @GeneratedBy(SetNodes.mapIndexed.class)
    public static final class mapIndexedNodeGen extends SetNodes.mapIndexed {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 is eval and bit 0b10 is fallback. Bits are only added, and any write follows
         * invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private mapIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            int state = state_0_;
            // Both children run, receiver first, before any type check.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // Until eval is active, a matching pair is sent to the slow path rather than to
                // fallback.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // This must come before the state write in executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only while eval is inactive and the arguments match eval's types.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static SetNodes.mapIndexed create(ExpressionNode receiverNode,
                ExpressionNode arg1Node) {
            return new mapIndexedNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for flatMap. A VmSet with a VmFunction goes to eval, and anything else goes to
     * fallback.
     */
    @GeneratedBy(SetNodes.flatMap.class)
    public static final class flatMapNodeGen extends SetNodes.flatMap {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 is eval and bit 0b10 is fallback. Bits are only added, and any write follows
         * invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private flatMapNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            int state = state_0_;
            // Both children run, receiver first, before the state is consulted.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // The guard keeps a VmSet with a VmFunction out of fallback until eval is active.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // This must come before the state write in executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only while eval is inactive and the arguments match eval's types.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static SetNodes.flatMap create(ExpressionNode receiverNode, ExpressionNode arg1Node) {
            return new flatMapNodeGen(receiverNode, arg1Node);
        }

    }

    /**
     * Node for flatMapIndexed. A VmSet with a VmFunction goes to eval, and anything else goes to
     * fallback.
     */
    @GeneratedBy(SetNodes.flatMapIndexed.class)
    public static final class flatMapIndexedNodeGen extends SetNodes.flatMapIndexed {

        @Node.Child private ExpressionNode receiverNode_;
        @Node.Child private ExpressionNode arg1Node_;

        /**
         * Bit 0b1 is eval and bit 0b10 is fallback. Bits are only added, and any write follows
         * invalidation.
         */
        @CompilerDirectives.CompilationFinal private int state_0_;

        private flatMapIndexedNodeGen(ExpressionNode receiverNode, ExpressionNode arg1Node) {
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
            int state = state_0_;
            // Both children run, receiver first, before the state is consulted.
            Object receiverNodeValue_ = receiverNode_.executeGeneric(frameValue);
            Object arg1NodeValue_ = arg1Node_.executeGeneric(frameValue);
            if (state != 0 /* is-active */) {
                if ((state & 0b1) != 0 /* is-state_0 eval(VmSet, VmFunction) */
                        && receiverNodeValue_ instanceof VmSet) {
                    VmSet receiverNodeValue__ = (VmSet) receiverNodeValue_;
                    if (arg1NodeValue_ instanceof VmFunction) {
                        VmFunction arg1NodeValue__ = (VmFunction) arg1NodeValue_;
                        return eval(receiverNodeValue__, arg1NodeValue__);
                    }
                }
                // The guard keeps a matching pair out of fallback until eval has been specialized.
                if ((state & 0b10) != 0 /* is-state_0 fallback(Object, Object) */ && (fallbackGuard_(state, receiverNodeValue_, arg1NodeValue_))) {
                    return fallback(receiverNodeValue_, arg1NodeValue_);
                }
            }
            // This must come before the state write in executeAndSpecialize.
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(receiverNodeValue_, arg1NodeValue_);
        }

        private Object executeAndSpecialize(Object receiverNodeValue, Object arg1NodeValue) {
            int state = state_0_;
            if (receiverNodeValue instanceof VmSet) {
                VmSet receiverNodeValue_ = (VmSet) receiverNodeValue;
                if (arg1NodeValue instanceof VmFunction) {
                    VmFunction arg1NodeValue_ = (VmFunction) arg1NodeValue;
                    this.state_0_ = state = state | 0b1 /* add-state_0 eval(VmSet, VmFunction) */;
                    return eval(receiverNodeValue_, arg1NodeValue_);
                }
            }
            this.state_0_ = state = state | 0b10 /* add-state_0 fallback(Object, Object) */;
            return fallback(receiverNodeValue, arg1NodeValue);
        }

        /**
         * This returns false only while eval is inactive and the arguments match eval's types.
         */
        private boolean fallbackGuard_(int state, Object receiverNodeValue, Object arg1NodeValue) {
            if (((state & 0b1) == 0 /* is-not-state_0 eval(VmSet, VmFunction) */) && (receiverNodeValue instanceof VmSet) && (arg1NodeValue instanceof VmFunction)) {
                return false;
            }
            return true;
        }

        @Override
        public NodeCost getCost() {
            int state = state_0_;
            if (state == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state & (state - 1)) != 0) {
                    return NodeCost.POLYMORPHIC;
                }
                return NodeCost.MONOMORPHIC;
            }
        }

        @NeverDefault
        public static SetNodes.flatMapIndexed create(ExpressionNode receiverNode,
                ExpressionNode arg1Node) {
            return new flatMapIndexedNodeGen(receiverNode, arg1Node);
        }

    }
}
