/*
 * Runs small Zallano modules through EvalTest.eval and compares the returned text against exact
 * strings. That text is either the rendered module or an error message ending in its source
 * position. The tests cover the generator members (for, when and spreads) inside Listing, Mapping,
 * Dynamic and typed objects, the type checks on members, the collection functions, and the error
 * each of these raises.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import org.junit.jupiter.api.Test;

/** {@code for}, {@code when}, spreads, typed Listing and Mapping members and the collection functions. */
class GeneratorsTest {
  @Test
  void forIteratesEveryKindAndItsMembersKeepTheBindings() throws IOException {
    // Per the expected text, a two-variable for over a Dynamic visits its entry (key "e") and its
    // element (index 0) but not property p. A one-variable for binds the value, and a Set binds
    // each element's index as the key, so Set(5) gives Pair(0, 5).
    assertEquals("squares {\n  1\n  4\n}\nbyName {\n  [\"a\"] {\n    idx = 0\n  }\n  [\"b\"] {\n    idx = 1\n  }\n}\n"
        + "kinds {\n  List(\"e\", 2)\n  List(0, 3)\n  \"m\"\n  4\n  Pair(0, 5)\n  6\n  7\n}\n", eval("""
        squares = new Listing { for (n in new Listing { 1 2 }) { n * n } }
        byName = new Mapping { for (i, n: String in List("a", "b")) { [n] { idx = i } } }
        kinds = new Listing {
          for (k, v in new Dynamic { p = 1 ["e"] = 2 3 }) { List(k, v) }
          for (k, v in Map("m", 1)) { k }
          for (v in new Mapping { ["q"] = 4 }) { v }
          for (k, v in Set(5)) { Pair(k, v) }
          for (v in IntSeq(6, 7)) { v }
        }
        """));
    // The type constraint iterates `this`, the listing being checked, so the check passes only
    // because that listing has exactly one element.
    assertEquals("x {\n  1\n}\n", eval("x: Listing(new Listing { for (i in this) { i } }.length == 1) = new Listing { 1 }\n"));
  }

  @Test
  void whenGeneratesOneOfItsBodies() throws IOException {
    // The false condition takes the else body, so a is absent; the second when has no else and
    // adds c.
    assertEquals("x {\n  b = 2\n  c = 3\n}\n", eval("x = new Dynamic { when (1 > 2) { a = 1 } else { b = 2 } when (true) { c = 3 } }\n"));
  }

  @Test
  void spreadsCopyMembersIntoEveryKindOfObject() throws IOException {
    // IntSeq(5, 5) spreads the single element 5 and `...?null` adds nothing. Set(1, 1, 2) already
    // holds only 1 and 2. The Dynamic's property spreads into the typed class P as an assignment
    // to its property a.
    assertEquals("d {\n  [\"k\"] = 1\n  2\n  3\n  p = 4\n  5\n}\nl {\n  1\n  2\n}\np {\n  a = 5\n}\nq {\n  a = 5\n}\n"
        + "n {\n  [\"k\"] = 1\n  [\"j\"] = 6\n}\n", eval("""
        class P { a: Int = 0 }
        local m = new Mapping { ["k"] = 1 }
        d = new Dynamic { ...m ...List(2) ...new Listing { 3 } ...new Dynamic { p = 4 } ...IntSeq(5, 5) ...?null }
        l = new Listing { ...Set(1, 1, 2) ...?null }
        p = new P { ...new Dynamic { a = 5 } }
        q = (p) { ...?null }
        n = (m) { ...Map("j", 6) }
        """));
  }

  @Test
  void listingAndMappingMembersAreCheckedAgainstTheirTypes() throws IOException {
    assertEquals("typed {\n  1\n  2\n}\n", eval("typed: Listing<Int> = new { 1 2 }\n"));
    // Column 29 points at the offending element, not at the property.
    assertEquals("error: Expected a value of type `Int`, but got `\"x\"`.\n  at test.zal:1:29\n",
        eval("wrong: Listing<Int> = new { \"x\" }\n"));
    assertEquals("error: Expected a value of type `Int`, but got `\"v\"`.\n  at test.zal:2:11\n",
        eval("m: Mapping<String, Int> = new { [\"a\"] = 1 }\nn = (m) { [\"b\"] = \"v\" }\n"));
    // A wrong key type is reported through the property `m`, unlike the wrong value in the
    // amendment above.
    assertTrue(eval("m: Mapping<String, Int> = new { [2] = 3 }\n").startsWith(
        "error: Property `m` has a wrong value: Expected a value of type `String`, but got `2`."));
  }

  @Test
  void collectionFunctionsBuildTheirValues() throws IOException {
    assertEquals("a = List(1, \"a\")\nb = Set(1, 2)\nc = Map(\"a\", 1)\nd = Pair(1, 2)\ne = IntSeq(1, 3)\n",
        eval("a = List(1, \"a\")\nb = Set(1, 1, 2)\nc = Map(\"a\", 1)\nd = Pair(1, 2)\ne = IntSeq(1, 3)\n"));
    assertTrue(eval("x = Map(1)\n").startsWith("error: `Map` expects keys and values in pairs"));
    assertTrue(eval("x = IntSeq(\"a\", 2)\n").startsWith("error: `IntSeq` cannot take values of types `String`, `Int`."));
  }

  @Test
  void generatorsRejectWhatTheyCannotDo() throws IOException {
    assertEquals("error: Cannot iterate over a value of type `Int`.\n  at test.zal:1:19\n",
        eval("x = new Listing { for (i in 3) { i } }\n"));
    assertEquals("error: Cannot add this member to an object of class `Mapping`.\n  at test.zal:1:19\n",
        eval("m = new Mapping { ...List(1) }\n"));
    // The loop body defines property a once per element, so the second iteration is the duplicate;
    // column 43 points at that member.
    assertEquals("error: Duplicate definition of member `a`.\n  at test.zal:1:43\n",
        eval("d = new Dynamic { for (x in List(1, 2)) { a = x } }\n"));
    // Unlike `...?null` in the spreads test, a plain spread of null is an error.
    assertTrue(eval("x = new Dynamic { ...null }\n").startsWith("error: Cannot spread a value of type `Null`."));
    assertTrue(eval("class C\nx = new Dynamic { ...new C {} }\n").startsWith("error: Cannot spread a value of type `C`."));
    // Spreading into a typed class accepts only properties the class declares.
    assertTrue(eval("class C\nx = new C { ...new Dynamic { c = 5 } }\n").startsWith("error: Cannot find property `c` in class `C`."));
    assertTrue(eval("x = new Listing { for (i: String in List(1)) { i } }\n").startsWith(
        "error: Expected a value of type `String`, but got `1`."));
    assertTrue(eval("x = new Dynamic { when (1) { a = 1 } }\n").startsWith("error: `when` expects a Boolean"));
  }
}
