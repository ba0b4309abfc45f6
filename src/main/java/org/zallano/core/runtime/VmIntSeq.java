/*
 * An immutable inclusive range of Ints, compared and hashed by its two bounds.
 */
package org.zallano.core.runtime;

/** An IntSeq: the Ints from {@code start} to {@code end}, both included. */
public final class VmIntSeq extends VmValue {
  private final long start;
  private final long end;

  public VmIntSeq(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("IntSeq");
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof VmIntSeq s && s.start == start && s.end == end;
  }

  @Override
  public int hashCode() {
    // The order of the bounds matters: 1..3 hashes to 31*1+3 = 34, while 3..1 hashes to 31*3+1 =
    // 94.
    return Long.hashCode(start) * 31 + Long.hashCode(end);
  }
}
