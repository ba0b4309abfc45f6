/*
 * Provides the base for generator nodes, which run against a parent (a class or an existing
 * object) and add members to a shared ObjectData. ObjectData collects members in insertion order
 * and tags each with the scope current when it was added. It numbers new elements from the
 * parent's length and rejects duplicate keys. Finally it builds the result: a fresh Dynamic,
 * Listing, Mapping or typed object for a class parent, or an amending object of the parent's kind
 * for an object parent.
 */
package org.zallano.core.ast.expression.generator;

import com.oracle.truffle.api.frame.MaterializedFrame;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.source.SourceSection;
import java.util.LinkedHashMap;
import org.zallano.core.ast.member.ObjectMember;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmObject.Member;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.util.Nullable;

/** A member of an object body; it adds its members to the object being built. */
public abstract class GeneratorMemberNode extends Node {
  /** The members that one evaluation of an object body generates, each with its scope. */
  public static final class ObjectData {
    /**
     * Keyed by property name, element key or entry key. LinkedHashMap keeps body order for the
     * built object.
     */
    final LinkedHashMap<Object, Member> members = new LinkedHashMap<>();
    /** The frame that generated members read locals from. */
    MaterializedFrame scope;
    /** The index of the next new element. */
    long nextIndex;

    ObjectData(Object parent, MaterializedFrame scope) {
      this.scope = scope;
      // Class parents start at 0. For example, amending a listing of 3 elements makes the first
      // new element index 3.
      this.nextIndex = parent instanceof VmObject o ? o.getLength() : 0;
    }

    void put(Object key, ObjectMember member) {
      // The check sees only members from this body, not those of the parent, so redefining a
      // parent member is allowed while defining one twice in a body fails.
      if (members.containsKey(key)) {
        throw new VmException("Duplicate definition of member `" + describeKey(key) + "`.", member.getSection());
      }
      // The scope is captured at this moment, so a member added inside a for iteration keeps that
      // iteration's snapshot.
      members.put(key, new Member(member, scope));
    }

    void addElement(ObjectMember member) {
      put(new VmObject.Elem(nextIndex++), member);
    }

    /** The object with these members that amends {@code parent} (an object or a class). */
    VmObject build(Object parent, SourceSection section) {
      if (parent instanceof VmClass c) {
        // The three built-in classes are matched by identity and produce instances with a null
        // parent.
        if (c == BaseModule.getDynamicClass()) return new VmDynamic(null, members);
        if (c == BaseModule.getListingClass()) return new VmListing(null, members);
        if (c == BaseModule.getMappingClass()) return new VmMapping(null, members);
        // Any other class must be concrete and not external. For example, an abstract class fails
        // with "Cannot instantiate abstract class".
        if (c.isAbstract() || !isTypedObjectClass(c)) {
          throw new VmException("Cannot instantiate " + (c.isAbstract() ? "abstract " : "") + "class `" + c + "`.", section);
        }
        // A new typed instance uses the class prototype as its parent.
        return new VmTyped(c.getPrototype(), c, members, false);
      }
      if (parent instanceof VmDynamic o) return new VmDynamic(o, members);
      if (parent instanceof VmListing o) return new VmListing(o, members);
      if (parent instanceof VmMapping o) return new VmMapping(o, members);
      if (parent instanceof VmTyped o) return new VmTyped(o, o.getVmClass(), members, false);
      throw cannotAmend(parent, section);
    }
  }

  public abstract void execute(VirtualFrame frame, Object parent, ObjectData data);

  /** Whether instances of the class are typed objects: a class of this program, not of the runtime. */
  protected static boolean isTypedObjectClass(VmClass clazz) {
    return !clazz.isExternal();
  }

  static String describeKey(Object key) {
    // Elements print as [2], String keys as ["a"], and any other key, such as a property name,
    // through toString.
    return key instanceof VmObject.Elem e ? "[" + e.index() + "]" : key instanceof String s ? "[\"" + s + "\"]" : key.toString();
  }

  /** The error that {@code parent} cannot hold a member of this kind. */
  static VmException cannotAmend(@Nullable Object parent, @Nullable SourceSection section) {
    // For a class parent the class itself is named. Otherwise the message names the runtime class
    // of the object.
    VmClass c = parent instanceof VmClass pc ? pc : BaseModule.classOf(parent);
    return new VmException("Cannot add this member to an object of class `" + c + "`.", section);
  }
}
