/*
 * Unboxing checks for generated specializations: each returns the primitive when the value has the
 * expected box, and otherwise throws UnexpectedResultException carrying the value.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.nodes.UnexpectedResultException;

/** The unboxing checks that generated nodes call. */
public final class VmTypesGen {
  private VmTypesGen() {}

  public static boolean expectBoolean(Object value) throws UnexpectedResultException {
    if (value instanceof Boolean b) return b;
    throw new UnexpectedResultException(value);
  }

  public static long expectLong(Object value) throws UnexpectedResultException {
    if (value instanceof Long l) return l;
    throw new UnexpectedResultException(value);
  }
}
