/*
 * Implements the built-in properties and methods of Listing, each as a node whose eval takes the
 * receiving Listing first. Most members read self.elements() as an ordered list and answer from
 * it. New Listings are built through listing(), and the selector-based members group elements
 * through firstBy. Members that read an end or a single element use the Elements helpers, which
 * give a Java null for absence.
 */
package org.zallano.core.stdlib.base;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.stdlib.ExternalMethod0Node;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.stdlib.ExternalMethod2Node;
import org.zallano.core.stdlib.ExternalPropertyNode;

/** The external members of class Listing. */
public final class ListingNodes {
  private ListingNodes() {}

  /** A Listing of {@code values}, in order. */
  private static VmListing listing(Collection<?> values) {
    // Elements become element members in iteration order, so the ordered sets and maps passed in
    // keep the source order.
    return new VmListing(null, VmObject.elementMembers(values));
  }

  /** The values of {@code selector} for each element, keyed by value, the first element of each kept. */
  private static Map<Object, Object> firstBy(VmListing self, VmFunction selector) {
    // Insertion order keeps the result in element order, and putIfAbsent keeps the first element
    // for each selected value. For 1, 2, 3 with x -> x % 2 the map is {1: 1, 0: 2}.
    Map<Object, Object> result = new LinkedHashMap<>();
    // The selector runs once for every element, even after a duplicate is found.
    for (Object element : self.elements()) result.putIfAbsent(selector.apply(element), element);
    return result;
  }

  /** {@code l.length}: the number of elements. */
  public abstract static class length extends ExternalPropertyNode {
    protected long eval(VmListing self) {
      return self.getLength();
    }
  }

  /** {@code l.isEmpty}. */
  public abstract static class isEmpty extends ExternalPropertyNode {
    protected boolean eval(VmListing self) {
      return self.getLength() == 0;
    }
  }

  /** {@code l.lastIndex}: -1 when empty. */
  public abstract static class lastIndex extends ExternalPropertyNode {
    protected long eval(VmListing self) {
      return self.getLength() - 1;
    }
  }

  /** {@code l.getOrNull(i)}: null when out of range. */
  public abstract static class getOrNull extends ExternalMethod1Node {
    protected Object eval(VmListing self, long index) {
      // Unlike first and last, a negative index does not count from the end: -1 is simply out of
      // range and gives null. readMember is only reached with an index from 0 to length - 1.
      return Elements.orNull(index >= 0 && index < self.getLength() ? self.readMember(new VmObject.Elem(index)) : null);
    }
  }

  /** {@code l.isDistinct}: no element equals another. */
  public abstract static class isDistinct extends ExternalPropertyNode {
    protected boolean eval(VmListing self) {
      // Duplicates are detected through the elements' equals and hashCode: a set smaller than the
      // length means at least one duplicate. An empty Listing counts as distinct.
      return new HashSet<>(self.elements()).size() == self.getLength();
    }
  }

  /** {@code l.isDistinctBy(f)}: no two elements give equal {@code f(e)}. */
  public abstract static class isDistinctBy extends ExternalMethod1Node {
    protected boolean eval(VmListing self, VmFunction selector) {
      // firstBy keeps one key per distinct selected value, so fewer keys than elements means two
      // elements gave equal values.
      return firstBy(self, selector).size() == self.getLength();
    }
  }

  /** {@code l.distinct}: the first of each group of equal elements. */
  public abstract static class distinct extends ExternalPropertyNode {
    protected VmListing eval(VmListing self) {
      // A LinkedHashSet keeps the position of each first occurrence, so 2, 1, 2, 3 gives 2, 1, 3.
      return listing(new LinkedHashSet<>(self.elements()));
    }
  }

  /** {@code l.first}: an error when empty. */
  public abstract static class first extends ExternalPropertyNode {
    protected Object eval(VmListing self) {
      // Elements.at gives a Java null only for a missing element. A first element that is the
      // language's null is therefore returned, not treated as an error.
      return orError(Elements.at(self.elements(), 0), "expects a non-empty Listing");
    }
  }

  /** {@code l.firstOrNull}. */
  public abstract static class firstOrNull extends ExternalPropertyNode {
    protected Object eval(VmListing self) {
      return Elements.orNull(Elements.at(self.elements(), 0));
    }
  }

  /** {@code l.last}: an error when empty. */
  public abstract static class last extends ExternalPropertyNode {
    protected Object eval(VmListing self) {
      // -1 counts from the end, so this reads the element at length - 1.
      return orError(Elements.at(self.elements(), -1), "expects a non-empty Listing");
    }
  }

  /** {@code l.lastOrNull}. */
  public abstract static class lastOrNull extends ExternalPropertyNode {
    protected Object eval(VmListing self) {
      return Elements.orNull(Elements.at(self.elements(), -1));
    }
  }

  /** {@code l.single}: an error unless there is exactly one element. */
  public abstract static class single extends ExternalPropertyNode {
    protected Object eval(VmListing self) {
      // An empty Listing and one with two or more elements both get a Java null from
      // Elements.single, so both fail with the same message.
      return orError(Elements.single(self.elements()), "expects a Listing of one element");
    }
  }

  /** {@code l.singleOrNull}: null unless there is exactly one element. */
  public abstract static class singleOrNull extends ExternalPropertyNode {
    protected Object eval(VmListing self) {
      return Elements.orNull(Elements.single(self.elements()));
    }
  }

  /** {@code l.distinctBy(f)}: the first element of each group with equal {@code f(e)}. */
  public abstract static class distinctBy extends ExternalMethod1Node {
    protected Object eval(VmListing self, VmFunction selector) {
      return listing(firstBy(self, selector).values());
    }
  }

  /** {@code l.every(f)}. */
  public abstract static class every extends ExternalMethod1Node {
    protected boolean eval(VmListing self, VmFunction predicate) {
      // allMatch stops at the first false, so later elements may never reach the predicate. An
      // empty Listing gives true.
      return self.elements().stream().allMatch(e -> Elements.test(predicate, getSourceSection(), e));
    }
  }

  /** {@code l.any(f)}. */
  public abstract static class any extends ExternalMethod1Node {
    protected boolean eval(VmListing self, VmFunction predicate) {
      // anyMatch stops at the first true. An empty Listing gives false.
      return self.elements().stream().anyMatch(e -> Elements.test(predicate, getSourceSection(), e));
    }
  }

  /** {@code l.contains(e)}. */
  public abstract static class contains extends ExternalMethod1Node {
    protected boolean eval(VmListing self, Object element) {
      // Membership uses Java equals, so the Int 1 and the Float 1.0 do not match.
      return self.elements().contains(element);
    }
  }

  /** {@code l.fold(init, (acc, e) -> ..)}. */
  public abstract static class fold extends ExternalMethod2Node {
    protected Object eval(VmListing self, Object initial, VmFunction operator) {
      Object result = initial;
      // Elements are applied left to right: with elements 1, 2, 3, init 0 and (acc, e) -> acc + e,
      // the accumulator goes 1, 3, 6.
      for (Object element : self.elements()) result = operator.apply(result, element);
      return result;
    }
  }

  /** {@code l.foldIndexed(init, (i, acc, e) -> ..)}. */
  public abstract static class foldIndexed extends ExternalMethod2Node {
    protected Object eval(VmListing self, Object initial, VmFunction operator) {
      Object result = initial;
      List<Object> elements = self.elements();
      // The index comes first, widened to long as an Int. With elements a and b the calls are (0,
      // init, a) and then (1, result, b).
      for (int i = 0; i < elements.size(); i++) result = operator.apply((long) i, result, elements.get(i));
      return result;
    }
  }

  /** {@code l.join(sep)}: the text of each element, separated by {@code sep}. */
  public abstract static class join extends ExternalMethod1Node {
    protected Object eval(VmListing self, String separator) {
      // Strings are joined as themselves and other values as pcf text, so the elements 1 and "a"
      // joined by "-" give 1-a.
      return self.elements().stream().map(Elements::text).collect(Collectors.joining(separator));
    }
  }

  /** {@code l.toList()}. */
  public abstract static class toList extends ExternalMethod0Node {
    protected VmList eval(VmListing self) {
      return new VmList(self.elements());
    }
  }

  /** {@code l.toSet()}. */
  public abstract static class toSet extends ExternalMethod0Node {
    protected VmSet eval(VmListing self) {
      return new VmSet(self.elements());
    }
  }
}
