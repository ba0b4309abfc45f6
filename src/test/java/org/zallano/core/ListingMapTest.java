/*
 * Evaluates modules that call the members of Listing, Map and Pair and checks the rendered
 * results. It also covers the OrNull forms that give null and the errors for an empty Listing or
 * an argument of the wrong type.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import org.junit.jupiter.api.Test;

/** The members of Listing, Map and Pair. */
class ListingMapTest {
  @Test
  void listingMembers() throws IOException {
    // Worked values from x = "a", "b", "a": getOrNull(-1) is null, and distinct keeps first
    // occurrences, so e is "a", "b". singleOrNull is null because x has three elements.
    // distinctBy(e % 2) keeps 1 and 2, since 3 shares 1's remainder. foldIndexed adds the indexes
    // 0 + 1 + 2 = 3, and join turns 1 into "1".
    assertEquals("a = 3\nb = -1\nc = List(\"b\", null)\nd = List(false, true, false)\ne {\n  \"a\"\n  \"b\"\n}\n"
        + "f = List(\"a\", \"a\", \"a\", \"a\", 7, null)\ng {\n  1\n  2\n}\nh = List(true, true, true)\n"
        + "i = \"aba\"\nj = 3\nk = \"1-x\"\nl = List(\"a\", \"b\", \"a\")\nm = Set(\"a\", \"b\")\n", eval("""
        local x = new Listing { "a" "b" "a" }
        a = x.length
        b = new Listing {}.lastIndex
        c = List(x.getOrNull(1), x.getOrNull(-1))
        d = List(x.isEmpty, x.distinct.isDistinctBy((e) -> e), x.isDistinct)
        e = x.distinct
        f = List(x.first, x.firstOrNull, x.last, x.lastOrNull, new Listing { 7 }.single, x.singleOrNull)
        g = new Listing { 1 2 3 }.distinctBy((e) -> e % 2)
        h = List(x.every((e) -> e != "c"), x.any((e) -> e == "b"), x.contains("b"))
        i = x.fold("", (acc, e) -> acc + e)
        j = x.foldIndexed(0, (n, acc, e) -> acc + n)
        k = new Listing { 1 "x" }.join("-")
        l = x.toList()
        m = x.toSet()
        """));
  }

  @Test
  void mapMembers() throws IOException {
    // put leaves m unchanged, since the later remove still yields Map("b", 2) without "c". In
    // flatMap the repeated key "c" keeps its first position. toTyped(C) leaves out the entry with
    // key 1, which is not a property of C.
    assertEquals("a = List(2, false, Set(\"a\", \"b\"), List(1, 2), List(Pair(\"a\", 1), Pair(\"b\", 2)))\n"
        + "b = List(null, true, false)\nc = List(Map(\"a\", 1, \"b\", 2, \"c\", 3), Map(\"b\", 2), Map(\"b\", 2))\n"
        + "d = List(3, Map(1, \"a\", 2, \"b\"), Map(\"aa\", 1, \"bb\", 2), Map(\"a\", 10, \"b\", 20))\n"
        + "e = List(Map(\"a\", 1, \"c\", 3, \"b\", 2), true, false, Map(\"a\", 1, \"b\", 2))\n"
        + "f {\n  [\"a\"] = 1\n  [\"b\"] = 2\n}\ng {\n  v = 5\n}\nh {\n  [\"a\"] = 1\n  [\"b\"] = 2\n}\n", eval("""
        class C { v: Int = 0 }
        local m = Map("a", 1, "b", 2)
        a = List(m.length, m.isEmpty, m.keys, m.values, m.entries)
        b = List(m.getOrNull("z"), m.containsKey("a"), m.containsValue(3))
        c = List(m.put("c", 3), m.remove("a"), m.filter((k, v) -> v > 1))
        d = List(m.fold(0, (acc, k, v) -> acc + v), m.map((k, v) -> Pair(v, k)), m.mapKeys((k, v) -> k + k),
          m.mapValues((k, v) -> v * 10))
        e = List(m.flatMap((k, v) -> Map(k, v, "c", 3)), m.every((k, v) -> v > 0), m.any((k, v) -> v > 5), m.toMap())
        f = m.toDynamic()
        g = Map("v", 5, 1, 2).toTyped(C)
        h = m.toMapping()
        """));
  }

  @Test
  void pairMembers() throws IOException {
    assertEquals("p = List(1, \"one\", 1, \"one\")\n", eval("local x = Pair(1, \"one\")\np = List(x.first, x.second, x.key, x.value)\n"));
  }

  @Test
  void emptyListingsAndWrongArgumentsAreErrors() throws IOException {
    // Column 5 is where the failing expression starts.
    assertEquals("error: `Listing.first` expects a non-empty Listing.\n  at test.zal:1:5\n", eval("x = new Listing {}.first\n"));
    assertEquals("x = null\n", eval("x = new Listing {}.firstOrNull\n"));
    // Index 1 is past the end of a one-element Listing.
    assertEquals("x = null\n", eval("x = new Listing { 1 }.getOrNull(1)\n"));
    assertEquals("error: `Map.mapValues` cannot take values of types `Map`, `Int`.\n  at test.zal:1:5\n",
        eval("x = Map(\"a\", 1).mapValues(1)\n"));
  }
}
