/*
 * Evaluates a constraint body and sends its result to one of three handlers: a boolean result, a
 * VmFunction result applied through a cached one-argument apply node, or any other value. The
 * stateBits mask records which handlers have been activated: 0b1 for boolean, 0b10 for function
 * and 0b100 for other. execute reads the mask once and takes a boolean-only path when only 0b1 is
 * set. A value that no active handler covers leaves compiled code, and executeAndSpecialize ORs in
 * the matching bit before handling it, so bits are only ever added.
 */
package org.zallano.core.ast.type;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.api.source.SourceSection;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.lambda.ApplyVmFunction1Node;
import org.zallano.core.runtime.VmFunction;

@GeneratedBy(TypeConstraintNode.class)
public final class TypeConstraintNodeGen extends TypeConstraintNode {

    @Node.Child
    private ExpressionNode bodyNode;

    @CompilerDirectives.CompilationFinal
    private int stateBits;

    @Node.Child
    private ApplyVmFunction1Node applyNode;

    private TypeConstraintNodeGen(SourceSection sourceSection, ExpressionNode bodyNode) {
        super(sourceSection);
        this.bodyNode = bodyNode;
    }

    /**
     * Blocks the fallback from taking a Boolean or VmFunction while that type's own bit is clear.
     * Such a value then reaches executeAndSpecialize and gets its own handler instead of being
     * handled as an unknown value.
     */
    private boolean fallbackGuard(int stateBits, Object bodyValue) {
        if ((stateBits & 0b1) == 0 /* is-not Boolean_ */
                && bodyValue instanceof Boolean) {
            return false;
        }
        if ((stateBits & 0b10) == 0 /* is-not VmFunction_ */
                && bodyValue instanceof VmFunction) {
            return false;
        }
        return true;
    }

    @Override
    public void execute(VirtualFrame frame) {
        int stateBits_ = stateBits;
        // Example: with stateBits 0b001, the test (0b001 & 0b110) == 0 holds and the mask is
        // non-zero, so the boolean path runs. With 0b011 or 0, the generic path runs, and the != 0
        // test keeps an untouched node off the boolean path.
        if ((stateBits_ & 0b110) == 0b0 /* only-active Boolean_ */ && stateBits_ != 0) {
            executeBoolean(stateBits_, frame);
        } else {
            executeGeneric(stateBits_, frame);
        }
    }

    private void executeBoolean(int stateBits, VirtualFrame frame) {
        boolean bodyValue_;
        try {
            bodyValue_ = bodyNode.executeBoolean(frame);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            executeAndSpecialize(frame, ex.getResult());
            return;
        }
        assert (stateBits & 0b1 /* is-active Boolean_ */) != 0;
        eval(frame, bodyValue_);
    }

    private void executeGeneric(int stateBits, VirtualFrame frame) {
        Object bodyValue_ = bodyNode.executeGeneric(frame);
        // A zero mask means nothing has been seen yet, so every branch is skipped and the value
        // goes straight to specialization.
        if (stateBits != 0 /* only-active Boolean_ VmFunction_ fallback */) {
            if ((stateBits & 0b1) != 0 /* is-active Boolean_ */
                    && bodyValue_ instanceof Boolean) {
                boolean bodyValue__ = (boolean) bodyValue_;
                eval(frame, bodyValue__);
                return;
            }
            if ((stateBits & 0b10) != 0 /* is-active VmFunction_ */
                    && bodyValue_ instanceof VmFunction) {
                VmFunction function = (VmFunction) bodyValue_;
                ApplyVmFunction1Node applyNode_ = this.applyNode;
                // applyNode is read into a local once. While it is null, the function handler
                // cannot run and the value falls through to specialization.
                if (applyNode_ != null) {
                    eval(frame, function, applyNode_);
                    return;
                }
            }
            if ((stateBits & 0b100) != 0 /* is-active fallback */ && fallbackGuard(stateBits, bodyValue_)) {
                fallback(bodyValue_);
                return;
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(frame, bodyValue_);
    }

    private void executeAndSpecialize(VirtualFrame frame, Object bodyValue) {
        int stateBits = this.stateBits;
        if (bodyValue instanceof Boolean) {
            boolean bodyValue_ = (boolean) bodyValue;
            this.stateBits = stateBits = stateBits | 0b1 /* add-active Boolean_ */;
            eval(frame, bodyValue_);
            return;
        }
        if (bodyValue instanceof VmFunction) {
            VmFunction function = (VmFunction) bodyValue;
            // insert adopts the new apply node as a child of this node before it is published in
            // the field.
            ApplyVmFunction1Node applyNode_ = insert(TypeConstraintNode.createApplyNode());
            Objects.requireNonNull(
                    applyNode_,
                    "Specialization 'eval(VirtualFrame, VmFunction, ApplyVmFunction1Node)' cache 'applyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence keeps the stores made while building and inserting the apply node ahead of
            // the stores that publish it in applyNode and stateBits.
            VarHandle.storeStoreFence();
            this.applyNode = applyNode_;
            this.stateBits = stateBits = stateBits | 0b10 /* add-active VmFunction_ */;
            eval(frame, function, applyNode_);
            return;
        }
        this.stateBits = stateBits = stateBits | 0b100 /* add-active fallback */;
        fallback(bodyValue);
    }

    @Override
    public NodeCost getCost() {
        int stateBits = this.stateBits;
        if (stateBits == 0b0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so the result is zero only when exactly one
            // bit is set. For example, 0b100 gives MONOMORPHIC and 0b101 gives POLYMORPHIC.
            if ((stateBits & (stateBits - 1)) == 0 /* is-single-active */) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * The node starts with stateBits 0, so its first execute always goes through
     * executeAndSpecialize.
     */
    @NeverDefault
    public static TypeConstraintNode create(SourceSection sourceSection, ExpressionNode bodyNode) {
        return new TypeConstraintNodeGen(sourceSection, bodyNode);
    }
}
