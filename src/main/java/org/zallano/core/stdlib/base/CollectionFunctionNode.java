/*
 * Builds a collection for a base function call, choosing the kind by the function name given at
 * construction.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.frame.VirtualFrame;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmPair;
import org.zallano.core.runtime.VmSet;

/**
 * The base functions that build a value from their arguments (argument 3 on of the frame):
 * {@code List(e...)}, {@code Set(e...)}, {@code Map(k1, v1, ...)}, {@code Pair(a, b)} and
 * {@code IntSeq(start, endInclusive)}.
 */
public final class CollectionFunctionNode extends ExpressionNode {
  private final String function;

  public CollectionFunctionNode(String function) {
    super(null);
    this.function = function;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    Object[] all = frame.getArguments();
    // The first three frame arguments are not values of the call, so the sublist is a view that
    // starts at the fourth.
    List<Object> args = Arrays.asList(all).subList(3, all.length);
    switch (function) {
      case "List":
        return new VmList(args);
      case "Set":
        return new VmSet(args);
      case "Map":
        // An odd count cannot be paired: Map("a", 1, "b") has three arguments and fails.
        if (args.size() % 2 != 0) {
          throw new VmException("`Map` expects keys and values in pairs but got " + args.size() + " arguments.", null);
        }
        LinkedHashMap<Object, Object> entries = new LinkedHashMap<>();
        // A repeated key keeps its first position but takes the later value, so Map("a", 1, "a",
        // 2) has one entry, "a" to 2.
        for (int i = 0; i < args.size(); i += 2) entries.put(args.get(i), args.get(i + 1));
        return new VmMap(entries);
      case "Pair":
        return new VmPair(args.get(0), args.get(1));
      // Any name other than the four above is built as an IntSeq, and only when both bounds are
      // Longs.
      default:
        if (args.get(0) instanceof Long start && args.get(1) instanceof Long end) return new VmIntSeq(start, end);
        throw new VmException("`IntSeq` cannot take values of types `" + BaseModule.classOf(args.get(0)) + "`, `"
            + BaseModule.classOf(args.get(1)) + "`.", null);
    }
  }
}
