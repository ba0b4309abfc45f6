/*
 * Looks up a member first in an object's own map and then up the parent chain. The object that
 * defines the member evaluates it for the reading object, and the result is cached in the reader.
 * The element count is fixed at construction from the parent's length plus consecutive new
 * indexes. Equality, visibleMembers and render all read through readMember, and a
 * StackOverflowError from self-dependent evaluation becomes a VmException at the member's
 * position.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.FrameDescriptor;
import com.oracle.truffle.api.frame.MaterializedFrame;
import com.oracle.truffle.api.source.SourceSection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.zallano.core.ast.expression.ConstantNode;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.util.Nullable;

/**
 * An object: its parent (the object it amends, or a class prototype), its own members and the
 * values evaluated so far. Members are keyed by {@link Identifier} (properties), {@link Elem}
 * (elements) or any other value (entries); each is evaluated once, with this object as receiver.
 */
public abstract class VmObject extends VmObjectLike {
  /** A member definition with the scope (enclosing frame) that its body reads locals from. */
  public record Member(ObjectMember def, @Nullable MaterializedFrame scope) {}

  /** The key of the element at {@code index}. */
  public record Elem(long index) {}

  /** The error of a stack overflow, which a value that depends on or holds itself causes. */
  public static final String CYCLE = "A stack overflow occurred: a member's value depends on itself.";

  protected final @Nullable VmObject parent;
  /**
   * Holds only this object's own definitions; inherited ones stay in the parent, which is why
   * findHolder walks the chain.
   */
  private final Map<Object, Member> members;
  private final long length;
  /**
   * Stores values by key for this object as receiver. readMember fills it, evalMember never does,
   * and nothing clears it.
   */
  private final HashMap<Object, Object> cache = new HashMap<>();
  /** For a Listing or Mapping of a declared element or value type: the target that checks them. */
  private @Nullable CallTarget valueType;

  /**
   * A non-local member whose body gives {@code value}: a property (checked against the owner's
   * declared type) when named, else an element or entry; its errors name {@code section}.
   */
  public static Member constant(@Nullable SourceSection section, @Nullable Identifier name, Object value) {
    return new Member(ObjectMember.create(section, name, false, new FrameDescriptor(), new ConstantNode(null, value)), null);
  }

  /** The values as the element members of an object, in order. */
  public static Map<Object, Member> elementMembers(Iterable<?> values) {
    Map<Object, Member> members = new LinkedHashMap<>();
    // Each key is an Elem of the current map size, so three values get indexes 0, 1 and 2.
    for (Object value : values) members.put(new Elem(members.size()), constant(null, null, value));
    return members;
  }

  protected VmObject(@Nullable VmObject parent, Map<Object, Member> members) {
    this.parent = parent;
    this.members = members;
    // Counting starts at the parent's length and goes on while the next index is defined here.
    // With parent length 2 and own Elem(1), Elem(2) and Elem(3), the length is 4, because Elem(1)
    // replaces a parent element. An Elem(5) without an Elem(4) is not counted.
    long count = parent == null ? 0 : parent.length;
    while (members.containsKey(new Elem(count))) count++;
    this.length = count;
    // An amending object inherits the parent's element or value type check unless setValueType
    // replaces it.
    this.valueType = parent == null ? null : parent.valueType;
  }

  public @Nullable CallTarget getValueType() {
    return valueType;
  }

  public void setValueType(CallTarget valueType) {
    this.valueType = valueType;
  }

  public @Nullable VmObject getParent() {
    return parent;
  }

  public boolean isTyped() {
    return false;
  }

  /** The number of elements, the parent's included. */
  public long getLength() {
    return length;
  }

  /** The object that defines {@code key}, this one or a parent, or null. */
  public @Nullable VmObject findHolder(Object key) {
    for (VmObject o = this; o != null; o = o.parent) {
      if (o.members.containsKey(key)) return o;
    }
    return null;
  }

  public boolean hasMember(Object key) {
    return findHolder(key) != null;
  }

  public boolean isLocal(Object key) {
    VmObject holder = findHolder(key);
    return holder != null && holder.members.get(key).def().isLocal();
  }

  /** The value of {@code key} with this object as receiver, or null when no object defines it. */
  public @Nullable Object readMember(Object key) {
    Object value = cache.get(key);
    // Only values of defined keys are cached, so a missing key is looked up again on every call.
    if (value != null) return value;
    VmObject holder = findHolder(key);
    if (holder == null) return null;
    // The holder evaluates with this object as receiver, so a parent's member body sees the
    // amending object's members, and the result is cached here, not in the holder.
    value = holder.evalMember(this, key);
    cache.put(key, value);
    return value;
  }

  /** Evaluates this object's own member {@code key} for {@code receiver}, without caching. */
  public Object evalMember(Object receiver, Object key) {
    Member member = members.get(key);
    try {
      // The call target receives the receiver, the defining object and the scope, in that order.
      return member.def().getCallTarget().call(receiver, this, member.scope());
    } catch (StackOverflowError e) {
      // Deep self-dependent evaluation overflows the Java stack, and the overflow becomes the
      // CYCLE error at the member's position.
      throw new VmException(CYCLE, member.def().getSection());
    }
  }

  /** The position of the member {@code key} of {@code container}, when an object defines it; else null. */
  public static @Nullable SourceSection sectionOf(Object container, Object key) {
    VmObject holder = container instanceof VmObject o ? o.findHolder(key) : null;
    return holder == null ? null : holder.members.get(key).def().getSection();
  }

  /** Renders the member {@code key} of {@code container} by {@code render}; an error it raises gets the member's position. */
  public static void render(Object container, Object key, Runnable render) {
    try {
      render.run();
    } catch (VmException e) {
      // at keeps any position the error already has, so only errors without one get this member's
      // position.
      throw e.at(sectionOf(container, key));
    } catch (StackOverflowError e) {
      throw new VmException(CYCLE, sectionOf(container, key));
    }
  }

  /** The values of the elements, in order. */
  public List<Object> elements() {
    List<Object> elements = new ArrayList<>();
    // Every index from 0 to length - 1 is read, so every element is evaluated and cached.
    for (long i = 0; i < length; i++) elements.add(readMember(new Elem(i)));
    return elements;
  }

  /** Reads a property, raising an error naming it when absent. */
  public Object readProperty(Identifier name) {
    Object value = readMember(name);
    if (value == null) throw new VmException("Cannot find property `" + name + "` in " + describe() + ".", null);
    return value;
  }

  /** Every member key, the parent's first, locals included. */
  public List<Object> keys() {
    // The recursion puts the root object's keys first, and a key redefined here keeps the position
    // it first had.
    LinkedHashSet<Object> keys = parent == null ? new LinkedHashSet<>() : new LinkedHashSet<>(parent.keys());
    keys.addAll(members.keySet());
    return new ArrayList<>(keys);
  }

  /** The non-local members, in order, each evaluated: property names, element indexes, entry keys. */
  public Map<Object, Object> visibleMembers() {
    LinkedHashMap<Object, Object> result = new LinkedHashMap<>();
    for (Object key : keys()) {
      if (!isLocal(key)) result.put(key, readMember(key));
    }
    return result;
  }

  /** A short description for messages: the class name. */
  public String describe() {
    return "an object of class `" + getVmClass() + "`";
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    // Two objects are equal only if they have the same Java class and the same class value; then
    // every visible member of both is evaluated and compared.
    return other instanceof VmObject o && o.getClass() == getClass() && o.getVmClass() == getVmClass()
        && o.visibleMembers().equals(visibleMembers());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getVmClass(), visibleMembers());
  }
}
