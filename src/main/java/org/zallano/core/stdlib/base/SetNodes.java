/*
 * Implements the members of the language's Set class as node classes over the element collection
 * held by VmSet, read in insertion order. Most members first copy that collection with list or
 * reversed, so slicing and reversing never touch the receiver. They then rely on shared helpers:
 * split, count and upTo for positions; find and leading for predicate scans; natural, by and with
 * for the orderings used by min and sort; and flatten for the flat-map family. Each throwing
 * member hands a Java null to orError for its failure case, while its OrNull twin passes the same
 * null to Elements.orNull. Members that return a set wrap a new list in a fresh VmSet, while sort,
 * reverse and repeat return a VmList.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.nodes.Node;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.zallano.core.ast.type.TypeNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmCollection;
import org.zallano.core.runtime.VmDynamic;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmFunction;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmPair;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.stdlib.ExternalMethod0Node;
import org.zallano.core.stdlib.ExternalNode;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.stdlib.ExternalMethod2Node;
import org.zallano.core.stdlib.ExternalPropertyNode;
import org.zallano.core.util.Nullable;

/** The external members of class Set: its elements in insertion order. */
public final class SetNodes {
  /**
   * Failure message shared by every member that needs at least one element, such as first, rest,
   * last, min, max and reduce.
   */
  private static final String EMPTY = "expects a set that is not empty";
  /**
   * Failure message for find and findLast when the predicate accepts no element.
   */
  private static final String NO_MATCH = "found no element that matches";

  private SetNodes() {}

  /** The elements in order, as a new list. */
  private static List<Object> list(VmSet self) {
    // A fresh ArrayList per call, so callers may reverse it in place or slice it with subList
    // without changing the set.
    return new ArrayList<>(self.elements());
  }

  /** The elements from last to first. */
  private static List<Object> reversed(VmSet self) {
    List<Object> elements = list(self);
    Collections.reverse(elements);
    return elements;
  }

  /** {@code n}, or an error naming the member of {@code node} when it is negative. */
  private static long count(long n, ExternalNode node) {
    // A negative n is turned into null so that orError reports it, for example "expects a count of
    // 0 or more, but got -2". The return is reached only for 0 or more.
    node.orError(n < 0 ? null : n, "expects a count of 0 or more, but got " + n);
    return n;
  }

  /** {@code n} (not negative), at most the size of the set. */
  private static int upTo(VmSet self, long n, ExternalNode node) {
    // Capping at the size keeps later subList bounds valid, so take(10) on three elements uses 3.
    // Since the result is at most the size, the cast to int cannot overflow.
    return (int) Math.min(count(n, node), self.size());
  }

  /** The elements before {@code index} and from it, or null unless 0 <= index <= size. */
  private static @Nullable VmPair split(VmSet self, long index) {
    List<Object> elements = list(self);
    // The range check runs on the long before any cast, so a huge index is rejected rather than
    // wrapped. For three elements, index 3 gives all three and an empty set, while index 4 gives
    // null.
    if (index < 0 || index > elements.size()) return null;
    return new VmPair(new VmSet(elements.subList(0, (int) index)),
        new VmSet(elements.subList((int) index, elements.size())));
  }

  /** The first of {@code elements} that {@code predicate} accepts, or null. */
  private static @Nullable Object find(List<Object> elements, VmFunction predicate, Node node) {
    for (Object e : elements) {
      // Elements are tested in list order and the scan stops at the first acceptance, so the
      // predicate is never called on later elements.
      if (Elements.test(predicate, node.getSourceSection(), e)) return e;
    }
    return null;
  }

  /** How many of the first {@code elements} in a row {@code predicate} accepts. */
  private static int leading(List<Object> elements, VmFunction predicate, Node node) {
    int n = 0;
    while (n < elements.size() && Elements.test(predicate, node.getSourceSection(), elements.get(n))) n++;
    return n;
  }

  private static Comparator<Object> natural(Node node) {
    return (a, b) -> Elements.compare(a, b, node.getSourceSection());
  }

  private static Comparator<Object> by(VmFunction selector, Node node) {
    // Comparator.comparing applies the selector to both sides on every comparison, so the selector
    // runs more than once per element; the keys are then ordered by natural.
    return Comparator.comparing(e -> selector.apply(e), natural(node));
  }

  private static Comparator<Object> with(VmFunction comparator, Node node) {
    return (a, b) -> Elements.compareWith(comparator, a, b, node.getSourceSection());
  }

  /** The first smallest element in {@code order}, or null when the set is empty. */
  private static @Nullable Object min(VmSet self, Comparator<Object> order) {
    // An empty set gives Java null, which each caller turns into the EMPTY error or the language
    // null. The max members reuse this helper with a reversed comparator.
    return self.elements().stream().min(order).orElse(null);
  }

  private static VmList sort(VmSet self, Comparator<Object> order) {
    // Stream.sorted on an ordered stream is stable, so elements that compare equal keep their
    // insertion order.
    return new VmList(self.elements().stream().sorted(order).toList());
  }

  /** The results of {@code transform(index, element)}, in order. */
  private static List<Object> mapIndexed(VmSet self, VmFunction transform) {
    List<Object> results = new ArrayList<>();
    // The size of results before each add is the element's index, counting 0, 1, 2 in iteration
    // order.
    for (Object e : self) results.add(transform.apply((long) results.size(), e));
    return results;
  }

  /** The set of the elements of each of {@code collections}; an error for a value that is not a collection. */
  private static VmSet flatten(List<Object> collections, Node node) {
    List<Object> elements = new ArrayList<>();
    for (Object c : collections) {
      // Every item must be a collection. The first one that is not, such as an Int, aborts with an
      // error at this node's source position, and nothing is returned.
      if (!(c instanceof VmCollection collection)) {
        throw new VmException("Expected a value of type `Collection`, but got " + TypeNode.describe(c) + ".",
            node.getSourceSection());
      }
      // Elements are appended in the order of the collections, and within each collection in its
      // own iteration order.
      elements.addAll(collection.elements());
    }
    return new VmSet(elements);
  }

  /** {@code s.length}. */
  public abstract static class length extends ExternalPropertyNode {
    protected long eval(VmSet self) {
      return self.size();
    }
  }

  /** {@code s.isEmpty}. */
  public abstract static class isEmpty extends ExternalPropertyNode {
    protected boolean eval(VmSet self) {
      return self.size() == 0;
    }
  }

  /** {@code s.first}: an error when empty. */
  public abstract static class first extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return orError(Elements.at(list(self), 0), EMPTY);
    }
  }

  /** {@code s.firstOrNull}. */
  public abstract static class firstOrNull extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return Elements.orNull(Elements.at(list(self), 0));
    }
  }

  /** {@code s.rest}: all but the first element; an error when empty. */
  public abstract static class rest extends ExternalPropertyNode {
    protected VmSet eval(VmSet self) {
      // The size check must come first: on an empty set, split at 1 returns null, and getSecond
      // would then throw a NullPointerException instead of the EMPTY error.
      return (VmSet) orError(self.size() == 0 ? null : split(self, 1).getSecond(), EMPTY);
    }
  }

  /** {@code s.restOrNull}. */
  public abstract static class restOrNull extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      // For a set of one element, the rest is an empty set, not null.
      return self.size() == 0 ? VmNull.INSTANCE : split(self, 1).getSecond();
    }
  }

  /** {@code s.last}: an error when empty. */
  public abstract static class last extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      // Index -1 is what this member passes to Elements.at for the last element, mirroring 0 for
      // first.
      return orError(Elements.at(list(self), -1), EMPTY);
    }
  }

  /** {@code s.lastOrNull}. */
  public abstract static class lastOrNull extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return Elements.orNull(Elements.at(list(self), -1));
    }
  }

  /** {@code s.single}: an error unless there is exactly one element. */
  public abstract static class single extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return orError(Elements.single(list(self)), "expects a set of exactly one element");
    }
  }

  /** {@code s.singleOrNull}. */
  public abstract static class singleOrNull extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return Elements.orNull(Elements.single(list(self)));
    }
  }

  /** {@code s.startsWith(c)}: whether the elements begin with those of c, in order. */
  public abstract static class startsWith extends ExternalMethod1Node {
    protected boolean eval(VmSet self, VmCollection other) {
      List<Object> elements = list(self);
      // The size test short-circuits, so subList is never asked for more elements than exist. The
      // comparison is positional, so 1, 2, 3 starts with 1, 2 but not with 2, 1.
      return other.size() <= elements.size() && elements.subList(0, other.size()).equals(List.copyOf(other.elements()));
    }
  }

  /** {@code s.endsWith(c)}: whether the elements end with those of c, in order. */
  public abstract static class endsWith extends ExternalMethod1Node {
    protected boolean eval(VmSet self, VmCollection other) {
      List<Object> elements = list(self);
      // A negative start means other is longer, for example 2 - 3 = -1, and the && returns false
      // before subList could throw.
      int from = elements.size() - other.size();
      return from >= 0 && elements.subList(from, elements.size()).equals(List.copyOf(other.elements()));
    }
  }

  /** {@code s.split(i)}: a Pair of the sets before i and from i; an error unless 0 <= i <= length. */
  public abstract static class split extends ExternalMethod1Node {
    protected Object eval(VmSet self, long index) {
      // The message names the valid range: split(5) on three elements reads "expects an index from
      // 0 to 3, but got 5".
      return orError(split(self, index), "expects an index from 0 to " + self.size() + ", but got " + index);
    }
  }

  /** {@code s.splitOrNull(i)}. */
  public abstract static class splitOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, long index) {
      return Elements.orNull(split(self, index));
    }
  }

  /** {@code s.partition(f)}: a Pair of the sets of the elements that f accepts and of the others. */
  public abstract static class partition extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      // partitioningBy always holds both the true and the false key, so neither get returns null
      // even when the predicate accepts all elements or none. Each part keeps the original order.
      Map<Boolean, List<Object>> parts = self.elements().stream()
          .collect(Collectors.partitioningBy(e -> Elements.test(predicate, getSourceSection(), e)));
      return new VmPair(new VmSet(parts.get(true)), new VmSet(parts.get(false)));
    }
  }

  /** {@code s.contains(e)}. */
  public abstract static class contains extends ExternalMethod1Node {
    protected boolean eval(VmSet self, Object element) {
      return self.elements().contains(element);
    }
  }

  /** {@code s.find(f)}: the first element that f accepts; an error when none does. */
  public abstract static class find extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      return orError(find(list(self), predicate, this), NO_MATCH);
    }
  }

  /** {@code s.findOrNull(f)}. */
  public abstract static class findOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      return Elements.orNull(find(list(self), predicate, this));
    }
  }

  /** {@code s.findLast(f)}: the last element that f accepts; an error when none does. */
  public abstract static class findLast extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      // Scanning the reversed copy makes the first hit the last accepted element in insertion
      // order.
      return orError(find(reversed(self), predicate, this), NO_MATCH);
    }
  }

  /** {@code s.findLastOrNull(f)}. */
  public abstract static class findLastOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      return Elements.orNull(find(reversed(self), predicate, this));
    }
  }

  /** {@code s.every(f)}. */
  public abstract static class every extends ExternalMethod1Node {
    protected boolean eval(VmSet self, VmFunction predicate) {
      // allMatch stops at the first rejection and is true for an empty set.
      return self.elements().stream().allMatch(e -> Elements.test(predicate, getSourceSection(), e));
    }
  }

  /** {@code s.any(f)}. */
  public abstract static class any extends ExternalMethod1Node {
    protected boolean eval(VmSet self, VmFunction predicate) {
      // anyMatch stops at the first acceptance and is false for an empty set.
      return self.elements().stream().anyMatch(e -> Elements.test(predicate, getSourceSection(), e));
    }
  }

  /** {@code s.filter(f)}: the set of the elements that f accepts. */
  public abstract static class filter extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      // The predicate runs once per element in order, and the kept elements keep their relative
      // order.
      return new VmSet(self.elements().stream().filter(e -> Elements.test(predicate, getSourceSection(), e)).toList());
    }
  }

  /** {@code s.filterNonNull()}. */
  public abstract static class filterNonNull extends ExternalMethod0Node {
    protected VmSet eval(VmSet self) {
      // Null elements are recognised by identity with the VmNull singleton.
      return new VmSet(self.elements().stream().filter(e -> e != VmNull.INSTANCE).toList());
    }
  }

  /** {@code s.filterIndexed((i, e) -> ..)}. */
  public abstract static class filterIndexed extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      List<Object> elements = new ArrayList<>();
      long i = 0;
      for (Object e : self) {
        // i advances for every element, kept or not, so the predicate sees each element's position
        // in the set.
        if (Elements.test(predicate, getSourceSection(), i++, e)) elements.add(e);
      }
      return new VmSet(elements);
    }
  }

  /** {@code s.filterIsInstance(C)}: the set of the elements whose class is C or a subclass. */
  public abstract static class filterIsInstance extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmClass clazz) {
      return new VmSet(self.elements().stream().filter(e -> clazz.isSuperclassOf(BaseModule.classOf(e))).toList());
    }
  }

  /** {@code s.map(f)}: the set of the results. */
  public abstract static class map extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction transform) {
      return new VmSet(self.elements().stream().map(e -> transform.apply(e)).toList());
    }
  }

  /** {@code s.mapNonNull(f)}: the set of the results that are not null. */
  public abstract static class mapNonNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction transform) {
      // Results are mapped in order, and null results are dropped by identity with the VmNull
      // singleton before the set is built.
      return new VmSet(self.elements().stream().map(e -> transform.apply(e)).filter(r -> r != VmNull.INSTANCE).toList());
    }
  }

  /** {@code s.mapIndexed((i, e) -> ..)}. */
  public abstract static class mapIndexed extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction transform) {
      return new VmSet(mapIndexed(self, transform));
    }
  }

  /** {@code s.flatMap(f)}: the set of the elements of the collections that f gives. */
  public abstract static class flatMap extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction transform) {
      // toList makes every transform call run before flatten checks the results, so a result that
      // is not a collection is reported only after all elements have been transformed.
      return flatten(self.elements().stream().map(e -> transform.apply(e)).toList(), this);
    }
  }

  /** {@code s.flatMapIndexed((i, e) -> ..)}. */
  public abstract static class flatMapIndexed extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction transform) {
      return flatten(mapIndexed(self, transform), this);
    }
  }

  /** {@code s.flatten()}: the set of the elements of the element collections. */
  public abstract static class flatten extends ExternalMethod0Node {
    protected VmSet eval(VmSet self) {
      return flatten(list(self), this);
    }
  }

  /** {@code s.take(n)}: the first n elements (all when n is beyond the size). */
  public abstract static class take extends ExternalMethod1Node {
    protected Object eval(VmSet self, long n) {
      // take(5) on three elements gives all three, and take(-1) fails in count before any slicing.
      return new VmSet(list(self).subList(0, upTo(self, n, this)));
    }
  }

  /** {@code s.takeWhile(f)}: the leading elements that f accepts. */
  public abstract static class takeWhile extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      List<Object> elements = list(self);
      // leading gives the end index of the kept run, so an empty set or a first rejection gives an
      // empty set.
      return new VmSet(elements.subList(0, leading(elements, predicate, this)));
    }
  }

  /** {@code s.takeLast(n)}: the last n elements. */
  public abstract static class takeLast extends ExternalMethod1Node {
    protected Object eval(VmSet self, long n) {
      List<Object> elements = list(self);
      // The start is the size minus the capped count: takeLast(2) on a, b, c starts at 3 - 2 = 1,
      // giving b and c.
      return new VmSet(elements.subList(elements.size() - upTo(self, n, this), elements.size()));
    }
  }

  /** {@code s.takeLastWhile(f)}: the trailing elements that f accepts. */
  public abstract static class takeLastWhile extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      List<Object> elements = list(self);
      // The leading run of the reversed copy is the trailing run of the set: for 1, 2, 4 with an
      // even test the run is 2, so the slice starts at 3 - 2 = 1.
      return new VmSet(elements.subList(elements.size() - leading(reversed(self), predicate, this), elements.size()));
    }
  }

  /** {@code s.drop(n)}: all but the first n elements (none when n is beyond the size). */
  public abstract static class drop extends ExternalMethod1Node {
    protected Object eval(VmSet self, long n) {
      List<Object> elements = list(self);
      // drop(5) on three elements starts at index 3 and gives an empty set.
      return new VmSet(elements.subList(upTo(self, n, this), elements.size()));
    }
  }

  /** {@code s.dropWhile(f)}: all but the leading elements that f accepts. */
  public abstract static class dropWhile extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      List<Object> elements = list(self);
      // The leading run is the first kept index: for 2, 4, 5, 6 with an even test, the result
      // starts at 5.
      return new VmSet(elements.subList(leading(elements, predicate, this), elements.size()));
    }
  }

  /** {@code s.dropLast(n)}: all but the last n elements. */
  public abstract static class dropLast extends ExternalMethod1Node {
    protected Object eval(VmSet self, long n) {
      List<Object> elements = list(self);
      // dropLast(1) on a, b, c ends before index 3 - 1 = 2, keeping a and b.
      return new VmSet(elements.subList(0, elements.size() - upTo(self, n, this)));
    }
  }

  /** {@code s.dropLastWhile(f)}: all but the trailing elements that f accepts. */
  public abstract static class dropLastWhile extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction predicate) {
      List<Object> elements = list(self);
      // The end index is the size minus the trailing run found on the reversed copy.
      return new VmSet(elements.subList(0, elements.size() - leading(reversed(self), predicate, this)));
    }
  }

  /** {@code s.fold(init, (acc, e) -> ..)}. */
  public abstract static class fold extends ExternalMethod2Node {
    protected Object eval(VmSet self, Object initial, VmFunction operator) {
      Object result = initial;
      // Left fold in insertion order: for 1, 2, 3 with initial 0 and addition, the steps give 1,
      // 3, then 6. An empty set returns the initial value unchanged.
      for (Object e : self) result = operator.apply(result, e);
      return result;
    }
  }

  /** {@code s.foldBack(init, (e, acc) -> ..)}: from the last element to the first. */
  public abstract static class foldBack extends ExternalMethod2Node {
    protected Object eval(VmSet self, Object initial, VmFunction operator) {
      Object result = initial;
      // The element is passed first and the accumulator second: with subtraction and initial 0
      // over 1, 2, 3, the steps are 3 - 0 = 3, then 2 - 3 = -1, then 1 - (-1) = 2.
      for (Object e : reversed(self)) result = operator.apply(e, result);
      return result;
    }
  }

  /** {@code s.foldIndexed(init, (i, acc, e) -> ..)}. */
  public abstract static class foldIndexed extends ExternalMethod2Node {
    protected Object eval(VmSet self, Object initial, VmFunction operator) {
      Object result = initial;
      long i = 0;
      // The arguments go as index, accumulator and element, with the index counting from 0.
      for (Object e : self) result = operator.apply(i++, result, e);
      return result;
    }
  }

  /** {@code s.min}: an error when empty. */
  public abstract static class min extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return orError(min(self, natural(this)), EMPTY);
    }
  }

  /** {@code s.minOrNull}. */
  public abstract static class minOrNull extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return Elements.orNull(min(self, natural(this)));
    }
  }

  /** {@code s.minBy(f)}: the element with the smallest f(e); an error when empty. */
  public abstract static class minBy extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction selector) {
      // Because by reapplies the selector in each comparison, f may run several times per element.
      return orError(min(self, by(selector, this)), EMPTY);
    }
  }

  /** {@code s.minByOrNull(f)}. */
  public abstract static class minByOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction selector) {
      return Elements.orNull(min(self, by(selector, this)));
    }
  }

  /** {@code s.minWith((a, b) -> Int)}: an error when empty. */
  public abstract static class minWith extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction comparator) {
      return orError(min(self, with(comparator, this)), EMPTY);
    }
  }

  /** {@code s.reduce((acc, e) -> ..)}: from the first element on; an error when empty. */
  public abstract static class reduce extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction operator) {
      // Without an identity, reduce starts from the first element, so a single element is returned
      // without calling the operator. An empty set gives null and so the EMPTY error.
      return orError(self.elements().stream().reduce((a, b) -> operator.apply(a, b)).orElse(null), EMPTY);
    }
  }

  /** {@code s.reduceOrNull(f)}. */
  public abstract static class reduceOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction operator) {
      return Elements.orNull(self.elements().stream().reduce((a, b) -> operator.apply(a, b)).orElse(null));
    }
  }

  /** {@code s.groupBy(f)}: a Map of each f(e) to the set of its elements. */
  public abstract static class groupBy extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction selector) {
      // The LinkedHashMap keeps groups in the order their keys first appear, and each group's list
      // keeps insertion order before it becomes a VmSet.
      return new VmMap(self.elements().stream().collect(Collectors.groupingBy(e -> selector.apply(e), LinkedHashMap::new,
          Collectors.collectingAndThen(Collectors.toList(), VmSet::new))));
    }
  }

  /** {@code s.minWithOrNull(f)}. */
  public abstract static class minWithOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction comparator) {
      return Elements.orNull(min(self, with(comparator, this)));
    }
  }

  /** {@code s.max}: an error when empty. */
  public abstract static class max extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      // Reversing the natural order turns the min helper into max, so both share its empty-set
      // handling.
      return orError(min(self, natural(this).reversed()), EMPTY);
    }
  }

  /** {@code s.maxOrNull}. */
  public abstract static class maxOrNull extends ExternalPropertyNode {
    protected Object eval(VmSet self) {
      return Elements.orNull(min(self, natural(this).reversed()));
    }
  }

  /** {@code s.maxBy(f)}: the element with the largest f(e); an error when empty. */
  public abstract static class maxBy extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction selector) {
      // The reversed selector order makes the element with the largest key come out of min.
      return orError(min(self, by(selector, this).reversed()), EMPTY);
    }
  }

  /** {@code s.maxByOrNull(f)}. */
  public abstract static class maxByOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction selector) {
      return Elements.orNull(min(self, by(selector, this).reversed()));
    }
  }

  /** {@code s.maxWith((a, b) -> Int)}: an error when empty. */
  public abstract static class maxWith extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction comparator) {
      return orError(min(self, with(comparator, this).reversed()), EMPTY);
    }
  }

  /** {@code s.maxWithOrNull(f)}. */
  public abstract static class maxWithOrNull extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction comparator) {
      return Elements.orNull(min(self, with(comparator, this).reversed()));
    }
  }

  /** {@code s.sort()}: a List in ascending order. */
  public abstract static class sort extends ExternalMethod0Node {
    protected VmList eval(VmSet self) {
      // The result is a new VmList, and the receiver keeps its own order.
      return sort(self, natural(this));
    }
  }

  /** {@code s.sortBy(f)}: a List in ascending order of f(e). */
  public abstract static class sortBy extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction selector) {
      return sort(self, by(selector, this));
    }
  }

  /** {@code s.sortWith((a, b) -> Int)}: a List in the comparator's order. */
  public abstract static class sortWith extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmFunction comparator) {
      return sort(self, with(comparator, this));
    }
  }

  /** {@code s.add(e)}. */
  public abstract static class add extends ExternalMethod1Node {
    protected Object eval(VmSet self, Object element) {
      // The LinkedHashSet copy appends the new element at the end. An element that is already
      // present stays where it was, and the contents are unchanged.
      LinkedHashSet<Object> elements = new LinkedHashSet<>(self.elements());
      elements.add(element);
      return new VmSet(elements);
    }
  }

  /** {@code s.repeat(n)}: a List of the elements n times over. */
  public abstract static class repeat extends ExternalMethod1Node {
    protected Object eval(VmSet self, long n) {
      List<Object> elements = new ArrayList<>();
      // count rejects a negative n before the loop. n of 0 gives an empty list, and two elements
      // a, b with n of 2 give a, b, a, b.
      for (long i = count(n, this); i > 0; i--) elements.addAll(self.elements());
      return new VmList(elements);
    }
  }

  /** {@code s.count(f)}: how many elements f accepts. */
  public abstract static class count extends ExternalMethod1Node {
    protected long eval(VmSet self, VmFunction predicate) {
      // Each element is tested once in order, and the long count comes straight from the stream.
      return self.elements().stream().filter(e -> Elements.test(predicate, getSourceSection(), e)).count();
    }
  }

  /** {@code s.reverse()}: a List from the last element to the first. */
  public abstract static class reverse extends ExternalMethod0Node {
    protected VmList eval(VmSet self) {
      // A VmList from last to first, built from a reversed copy so the set keeps its order.
      return new VmList(reversed(self));
    }
  }

  /** {@code s.join(sep)}: the texts of the elements, separated by sep. */
  public abstract static class join extends ExternalMethod1Node {
    protected Object eval(VmSet self, String separator) {
      // Each element is converted by Elements.text, and an empty set joins to the empty string.
      return self.elements().stream().map(Elements::text).collect(Collectors.joining(separator));
    }
  }

  /** {@code s.toSet()}: the set itself. */
  public abstract static class toSet extends ExternalMethod0Node {
    protected VmSet eval(VmSet self) {
      // Returns the receiver itself, without a copy.
      return self;
    }
  }

  /** {@code s.toList()}. */
  public abstract static class toList extends ExternalMethod0Node {
    protected VmList eval(VmSet self) {
      return new VmList(self.elements());
    }
  }

  /** {@code s.toMap(keyF, valueF)}: a Map of each keyF(e) to valueF(e); a later key wins. */
  public abstract static class toMap extends ExternalMethod2Node {
    protected Object eval(VmSet self, VmFunction key, VmFunction value) {
      Map<Object, Object> entries = new LinkedHashMap<>();
      // The key function runs before the value function for each element. A repeated key takes the
      // later value but keeps the position where it first appeared, as LinkedHashMap re-insertion
      // does.
      for (Object e : self) entries.put(key.apply(e), value.apply(e));
      return new VmMap(entries);
    }
  }

  /** {@code s.toListing()}: a Listing of the elements. */
  public abstract static class toListing extends ExternalMethod0Node {
    protected VmListing eval(VmSet self) {
      return new VmListing(null, VmObject.elementMembers(self));
    }
  }

  /** {@code s.toDynamic()}: a Dynamic of the elements. */
  public abstract static class toDynamic extends ExternalMethod0Node {
    protected VmDynamic eval(VmSet self) {
      return new VmDynamic(null, VmObject.elementMembers(self));
    }
  }

  /** {@code s.intersect(t)}: the elements that t holds too. */
  public abstract static class intersect extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmSet other) {
      // contains is called on the other set's elements once per element of this set, and the
      // result keeps this set's order.
      return new VmSet(self.elements().stream().filter(other.elements()::contains).toList());
    }
  }

  /** {@code s.difference(t)}: the elements that t does not hold. */
  public abstract static class difference extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmSet other) {
      // The result keeps this set's order, and elements that only the other set holds are ignored.
      return new VmSet(self.elements().stream().filter(e -> !other.elements().contains(e)).toList());
    }
  }

  /** {@code s.zip(c)}: the set of Pairs of the elements at the same index, as many as the shorter has. */
  public abstract static class zip extends ExternalMethod1Node {
    protected Object eval(VmSet self, VmCollection other) {
      List<Object> pairs = new ArrayList<>();
      // Pulls from other in step with this set and stops when other runs out; the loop also ends
      // when this set does. For a, b, c and 1, 2, the pairs are (a, 1) and (b, 2).
      Iterator<Object> others = other.iterator();
      for (Object e : self) {
        if (!others.hasNext()) break;
        pairs.add(new VmPair(e, others.next()));
      }
      return new VmSet(pairs);
    }
  }
}
