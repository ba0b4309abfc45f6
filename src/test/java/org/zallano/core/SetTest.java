/*
 * Evaluates modules calling the members of Set, whose elements keep insertion order, so Set(3, 1,
 * 2) has first 3 and last 2. It checks the results, the errors for empty sets, failed searches and
 * bad counts or indexes, and the OrNull forms that give null instead.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import org.junit.jupiter.api.Test;

/** The members of Set. */
class SetTest {
  @Test
  void elementsAndQueries() throws IOException {
    // count finds 3 and 2, split(1) cuts after the first element, find takes the first element
    // below 3 (1), and findLast takes the last element above 1 (2).
    assertEquals("ends = List(3, Set(1, 2), 2, 7, null)\ntests = List(true, true, false, true, 2)\n"
        + "parts = List(Pair(Set(3), Set(1, 2)), Pair(Set(3, 2), Set(1)), 1, 2)\n", eval("""
        local s = Set(3, 1, 2)
        ends = List(s.first, s.rest, s.last, Set(7).single, s.singleOrNull)
        tests = List(s.startsWith(List(3, 1)), s.endsWith(Set(1, 2)), s.contains(4), s.every((x) -> x > 0), s.count((x) -> x > 1))
        parts = List(s.split(1), s.partition((x) -> x > 1), s.find((x) -> x < 3), s.findLast((x) -> x > 1))
        """));
  }

  @Test
  void transformsGiveSets() throws IOException {
    // mapNonNull gives Set(3, 2), then mapIndexed gives 0 * 10 + 3 = 3 and 1 * 10 + 2 = 12.
    // flatMap keeps the repeated 0 only once. dropLastWhile drops 2 from the end and stops at 1,
    // and zip stops at the shorter List. groupBy keys follow first appearance, so 3 % 2 = 1 comes
    // before 2 % 2 = 0.
    assertEquals("a = Set(1, 2, 4)\nb = Set(1, 2.5)\nc = Set(3, 12)\nd = Set(3, 0, 1, 2)\ne = Set(1, 2, 3)\n"
        + "f = List(Set(3), Set(1, 2), Set(3, 1))\ng = List(Set(3, 2), Set(3, 1), Set(Pair(3, \"a\"), Pair(1, \"b\")))\n"
        + "h = Map(1, Set(3, 1), 0, Set(2))\n", eval("""
        local s = Set(3, 1, 2)
        a = s.filterIndexed((i, x) -> i > 0).add(4).add(1)
        b = Set(1, "a", 2.5, null).filterIsInstance(Number)
        c = s.mapNonNull((x) -> if (x > 1) x else null).mapIndexed((i, x) -> i * 10 + x)
        d = s.flatMap((x) -> List(x, 0))
        e = Set(List(1, 2), Set(2, 3)).flatten()
        f = List(s.takeWhile((x) -> x > 2), s.takeLast(2), s.dropLastWhile((x) -> x > 1))
        g = List(s.intersect(Set(2, 3, 5)), s.difference(Set(2)), s.zip(List("a", "b")))
        h = s.groupBy((x) -> x % 2)
        """));
  }

  @Test
  void orderingFoldsAndConversions() throws IOException {
    // foldBack starts from the last element, giving "" + "2" + "1" + "3". foldIndexed is 0 * 3 + 1
    // * 1 + 2 * 2 = 5, and reduce gives 3 * 10 + 1 = 31, then 312. reverse reverses insertion
    // order, not sorted order.
    assertEquals("extremes = List(2.5, 3, 1)\nlists = List(List(1, 2, 3), List(3, 2, 1), List(3, 2, 1), List(2, 1, 3), "
        + "List(3, 1, 2, 3, 1, 2))\nfolds = List(6, \"213\", 5, 312, \"3-1-2\")\nmap = Map(\"k3\", 9, \"k1\", 1, \"k2\", 4)\n"
        + "listing {\n  3\n  1\n  2\n}\n", eval("""
        local s = Set(3, 1, 2)
        extremes = List(Set(1, 2.5, 2).max, s.minBy((x) -> -x), s.maxWith((a, b) -> b - a))
        lists = List(s.sort(), s.sortBy((x) -> -x), s.sortWith((a, b) -> b - a), s.reverse(), s.repeat(2))
        folds = List(s.fold(0, (acc, x) -> acc + x), s.foldBack("", (x, acc) -> acc + x.toString()),
          s.foldIndexed(0, (i, acc, x) -> acc + i * x), s.reduce((a, b) -> a * 10 + b), s.join("-"))
        map = s.toMap((x) -> "k" + x.toString(), (x) -> x * x)
        listing = s.toListing()
        """));
  }

  @Test
  void emptySetsAndMissesAreErrorsThatTheOrNullFormsMakeNull() throws IOException {
    assertEquals("error: `Set.first` expects a set that is not empty.\n  at test.zal:1:5\n", eval("a = Set().first\n"));
    assertEquals("error: `Set.min` expects a set that is not empty.\n  at test.zal:1:5\n", eval("a = Set().min\n"));
    assertEquals("error: `Set.find` found no element that matches.\n  at test.zal:1:5\n",
        eval("a = Set(1).find((x) -> x > 1)\n"));
    assertEquals("a = List(null, null, null)\n",
        eval("a = List(Set().firstOrNull, Set().minOrNull, Set(1).findOrNull((x) -> x > 1))\n"));
  }

  @Test
  void indexesOfTakeDropAndSplitAreBounded() throws IOException {
    // take and drop clamp counts past the size, split accepts 0 through the size, and splitOrNull
    // gives null outside that range.
    assertEquals("a = List(Set(1, 2), Set(), Pair(Set(), Set(1, 2)), Pair(Set(1, 2), Set()), null)\n",
        eval("local s = Set(1, 2)\na = List(s.take(9), s.drop(9), s.split(0), s.split(2), s.splitOrNull(3))\n"));
    assertEquals("error: `Set.take` expects a count of 0 or more, but got -1.\n  at test.zal:1:5\n",
        eval("a = Set(1).take(-1)\n"));
    assertEquals("error: `Set.split` expects an index from 0 to 1, but got 2.\n  at test.zal:1:5\n",
        eval("a = Set(1).split(2)\n"));
  }

  @Test
  void wrongValuesAreErrors() throws IOException {
    // sort cannot order a String against an Int, so it fails instead of choosing an order.
    assertEquals("error: Cannot compare `\"a\"` with `1`.\n  at test.zal:1:5\n", eval("a = Set(1, \"a\").sort()\n"));
    assertEquals("error: `Set.map` cannot take values of types `Set`, `Int`.\n  at test.zal:1:5\n", eval("a = Set(1).map(2)\n"));
  }
}
