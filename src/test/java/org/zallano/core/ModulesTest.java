/*
 * Writes modules through EvalTest.eval with a path, then evaluates other modules that import them.
 * The checks cover module.relativePathTo, file paths containing a space, the rule that module text
 * must decode as UTF-8, and the import graph that zallano:analyze builds.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/** Module paths and the import graph of {@code zallano:analyze}. */
class ModulesTest {
  @Test
  void relativePathToGivesTheDirectoriesDownToTheOtherModule() throws IOException {
    // Evaluated only so that the module exists on disk for the import below.
    eval("paths/a/b/c.zal", "x = 1\n");
    assertEquals("down = List(\"a\", \"b\")\nsame = List()\n", eval("paths/m.zal",
        "import \"a/b/c.zal\"\ndown = module.relativePathTo(c)\nsame = module.relativePathTo(module)\n"));
    // A module above the caller's directory cannot be reached this way and is an error.
    assertEquals("error: Module `file://paths/m.zal` is not in or below the directory of module `file://paths/a/up.zal`.\n"
        + "  at paths/a/up.zal:2:5\n", eval("paths/a/up.zal", "import \"../m.zal\"\np = module.relativePathTo(m)\n"));
  }

  @Test
  void relativePathsNameFilesAndModulesMustBeUtf8() throws IOException {
    eval("sp ace/m.zal", "x = 1\n");
    // The path keeps its space when importing and reading, but the graph's keys hold the URI with
    // the space percent-encoded.
    assertEquals("x = 1\ntext = \"x = 1\\n\"\ngraph = Set(\"file://sp%20ace/m.zal\")\n", eval("""
        import "sp ace/m.zal"
        import "zallano:analyze"
        x = m.x
        text = read("sp ace/m.zal").text
        graph = analyze.importGraph(Set("sp ace/m.zal")).imports.keys
        """));
    // The byte 0xff never occurs in valid UTF-8, so this module cannot be decoded.
    Files.write(EvalTest.dir.resolve("bad.zal"), new byte[] {'a', '=', '"', (byte) 0xff, '"', '\n'});
    assertEquals("error: Cannot read module `bad.zal` as UTF-8 text.\n  at test.zal:1:1\n", eval("import \"bad.zal\"\nx = bad.a\n"));
  }

  @Test
  void importGraphFollowsImportsAmendsAndExtends() throws IOException {
    eval("g/shared.zal", "x = 1\n");
    eval("g/base.zal", "x = 1\n");
    eval("g/lib/b.zal", "amends \"../base.zal\"\nimport \"../shared.zal\"\n");
    eval("g/a.zal", "extends \"lib/b.zal\"\nimport \"shared.zal\"\nimport \"zallano:analyze\"\n");
    // Extends and amends count as edges just like imports, and relative paths resolve against the
    // importing module's directory. Every reached module, the standard one included, becomes a
    // key, with Set() when it has no edges.
    assertEquals("graph = Map(\"file://g/a.zal\", Set(\"file://g/lib/b.zal\", \"file://g/shared.zal\", \"zallano:analyze\"), "
        + "\"file://g/lib/b.zal\", Set(\"file://g/base.zal\", \"file://g/shared.zal\"), \"file://g/shared.zal\", Set(), "
        + "\"zallano:analyze\", Set(), \"file://g/base.zal\", Set())\n",
        eval("import \"zallano:analyze\"\ngraph = analyze.importGraph(Set(\"g/a.zal\")).imports\n"));
    eval("g/broken.zal", "import \"nowhere.zal\"\n");
    // Relative to g/broken.zal the missing import is g/nowhere.zal, and the whole importGraph call
    // fails at its own position.
    assertEquals("error: Cannot find module `g/nowhere.zal`.\n  at test.zal:2:9\n",
        eval("import \"zallano:analyze\"\ngraph = analyze.importGraph(Set(\"g/broken.zal\"))\n"));
  }
}
