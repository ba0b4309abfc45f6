/*
 * Provides the shared base for external member nodes: the receiver expression, the calling
 * module's URI taken from the Truffle stack, and errors that name the running member. The member
 * name in an error comes from the node's own class hierarchy rather than from a stored field.
 */
package org.zallano.core.stdlib;

import com.oracle.truffle.api.Truffle;
import com.oracle.truffle.api.source.SourceSection;
import java.net.URI;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmException;
import org.zallano.core.util.Nullable;

/** The base of the nodes that implement external members: receiver only, one or two arguments. */
public abstract class ExternalNode extends ExpressionNode {
  protected abstract ExpressionNode getReceiverNode();

  /** The URI of the module whose code called the running external member. */
  public static URI callerUri() {
    // iterateFrames stops at the first frame for which the lambda returns non-null, so the result
    // is the URI of the nearest call site that has a source section, or null when none has one.
    return Truffle.getRuntime().iterateFrames(frame -> {
      SourceSection call = frame.getCallNode() == null ? null : frame.getCallNode().getEncapsulatingSourceSection();
      return call == null ? null : call.getSource().getURI();
    });
  }

  /** The error that this member {@code problem}, naming it as {@code Holder.member}. */
  private VmException error(String problem) {
    // The superclass of the running class is taken as the member class, and its enclosing class,
    // minus a trailing "Nodes", names the holder; a node whose class directly extends
    // AnyNodes.getClass reports `Any.getClass`.
    Class<?> member = getClass().getSuperclass();
    String holder = member.getEnclosingClass().getSimpleName().replaceFirst("Nodes$", "");
    return new VmException("`" + holder + "." + member.getSimpleName() + "` " + problem + ".", getSourceSection());
  }

  /** The type error of a member called with values it does not take; names the member and values. */
  protected VmException typeError(Object... values) {
    StringBuilder types = new StringBuilder();
    for (Object value : values) {
      // A separator is added only before the second and later types, so two values give "`A`,
      // `B`".
      types.append(types.length() == 0 ? "" : ", ").append('`').append(BaseModule.classOf(value)).append('`');
    }
    return error("cannot take values of types " + types);
  }

  /** {@code value}, or the error that this member {@code problem} when it is a Java null. */
  public Object orError(@Nullable Object value, String problem) {
    if (value == null) throw error(problem);
    return value;
  }
}
