/*
 * Spreads a value into the object being built. Members of another object, entries of a Map, and
 * elements of a collection or IntSeq each become a synthetic ObjectMember and go through add,
 * which checks the target kind and writes into ObjectData. The target kind is the parent class
 * itself, or the runtime class of a parent object. Dynamic accepts everything, Listing accepts
 * only elements and declared properties, Mapping accepts only entries and declared properties, and
 * other classes accept only declared properties. A null value spreads nothing in the nullable form
 * and fails otherwise.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.source.SourceSection;
import java.util.Map;
import java.util.stream.LongStream;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.ast.expression.ConstantNode;
import org.zallano.core.ast.expression.LazyValueNode;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmIntSeq;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.util.Nullable;

/**
 * {@code ...x} or {@code ...?x}: copies the members of a Dynamic, Listing or Mapping, the entries of
 * a Map, or the elements of a List, Set or IntSeq into the object being built.
 */
public abstract class GeneratorSpreadNode extends GeneratorMemberNode {
  private final SourceSection sourceSection;
  @Child private ExpressionNode iterableNode;
  /**
   * Set for the `...?` form, in which a null value spreads nothing.
   */
  private final boolean nullable;

  protected GeneratorSpreadNode(SourceSection sourceSection, ExpressionNode iterableNode, boolean nullable) {
    this.sourceSection = sourceSection;
    this.iterableNode = iterableNode;
    this.nullable = nullable;
  }

  @Override
  public void execute(VirtualFrame frame, Object parent, ObjectData data) {
    executeWithIterable(frame, parent, data, iterableNode.executeGeneric(frame));
  }

  protected abstract void executeWithIterable(VirtualFrame frame, Object parent, ObjectData data, Object iterable);

  /**
   * A null source adds nothing, or, without `?`, fails with the spread error.
   */
  void eval(VmObject parent, ObjectData data, VmNull iterable) {
    if (!nullable) throw cannotSpread(iterable);
  }

  void eval(VmDynamic parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void eval(VmListing parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void eval(VmMapping parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void evalDynamicClass(VmClass parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void evalListingClass(VmClass parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void evalMappingClass(VmClass parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void evalTypedClass(VmClass parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void eval(VmTyped parent, ObjectData data, VmObject iterable) {
    spreadObject(parent, data, iterable);
  }

  void eval(VmObject parent, ObjectData data, VmMap iterable) {
    spreadMap(parent, data, iterable);
  }

  void eval(VmClass parent, ObjectData data, VmMap iterable) {
    spreadMap(parent, data, iterable);
  }

  void eval(VmObject parent, ObjectData data, VmCollection iterable) {
    spreadElements(parent, data, iterable);
  }

  void eval(VmClass parent, ObjectData data, VmCollection iterable) {
    spreadElements(parent, data, iterable);
  }

  void eval(VmObject parent, ObjectData data, VmIntSeq iterable) {
    // The whole range is expanded into a boxed list before adding. For example, 1..3 adds the
    // elements 1, 2 and 3 at fresh indices, and an empty range adds none.
    spreadElements(parent, data, LongStream.rangeClosed(iterable.getStart(), iterable.getEnd()).boxed().toList());
  }

  void eval(VmClass parent, ObjectData data, VmIntSeq iterable) {
    spreadElements(parent, data, LongStream.rangeClosed(iterable.getStart(), iterable.getEnd()).boxed().toList());
  }

  void fallback(VirtualFrame frame, Object parent, ObjectData data, Object iterable) {
    // This covers a null source under a class parent, which the VmNull overload above does not
    // take.
    if (nullable && iterable instanceof VmNull) return;
    throw cannotSpread(iterable);
  }

  private VmException cannotSpread(Object iterable) {
    return new VmException("Cannot spread a value of type `" + BaseModule.classOf(iterable) + "`.", sourceSection);
  }

  /** The non-local members of an untyped object, each read from it when first needed. */
  private void spreadObject(Object parent, ObjectData data, VmObject iterable) {
    // Local members of the source are skipped. Properties, elements and entries are copied, each
    // keeping its source key for add to classify.
    for (Object key : iterable.keys()) {
      if (iterable.isLocal(key)) continue;
      add(parent, data, key, new LazyValueNode(sourceSection, () -> iterable.readMember(key)));
    }
  }

  private void spreadMap(Object parent, ObjectData data, VmMap iterable) {
    for (Map.Entry<Object, Object> entry : iterable.entries().entrySet()) {
      // Map values are already computed, so each becomes a constant member under the map's key.
      add(parent, data, entry.getKey(), new ConstantNode(sourceSection, entry.getValue()));
    }
  }

  private void spreadElements(Object parent, ObjectData data, Iterable<?> elements) {
    // A null key makes add treat each value as a new element.
    for (Object element : elements) add(parent, data, null, new ConstantNode(sourceSection, element));
  }

  /**
   * Adds a property (an {@link Identifier} key), an element (a null or {@link VmObject.Elem} key)
   * or an entry (any other key), if the object being built can hold it.
   */
  private void add(Object parent, ObjectData data, @Nullable Object key, ExpressionNode value) {
    // For a class parent the class itself decides what may be added. Otherwise the runtime class
    // of the parent object decides.
    VmClass kind = parent instanceof VmClass c ? c : BaseModule.classOf(parent);
    boolean dynamic = kind == BaseModule.getDynamicClass();
    if (key instanceof Identifier name) {
      // Every target except Dynamic accepts only properties its class declares. For example,
      // spreading a Dynamic with property `x` into a Listing fails unless the Listing class
      // declares `x`.
      if (!dynamic && kind.getProperty(name) == null) {
        throw new VmException("Cannot find property `" + name + "` in class `" + kind + "`.", sourceSection);
      }
      data.put(name, member(name, value));
    } else if (key == null || key instanceof VmObject.Elem) {
      // Source element indices are not kept, and each element is appended at the next index. For
      // example, spreading a 2-element listing into one with 3 elements adds indices 3 and 4.
      if (!dynamic && kind != BaseModule.getListingClass()) throw cannotAmend(parent, sourceSection);
      data.addElement(member(null, value));
    } else {
      // Any other key is an entry, which only Dynamic and Mapping targets accept.
      if (!dynamic && kind != BaseModule.getMappingClass()) throw cannotAmend(parent, sourceSection);
      data.put(key, member(null, value));
    }
  }

  private ObjectMember member(@Nullable Identifier name, ExpressionNode value) {
    // Each synthetic member gets its own empty FrameDescriptor and the spread's source section, so
    // errors in it point at the spread.
    return ObjectMember.create(sourceSection, name, false, new FrameDescriptor(), value);
  }
}
