/*
 * Shared helpers for the collection members: ordering two values, calling a language function as a
 * comparator or predicate and checking the type of its result, turning a value into text, and
 * picking an element by position. The positional helpers give a Java null when there is no
 * element. orNull then turns that into the language's null, so each caller decides between
 * returning null and raising an error.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.source.SourceSection;
import java.util.List;
import org.zallano.core.ast.type.TypeNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.util.Nullable;

/**
 * What the members of Set, Listing and Map share: the ordering of values, applying predicates and
 * comparators, the text of a value, and the elements at the ends of a sequence.
 */
final class Elements {
  private Elements() {}

  /** Orders two values: Ints and Floats together, or two Strings; anything else is an error naming both. */
  static int compare(Object a, Object b, @Nullable SourceSection section) {
    // Two Ints compare exactly as longs. Only a mix with a Float goes through doubles: 2 against
    // 2.5 gives Double.compare(2.0, 2.5), which is -1.
    if (a instanceof Long x && b instanceof Long y) return Long.compare(x, y);
    if ((a instanceof Long || a instanceof Double) && (b instanceof Long || b instanceof Double)) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    // Strings order by UTF-16 code units through String.compareTo, so "B" comes before "a".
    if (a instanceof String x && b instanceof String y) return x.compareTo(y);
    throw new VmException("Cannot compare " + TypeNode.describe(a) + " with " + TypeNode.describe(b) + ".", section);
  }

  /** Applies a comparator {@code (a, b) -> Int}: negative when a comes first. */
  static int compareWith(VmFunction comparator, Object a, Object b, @Nullable SourceSection section) {
    Object result = comparator.apply(a, b);
    // Only the sign of the comparator's result is kept, so callers always see -1, 0 or 1, whatever
    // magnitude the function returns.
    if (result instanceof Long l) return Long.signum(l);
    throw new VmException("A comparator must give an Int, but gave " + TypeNode.describe(result) + ".", section);
  }

  /** Applies a predicate, whose result must be a Boolean. */
  static boolean test(VmFunction predicate, @Nullable SourceSection section, Object... args) {
    Object result = predicate.apply(args);
    if (result instanceof Boolean b) return b;
    throw new VmException("A predicate must give a Boolean, but gave a value of type `" + BaseModule.classOf(result) + "`.",
        section);
  }

  /** The text of a value, as {@code toString()} gives it: a String is itself, others their pcf text. */
  static String text(Object value) {
    return value instanceof String s ? s : PcfRenderer.renderValue(value);
  }

  /** The element at {@code index} (negative: from the end), or null (a Java null) when there is none. */
  static @Nullable Object at(List<?> elements, int index) {
    // A negative index counts from the end. With three elements, -1 gives 2 and -4 gives -1, which
    // the range check below turns into null.
    int i = index < 0 ? elements.size() + index : index;
    return i >= 0 && i < elements.size() ? elements.get(i) : null;
  }

  /** The only element, or null (a Java null) unless there is exactly one. */
  static @Nullable Object single(List<?> elements) {
    return elements.size() == 1 ? elements.get(0) : null;
  }

  /** {@code value}, or the language's null for a Java null. */
  static Object orNull(@Nullable Object value) {
    return value == null ? VmNull.INSTANCE : value;
  }
}
