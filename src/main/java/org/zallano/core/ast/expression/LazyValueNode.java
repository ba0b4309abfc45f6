/*
 * Calls its supplier on the first execution and returns the kept result on every later one.
 */
package org.zallano.core.ast.expression;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import java.util.function.Supplier;
import org.zallano.core.ast.ExpressionNode;

/** A value made once, when first read: a class declaration or an imported module. */
public final class LazyValueNode extends ExpressionNode {
  private final Supplier<Object> supplier;
  private Object value;

  public LazyValueNode(SourceSection section, Supplier<Object> supplier) {
    super(section);
    this.supplier = supplier;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // null marks a value not yet made, so a supplier that throws is called again on the next read.
    if (value == null) value = supplier.get();
    return value;
  }
}
