/*
 * Implements the built-in properties and methods of Map on VmMap, reading its entries() as a Java
 * map in that map's iteration order. No member changes the receiver: put, remove and the
 * transforms copy into a fresh LinkedHashMap and wrap it in a new VmMap. In those copies a
 * repeated key keeps the position where it first appeared. The conversions to Dynamic and Mapping
 * turn each entry into a constant member through entryMembers, while toTyped builds its own
 * members from String keys.
 */
package org.zallano.core.stdlib.base;

import java.util.LinkedHashMap;
import java.util.Map;
import org.zallano.core.ast.lambda.ApplyVmFunction2Node;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmMapping;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmObject.Member;
import org.zallano.core.runtime.VmPair;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.stdlib.ExternalMethod0Node;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.stdlib.ExternalMethod2Node;
import org.zallano.core.stdlib.ExternalPropertyNode;

/** The external members of class Map. */
public final class MapNodes {
  private MapNodes() {}

  /** The entries of {@code self} as entry members of an object. */
  private static Map<Object, Member> entryMembers(VmMap self) {
    Map<Object, Member> members = new LinkedHashMap<>();
    // Each value becomes a constant member keyed by the original key, whatever its type. toTyped,
    // by contrast, keeps only String keys.
    self.entries().forEach((key, value) -> members.put(key, VmObject.constant(null, null, value)));
    return members;
  }

  /** {@code m.length}: the number of entries. */
  public abstract static class length extends ExternalPropertyNode {
    protected long eval(VmMap self) {
      return self.entries().size();
    }
  }

  /** {@code m.isEmpty}. */
  public abstract static class isEmpty extends ExternalPropertyNode {
    protected boolean eval(VmMap self) {
      return self.entries().isEmpty();
    }
  }

  /** {@code m.getOrNull(k)}: the value of key k, or null. */
  public abstract static class getOrNull extends ExternalMethod1Node {
    protected Object eval(VmMap self, Object key) {
      // A missing key gives the language's null. A stored language null is returned as it is.
      return Elements.orNull(self.entries().get(key));
    }
  }

  /** {@code m.containsKey(k)}. */
  public abstract static class containsKey extends ExternalMethod1Node {
    protected boolean eval(VmMap self, Object key) {
      return self.entries().containsKey(key);
    }
  }

  /** {@code m.containsValue(v)}. */
  public abstract static class containsValue extends ExternalMethod1Node {
    protected boolean eval(VmMap self, Object value) {
      return self.entries().containsValue(value);
    }
  }

  /** {@code m.put(k, v)}: a Map with the entry added or replaced. */
  public abstract static class put extends ExternalMethod2Node {
    protected Object eval(VmMap self, Object key, Object value) {
      // Copying first leaves the receiver unchanged. Putting an existing key replaces its value
      // but keeps its place, so Map("a", 1, "b", 2).put("a", 3) gives Map("a", 3, "b", 2).
      Map<Object, Object> result = new LinkedHashMap<>(self.entries());
      result.put(key, value);
      return new VmMap(result);
    }
  }

  /** {@code m.remove(k)}: a Map without key k. */
  public abstract static class remove extends ExternalMethod1Node {
    protected Object eval(VmMap self, Object key) {
      Map<Object, Object> result = new LinkedHashMap<>(self.entries());
      // Removing a key that is not present gives an equal copy.
      result.remove(key);
      return new VmMap(result);
    }
  }

  /** {@code m.keys}: a Set. */
  public abstract static class keys extends ExternalPropertyNode {
    protected VmSet eval(VmMap self) {
      return new VmSet(self.entries().keySet());
    }
  }

  /** {@code m.values}: a List. */
  public abstract static class values extends ExternalPropertyNode {
    protected VmList eval(VmMap self) {
      return new VmList(self.entries().values());
    }
  }

  /** {@code m.entries}: a List of Pairs. */
  public abstract static class entries extends ExternalPropertyNode {
    protected VmList eval(VmMap self) {
      // Each entry becomes a Pair of key and value, in entry order.
      return new VmList(self.entries().entrySet().stream().map(e -> new VmPair(e.getKey(), e.getValue())).toList());
    }
  }

  /** {@code m.filter((k, v) -> ..)}: the entries that pass. */
  public abstract static class filter extends ExternalMethod1Node {
    protected Object eval(VmMap self, VmFunction predicate) {
      Map<Object, Object> result = new LinkedHashMap<>();
      self.entries().forEach((k, v) -> {
        // The predicate gets the key and then the value, and a non-Boolean result is an error
        // reported at this call.
        if (Elements.test(predicate, getSourceSection(), k, v)) result.put(k, v);
      });
      return new VmMap(result);
    }
  }

  /** {@code m.fold(init, (acc, k, v) -> ..)}. */
  public abstract static class fold extends ExternalMethod2Node {
    protected Object eval(VmMap self, Object initial, VmFunction operator) {
      Object result = initial;
      for (Map.Entry<Object, Object> e : self.entries().entrySet()) {
        result = operator.apply(result, e.getKey(), e.getValue());
      }
      return result;
    }
  }

  /** {@code m.map((k, v) -> Pair)}: a Map of the Pairs. */
  public abstract static class map extends ExternalMethod1Node {
    protected Object eval(VmMap self, VmFunction transform) {
      Map<Object, Object> result = new LinkedHashMap<>();
      self.entries().forEach((k, v) -> {
        // The transform's result is checked before it is used; the first entry whose transform
        // gives anything but a Pair fails the call.
        if (!(transform.apply(k, v) instanceof VmPair p)) {
          throw new VmException("`Map.map` expects a function that gives a Pair.", getSourceSection());
        }
        // Pairs with the same first component overwrite earlier ones: if two entries both map to
        // key x, the later value stays, at the position where x first appeared.
        result.put(p.getFirst(), p.getSecond());
      });
      return new VmMap(result);
    }
  }

  /** {@code m.mapKeys((k, v) -> ..)}: the keys replaced. */
  public abstract static class mapKeys extends ExternalMethod1Node {
    protected Object eval(VmMap self, VmFunction transform, ApplyVmFunction2Node applyNode) {
      Map<Object, Object> result = new LinkedHashMap<>();
      // Two keys mapped to the same new key collapse into one entry holding the later value.
      self.entries().forEach((k, v) -> result.put(applyNode.execute(transform, k, v), v));
      return new VmMap(result);
    }
  }

  /** {@code m.mapValues((k, v) -> ..)}: the values replaced. */
  public abstract static class mapValues extends ExternalMethod1Node {
    protected Object eval(VmMap self, VmFunction transform, ApplyVmFunction2Node applyNode) {
      Map<Object, Object> result = new LinkedHashMap<>();
      // Keys and their order stay the same; only the values are replaced.
      self.entries().forEach((k, v) -> result.put(k, applyNode.execute(transform, k, v)));
      return new VmMap(result);
    }
  }

  /** {@code m.flatMap((k, v) -> Map)}: the entries of the Maps, in order. */
  public abstract static class flatMap extends ExternalMethod1Node {
    protected Object eval(VmMap self, VmFunction transform) {
      Map<Object, Object> result = new LinkedHashMap<>();
      self.entries().forEach((k, v) -> {
        if (!(transform.apply(k, v) instanceof VmMap m)) {
          throw new VmException("`Map.flatMap` expects a function that gives a Map.", getSourceSection());
        }
        // Later Maps overwrite equal keys from earlier ones, following the source entry order.
        result.putAll(m.entries());
      });
      return new VmMap(result);
    }
  }

  /** {@code m.every((k, v) -> ..)}. */
  public abstract static class every extends ExternalMethod1Node {
    protected boolean eval(VmMap self, VmFunction predicate) {
      // Stops at the first false. An empty Map gives true.
      return self.entries().entrySet().stream()
          .allMatch(e -> Elements.test(predicate, getSourceSection(), e.getKey(), e.getValue()));
    }
  }

  /** {@code m.any((k, v) -> ..)}. */
  public abstract static class any extends ExternalMethod1Node {
    protected boolean eval(VmMap self, VmFunction predicate) {
      // Stops at the first true. An empty Map gives false.
      return self.entries().entrySet().stream()
          .anyMatch(e -> Elements.test(predicate, getSourceSection(), e.getKey(), e.getValue()));
    }
  }

  /** {@code m.toMap()}: the Map itself. */
  public abstract static class toMap extends ExternalMethod0Node {
    protected VmMap eval(VmMap self) {
      // No member here changes a Map, so the receiver is returned rather than copied.
      return self;
    }
  }

  /** {@code m.toDynamic()}: a Dynamic with the entries. */
  public abstract static class toDynamic extends ExternalMethod0Node {
    protected VmDynamic eval(VmMap self) {
      return new VmDynamic(null, entryMembers(self));
    }
  }

  /** {@code m.toTyped(C)}: an instance of C with the String keys as properties. */
  public abstract static class toTyped extends ExternalMethod1Node {
    protected Object eval(VmMap self, VmClass clazz) {
      Map<Object, Member> members = new LinkedHashMap<>();
      self.entries().forEach((k, v) -> {
        // Only String keys become properties, each named by its Identifier; entries with any other
        // key are dropped.
        if (k instanceof String name) members.put(Identifier.get(name), VmObject.constant(null, Identifier.get(name), v));
      });
      // The built members and the class go to DynamicNodes.toTyped, which also gets this call's
      // source section.
      return DynamicNodes.toTyped(members, clazz, getSourceSection());
    }
  }

  /** {@code m.toMapping()}: a Mapping with the entries. */
  public abstract static class toMapping extends ExternalMethod0Node {
    protected VmMapping eval(VmMap self) {
      return new VmMapping(null, entryMembers(self));
    }
  }
}
