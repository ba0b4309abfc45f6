/*
 * Resolves a bare name at run time, first by walking receivers outward through the frames and then
 * by checking the module scopes. In each frame, argument slot 0 holds the receiver and slot 2
 * holds the enclosing frame. The walk ends where slot 2 is null, which is the case for a method
 * call whose arguments ClassMethod.arguments built. The first object that has the member wins, so
 * an inner receiver shadows outer ones, the module and the base module.
 */
package org.zallano.core.ast.expression.member;

import com.oracle.truffle.api.frame.Frame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.ModuleScope;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmObject;

/**
 * A name that is no local: a property of {@code this} or of an enclosing object (the receivers of
 * the enclosing frames, innermost first), then of the module, then of the base module.
 */
public final class ResolveNameNode extends ExpressionNode {
  private final Identifier name;
  private final ModuleScope module;

  public ResolveNameNode(SourceSection section, Identifier name, ModuleScope module) {
    super(section);
    this.name = name;
    this.module = module;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    // Each step follows slot 2 to the enclosing frame; a frame whose slot 0 is not a VmObject is
    // passed over rather than ending the walk.
    for (Frame f = frame; f != null; f = (Frame) f.getArguments()[2]) {
      if (f.getArguments()[0] instanceof VmObject o && o.hasMember(name)) return o.readMember(name);
    }
    // The module's own object is checked before the base module, so a module-level name shadows a
    // base name of the same spelling.
    for (VmObject o : new VmObject[] {module.getObject(), BaseModule.getModule()}) {
      if (o.hasMember(name)) return o.readMember(name);
    }
    throw new VmException("Cannot find name `" + name + "`.", sourceSection);
  }
}
