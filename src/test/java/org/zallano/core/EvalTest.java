/*
 * A shared harness plus checks of core evaluation. eval writes source under one temporary
 * directory and runs Main.run with captured UTF-8 streams. It returns standard output on success
 * or the error stream on failure, with the directory prefix removed so positions read like
 * test.zal:1:5. The checks cover rendering, null coalescing, pipes, lambdas, objects, late-bound
 * amending, and the reporting of parse, name, operand and cycle errors.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Evaluates module text through {@link Main#run}, as {@code zallano eval} does. */
class EvalTest {
  /**
   * Created once when the class loads and shared by every eval in both test classes. Nothing here
   * deletes it, so files written by earlier calls stay available to later imports.
   */
  static final Path dir;

  static {
    try {
      dir = Files.createTempDirectory("zallano");
    } catch (IOException e) {
      // A checked exception cannot leave a static initializer, so it is wrapped and class
      // initialization fails.
      throw new IllegalStateException(e);
    }
  }

  /** Writes {@code text} to {@code name} and runs {@code zallano eval OPTIONS} on it: the output, or "error: ..." */
  static String eval(String name, String text, String... options) throws IOException {
    Path file = dir.resolve(name);
    // Names such as "lib/base.zal" need their parent directory created first.
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    List<String> args = new ArrayList<>(List.of("eval"));
    // Options go after "eval" and before the file path.
    args.addAll(List.of(options));
    args.add(file.toString());
    int status = Main.run(args.toArray(new String[0]), new PrintStream(out, true, StandardCharsets.UTF_8),
        new PrintStream(err, true, StandardCharsets.UTF_8));
    String printed = (status == 0 ? out : err).toString(StandardCharsets.UTF_8);
    // Success output must not start with "error: " and failure output must. A mismatch fails with
    // the printed text as the message.
    assertEquals(status == 0, printed.startsWith("error: ") == false, printed);
    return printed.replace(dir.toString() + "/", "");
  }

  static String eval(String text) throws IOException {
    return eval("test.zal", text);
  }

  @Test
  void rendersModuleAsPcfDocument() throws IOException {
    // The escapes round-trip, 8000 + 80 gives 8080, 1 / 2.0 gives 0.5 and !true || 2 < 1 gives
    // false.
    assertEquals("name = \"a\\n\\\"b\\\"\"\nport = 8080\nratio = 0.5\nnone = null\nflag = false\n",
        eval("name = \"a\\n\\\"b\\\"\"\nport = 8000 + 80\nratio = 1 / 2.0\nnone = null\nflag = !true || 2 < 1\n"));
  }

  @Test
  void nullCoalescingTakesTheRightSideOnlyForNull() throws IOException {
    // Only null selects the right side, so 1 ?? 2 keeps 1 and a null chain ends at 2.
    assertEquals("a = \"none\"\nb = 1\nc = 2\n", eval("a = null ?? \"none\"\nb = 1 ?? 2\nc = null ?? null ?? 2\n"));
  }

  @Test
  void pipeAppliesTheFunctionOnTheRight() throws IOException {
    // The local function is used but not rendered, and 21 piped into it gives 42.
    assertEquals("twice = 42\n", eval("local double = (x) -> x * 2\ntwice = 21 |> double\n"));
    assertEquals("error: Operator `|>` expects a function on its right but got a value of type `Int`.\n"
        + "  at test.zal:1:5\n", eval("a = 1 |> 2\n"));
  }

  @Test
  void lambdasCaptureTheirScopeAndFunctionsAreCalled() throws IOException {
    // makeAdder's inner lambda captures n = 10, so applying it to 5 gives 15.
    assertEquals("sum = 3\nadder = 15\ngreeting = \"hello demo\"\n", eval("""
        sum = ((a, b) -> a + b).apply(1, 2)
        local makeAdder = (n) -> (x) -> x + n
        adder = makeAdder.apply(10).apply(5)
        function greet(who) = "hello " + who
        greeting = greet("demo")
        """));
  }

  @Test
  void objectsHoldPropertiesElementsAndEntries() throws IOException {
    assertEquals("d {\n  a = 1\n  2\n  [\"k\"] {\n    x = 3\n  }\n}\n"
        + "l {\n  \"a\"\n  \"b\"\n}\nm {\n  [\"http\"] = 80\n}\n", eval("""
        d = new Dynamic { a = 1 2 ["k"] = new Dynamic { x = 3 } }
        l = new Listing { "a" "b" }
        m = new Mapping { ["http"] = 80 }
        """));
  }

  @Test
  void amendingRebindsLateAndKeepsMembersLazy() throws IOException {
    // broken is never read, so its 1 + "x" never fails. url uses the amended host, and [1] = "c"
    // replaces "b" while "z" is appended.
    assertEquals("copy {\n  host = \"example.org\"\n  url = \"example.org:8080\"\n  unused = 1\n}\n"
        + "more {\n  \"a\"\n  \"c\"\n  \"z\"\n}\n", eval("""
        local server = new Dynamic {
          host = "localhost"
          url = host + ":" + "8080"
          unused = 1
        }
        local broken = new Dynamic { boom = 1 + "x" }
        copy = server { host = "example.org" }
        local l = new Listing { "a" "b" }
        more = l { [1] = "c" "z" }
        """));
  }

  @Test
  void reportsParseErrorsWithTheirPosition() throws IOException {
    // Column 7 is the `}` that appears where a value is expected.
    assertEquals("error: Unexpected token '}'; expected an expression\n  at test.zal:3:7\n",
        eval("a = 1\nb = new Dynamic {\n  c = }\n"));
  }

  @Test
  void reportsUndefinedNamesAndWrongOperands() throws IOException {
    assertEquals("error: Cannot find name `zz`.\n  at test.zal:1:5\n", eval("b = zz\n"));
    assertTrue(eval("b = 1 + true\n").startsWith("error: Operator `+` is not defined for operand types `Int` and `Boolean`."));
    assertTrue(eval("b = new Mapping { 1 }\n").startsWith("error: Cannot add this member to an object of class `Mapping`."));
    String cycle = eval("a = b\nb = a\n");
    assertTrue(cycle.matches("error: A stack overflow occurred: a member's value depends on itself.\n  at test.zal:[12]:1\n"), cycle);
    // Column 5 is the nested member `b`, whose value refers back to the enclosing object.
    assertEquals("error: A stack overflow occurred: a member's value depends on itself.\n  at test.zal:1:5\n", eval("a { b = a }\n"));
  }
}
