/*
 * Wraps BaseModule.classOf in a node; the frame argument is not consulted.
 */
package org.zallano.core.ast.internal;

import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;

/** Gives the class of a value. */
public final class GetClassNode extends Node {
  public VmClass executeWith(VirtualFrame frame, Object value) {
    return BaseModule.classOf(value);
  }
}
