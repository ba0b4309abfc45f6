/*
 * Implements the members of Dynamic objects, along with the property helpers that TypedNodes
 * shares. These read non-local properties and convert an object to a map, a list, or an instance
 * of a class. Local members are treated everywhere as absent. toTyped first turns properties into
 * constant members, then checks them against the class before building the instance.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.source.SourceSection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmObject.Member;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod0Node;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.util.Nullable;

/** The external members of class Dynamic, and the property helpers that {@link TypedNodes} shares. */
public final class DynamicNodes {
  private DynamicNodes() {}

  /** The value of the non-local property {@code name} of {@code object}, or null when it has none. */
  static @Nullable Object propertyOrNull(VmObject object, String name) {
    Identifier id = Identifier.get(name);
    // A local member counts as absent, so it yields null without being read.
    return object.isLocal(id) ? null : object.readMember(id);
  }

  /** The value of the non-local property {@code name} of {@code object}; an error naming it when absent. */
  static Object property(VmObject object, String name, @Nullable SourceSection section) {
    Object value = propertyOrNull(object, name);
    // A missing property and a local property both end here with the same error.
    if (value == null) throw new VmException("Cannot find property `" + name + "` in " + object.describe() + ".", section);
    return value;
  }

  /** The properties (named by Strings) and entries of {@code object}, in order. */
  static VmMap toMap(VmObject object) {
    Map<Object, Object> result = new LinkedHashMap<>();
    object.visibleMembers().forEach((key, value) -> {
      // Element keys are left out, Identifier keys are converted to Strings and entry keys pass
      // unchanged, so properties and entries share one map.
      if (!(key instanceof VmObject.Elem)) result.put(key instanceof Identifier ? key.toString() : key, value);
    });
    return new VmMap(result);
  }

  /** The non-local properties of {@code object}, evaluated, as constant members. */
  static Map<Object, Member> properties(VmObject object) {
    Map<Object, Member> result = new LinkedHashMap<>();
    object.visibleMembers().forEach((key, value) -> {
      // Only Identifier keys, the properties, are kept, and each value is wrapped as a constant
      // member that carries the member's source section.
      if (key instanceof Identifier name) result.put(key, VmObject.constant(VmObject.sectionOf(object, key), name, value));
    });
    return result;
  }

  /** An instance of {@code clazz} with {@code members} as its properties, each declared by the class. */
  static VmTyped toTyped(Map<Object, Member> members, VmClass clazz, @Nullable SourceSection section) {
    // An abstract or external class fails before any member is checked; the message adds "abstract
    // " only in the abstract case.
    if (clazz.isAbstract() || clazz.isExternal()) {
      throw new VmException("Cannot instantiate " + (clazz.isAbstract() ? "abstract " : "") + "class `" + clazz + "`.",
          section);
    }
    for (Object name : members.keySet()) {
      // The cast holds for maps built by properties(), which only adds Identifier keys; the first
      // undeclared name stops construction.
      if (clazz.getProperty((Identifier) name) == null) {
        throw new VmException("Cannot find property `" + name + "` in class `" + clazz + "`.", section);
      }
    }
    return new VmTyped(clazz.getPrototype(), clazz, members, false);
  }

  /** {@code d.length()}: the number of elements. */
  public abstract static class length extends ExternalMethod0Node {
    protected long eval(VmDynamic self) {
      return self.getLength();
    }
  }

  /** {@code d.hasProperty(name)}. */
  public abstract static class hasProperty extends ExternalMethod1Node {
    protected Object eval(VmDynamic self, String name) {
      Identifier id = Identifier.get(name);
      // Local members are reported as absent even when hasMember finds them.
      return self.hasMember(id) && !self.isLocal(id);
    }
  }

  /** {@code d.getProperty(name)}: an error when absent. */
  public abstract static class getProperty extends ExternalMethod1Node {
    protected Object eval(VmDynamic self, String name) {
      return property(self, name, getSourceSection());
    }
  }

  /** {@code d.getPropertyOrNull(name)}. */
  public abstract static class getPropertyOrNull extends ExternalMethod1Node {
    protected Object eval(VmDynamic self, String name) {
      Object value = propertyOrNull(self, name);
      // A Java null from the lookup becomes the language null, VmNull.INSTANCE.
      return value == null ? VmNull.INSTANCE : value;
    }
  }

  /** {@code d.toMap()}: properties and entries. */
  public abstract static class toMap extends ExternalMethod0Node {
    protected VmMap eval(VmDynamic self) {
      return DynamicNodes.toMap(self);
    }
  }

  /** {@code d.toList()}: the elements. */
  public abstract static class toList extends ExternalMethod0Node {
    protected VmList eval(VmDynamic self) {
      return new VmList(self.elements());
    }
  }

  /** {@code d.toTyped(C)}: an instance of C with the properties of d, each declared by C. */
  public abstract static class toTyped extends ExternalMethod1Node {
    protected Object eval(VmDynamic self, VmClass clazz) {
      // Properties are evaluated into constants first, so the class check and the instance both
      // use a snapshot of d's property values.
      return DynamicNodes.toTyped(properties(self), clazz, getSourceSection());
    }
  }
}
