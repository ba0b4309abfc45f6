/*
 * Runs a for generator inside an object body. It evaluates the iterable, walks its keys and
 * values, optionally checks each against the declared types, writes them into frame slots, and
 * then runs the child generators for that iteration. Objects yield element indices or entry keys
 * with their values, Lists and Sets yield running indices, Maps yield their entries, and IntSeqs
 * yield an offset and a value. Each iteration snapshots the frame into data.scope, so members
 * generated in that iteration keep that iteration's bindings. The outer scope is restored once the
 * loop ends.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.Truffle;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.MaterializedFrame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import java.util.Map;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.type.TypeNode;
import org.zallano.core.ast.type.UnresolvedTypeNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.util.Nullable;

/**
 * {@code for (key, value in iterable) { ... }}: runs its members once for each key (an index or an
 * entry key) and value, bound in frame slots; the members generated keep that iteration's bindings.
 */
public abstract class GeneratorForNode extends GeneratorMemberNode {
  private final SourceSection sourceSection;
  /**
   * Frame slot that receives the key on each iteration. It is written only when hasKeyIdentifier
   * is set, and valueSlot likewise only when hasValueIdentifier is set.
   */
  private final int keySlot;
  private final int valueSlot;
  @Child private ExpressionNode iterableNode;
  /**
   * Type annotations as parsed. They are resolved into keyTypeNode and valueTypeNode on the first
   * execute, and stay null when no type was written.
   */
  private final @Nullable UnresolvedTypeNode unresolvedKeyTypeNode;
  private final @Nullable UnresolvedTypeNode unresolvedValueTypeNode;
  @Child private @Nullable TypeNode keyTypeNode;
  @Child private @Nullable TypeNode valueTypeNode;
  /**
   * Body generators, all run in order once per iteration against the same parent and ObjectData.
   */
  @Children private final GeneratorMemberNode[] childNodes;
  private final boolean hasKeyIdentifier;
  private final boolean hasValueIdentifier;

  protected GeneratorForNode(SourceSection sourceSection, int keySlot, int valueSlot, ExpressionNode iterableNode,
      @Nullable UnresolvedTypeNode unresolvedKeyTypeNode, @Nullable UnresolvedTypeNode unresolvedValueTypeNode,
      GeneratorMemberNode[] childNodes, boolean hasKeyIdentifier, boolean hasValueIdentifier) {
    this.sourceSection = sourceSection;
    this.keySlot = keySlot;
    this.valueSlot = valueSlot;
    this.iterableNode = iterableNode;
    this.unresolvedKeyTypeNode = unresolvedKeyTypeNode;
    this.unresolvedValueTypeNode = unresolvedValueTypeNode;
    this.childNodes = childNodes;
    this.hasKeyIdentifier = hasKeyIdentifier;
    this.hasValueIdentifier = hasValueIdentifier;
  }

  @Override
  public void execute(VirtualFrame frame, Object parent, ObjectData data) {
    // Type nodes are resolved lazily on first execution and adopted into the tree with insert. On
    // later executions the null check skips resolution.
    if (keyTypeNode == null && unresolvedKeyTypeNode != null) keyTypeNode = insert(unresolvedKeyTypeNode.resolve());
    if (valueTypeNode == null && unresolvedValueTypeNode != null) valueTypeNode = insert(unresolvedValueTypeNode.resolve());
    // The enclosing scope is saved because run replaces data.scope on every iteration. Restoring
    // it afterwards lets generators that follow the loop capture the outer frame again.
    MaterializedFrame scope = data.scope;
    executeWithIterable(frame, parent, data, iterableNode.executeGeneric(frame));
    data.scope = scope;
  }

  protected abstract void executeWithIterable(VirtualFrame frame, Object parent, ObjectData data, Object iterable);

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmListing iterable) {
    evalObject(frame, parent, data, iterable);
  }

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmMapping iterable) {
    evalObject(frame, parent, data, iterable);
  }

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmDynamic iterable) {
    evalObject(frame, parent, data, iterable);
  }

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmList iterable) {
    evalCollection(frame, parent, data, iterable);
  }

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmMap iterable) {
    for (Map.Entry<Object, Object> entry : iterable.entries().entrySet()) {
      run(frame, parent, data, entry.getKey(), entry.getValue());
    }
  }

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmSet iterable) {
    evalCollection(frame, parent, data, iterable);
  }

  void eval(VirtualFrame frame, Object parent, ObjectData data, VmIntSeq iterable) {
    // The range is inclusive and the key is the zero-based offset. For example, 5..7 yields (0,5),
    // (1,6) and (2,7). When start exceeds end the body never runs.
    for (long i = iterable.getStart(); i <= iterable.getEnd(); i++) run(frame, parent, data, i - iterable.getStart(), i);
  }

  void fallback(VirtualFrame frame, Object parent, ObjectData data, Object iterable) {
    throw new VmException("Cannot iterate over a value of type `" + BaseModule.classOf(iterable) + "`.", sourceSection);
  }

  /** The elements and entries of an object, its properties left out. */
  private void evalObject(VirtualFrame frame, Object parent, ObjectData data, VmObject iterable) {
    for (Object key : iterable.keys()) {
      // Properties, which have Identifier keys, and local members are skipped, so only elements
      // and entries are iterated.
      if (key instanceof Identifier || iterable.isLocal(key)) continue;
      Object value = iterable.readMember(key);
      // Element keys are unwrapped to their Long index, so a listing yields 0, 1, ... like a list.
      // Entry keys pass through unchanged.
      run(frame, parent, data, key instanceof VmObject.Elem e ? (Object) e.index() : key, value);
    }
  }

  private void evalCollection(VirtualFrame frame, Object parent, ObjectData data, VmCollection iterable) {
    long index = 0;
    // The index counts from 0 in the collection's iteration order.
    for (Object value : iterable) run(frame, parent, data, index++, value);
  }

  private void run(VirtualFrame frame, Object parent, ObjectData data, Object key, Object value) {
    try {
      // The type nodes may convert or reject a value. A rejection is re-reported at the for
      // generator's own source section.
      if (keyTypeNode != null) key = keyTypeNode.execute(frame, key);
      if (valueTypeNode != null) value = valueTypeNode.execute(frame, value);
    } catch (VmException e) {
      throw e.at(sourceSection);
    }
    // Slots are written only for the names the loop actually binds. For example, a loop with only
    // a value name leaves keySlot untouched.
    if (hasKeyIdentifier) frame.setObject(keySlot, key);
    if (hasValueIdentifier) frame.setObject(valueSlot, value);
    // A fresh snapshot per iteration is needed because generated members stay lazy. If they read
    // the live frame, every member would later see the last iteration's values.
    data.scope = snapshot(frame);
    for (GeneratorMemberNode child : childNodes) child.execute(frame, parent, data);
  }

  /** A copy of the frame as it is now, for the members generated to read their locals from. */
  private static MaterializedFrame snapshot(VirtualFrame frame) {
    // Every slot is copied as an Object into a new materialized frame with the same arguments.
    // Later writes to the slots of frame do not reach the copy, though the slot values themselves
    // are shared.
    FrameDescriptor descriptor = frame.getFrameDescriptor();
    MaterializedFrame copy = Truffle.getRuntime().createMaterializedFrame(frame.getArguments(), descriptor);
    for (int i = 0; i < descriptor.getNumberOfSlots(); i++) copy.setObject(i, frame.getValue(i));
    return copy;
  }
}
