/*
 * Supplies the concrete subclass of ApplyVmFunction2Node, which can only be obtained through the
 * static create factory because its constructor is private.
 */
package org.zallano.core.ast.lambda;

/** The node that {@code MapNodesFactory} creates for applying its functions; written by hand. */
public final class ApplyVmFunction2NodeGen extends ApplyVmFunction2Node {
  private ApplyVmFunction2NodeGen() {}

  public static ApplyVmFunction2Node create() {
    return new ApplyVmFunction2NodeGen();
  }
}
