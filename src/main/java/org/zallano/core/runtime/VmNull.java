/*
 * Language null as a singleton, so an identity check against INSTANCE tests for null; it prints as
 * "null".
 */
package org.zallano.core.runtime;

/** The language's {@code null}: one shared instance. */
public final class VmNull extends VmValue {
  public static final VmNull INSTANCE = new VmNull();

  private VmNull() {}

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("Null");
  }

  @Override
  public String toString() {
    return "null";
  }
}
