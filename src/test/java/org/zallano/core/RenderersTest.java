/*
 * Evaluates one sample module in each output format chosen with -f and also calls each renderer's
 * renderValue directly. The text is compared exactly or, for properties, read back with
 * java.util.Properties. The errors for values a format cannot hold are checked as well.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The JSON, property list, properties and pcf renderers, as objects and through {@code eval -f}. */
class RenderersTest {
  /**
   * The text-block escapes leave backslash escapes in the module, so title holds real quotes and
   * the last map value is é followed by a newline.
   */
  static final String MODULE = """
      title = "Q\\"1\\" <&> report"
      count = 3
      ratio = 0.5
      missing = null
      owner = new Dynamic { name = "Ann" tags = new Listing { "x" "y" } }
      limits = Map("cpu", 2, "mem = max", "\\u{e9}\\n")
      """;

  @Test
  void jsonRendersObjectsAsObjectsAndElementsAsArrays() throws IOException {
    // A Map becomes a JSON object just like a Dynamic, null is kept, é is written as is, and only
    // the newline is escaped.
    assertEquals("""
        {
          "title": "Q\\"1\\" <&> report",
          "count": 3,
          "ratio": 0.5,
          "missing": null,
          "owner": {
            "name": "Ann",
            "tags": [
              "x",
              "y"
            ]
          },
          "limits": {
            "cpu": 2,
            "mem = max": "\u00e9\\n"
          }
        }
        """, eval("test.zal", MODULE, "-f", "json"));
    assertEquals("json = \"[\\n  1,\\n  \\\"a\\\\\\\"b\\\"\\n]\"\n", eval("json = new JsonRenderer {}.renderValue(List(1, \"a\\\"b\"))\n"));
  }

  @Test
  void plistRendersAnXmlDocumentWithoutNulls() throws IOException {
    String plist = eval("test.zal", MODULE, "-f", "plist");
    assertTrue(plist.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist "), plist);
    // missing is absent between ratio and owner because plist has no null; <, & and > are escaped
    // while quotes are not.
    assertTrue(plist.contains("<dict>\n  <key>title</key>\n  <string>Q\"1\" &lt;&amp;&gt; report</string>\n"
        + "  <key>count</key>\n  <integer>3</integer>\n  <key>ratio</key>\n  <real>0.5</real>\n  <key>owner</key>\n"), plist);
    assertTrue(plist.endsWith("    <string>y</string>\n    </array>\n  </dict>\n  <key>limits</key>\n  <dict>\n"
        + "    <key>cpu</key>\n    <integer>2</integer>\n    <key>mem = max</key>\n    <string>\u00e9\n</string>\n"
        + "  </dict>\n</dict>\n</plist>\n"), plist);
    // A Pair renders as a two-element array.
    assertEquals("v = \"<array>\\n  <true/>\\n  <integer>1</integer>\\n</array>\"\n",
        eval("v = new PListRenderer {}.renderValue(Pair(true, 1))\n"));
  }

  @Test
  void propertiesFlattenToDottedKeysThatJavaReadsBack() throws IOException {
    Properties loaded = new Properties();
    loaded.load(new StringReader(eval("test.zal", MODULE, "-f", "properties")));
    // Nested keys are joined with dots and Listing elements use their index. missing is absent,
    // and the key with spaces and = survives the round trip.
    assertEquals(Map.of("title", "Q\"1\" <&> report", "count", "3", "ratio", "0.5", "owner.name", "Ann", "owner.tags.0", "x",
        "owner.tags.1", "y", "limits.cpu", "2", "limits.mem = max", "\u00e9\n"), loaded);
    // Both the leading space and the # are escaped with a backslash.
    assertEquals("v = \"\\\\ a\\\\#b\"\n", eval("v = new PropertiesRenderer {}.renderValue(\" a#b\")\n"));
  }

  @Test
  void pcfIsTheDefaultFormatAndARenderer() throws IOException {
    assertEquals(eval(MODULE), eval("test.zal", MODULE, "-f", "pcf"));
    // Keywords and names containing spaces are quoted with backticks.
    String keywords = eval("`class` = 1\n`a b` = new Dynamic { `new` = 2 }\n");
    assertEquals("`class` = 1\n`a b` {\n  `new` = 2\n}\n", keywords);
    // Evaluating the rendered output again reproduces it.
    assertEquals(keywords, eval(keywords));
    // renderValue writes an object as a new Dynamic expression and keeps its null member;
    // renderDocument writes the members at top level.
    assertEquals("v = \"new Dynamic {\\n  a = null\\n}\"\nd = \"a = 1\\n\"\n",
        eval("v = new PcfRenderer {}.renderValue(new Dynamic { a = null })\nd = new PcfRenderer {}.renderDocument(new Dynamic { a = 1 })\n"));
  }

  @Test
  void valuesAFormatCannotHoldAreErrors() throws IOException {
    assertEquals("error: Cannot render a value of type `Function1` as JSON.\n  at test.zal:2:1\n",
        eval("test.zal", "a = 1\nf = (x) -> x\n", "-f", "json"));
    assertEquals("error: Cannot render a value of type `Function1` as pcf.\n  at test.zal:1:19\n",
        eval("a = new Listing { (x) -> x }\n"));
    assertEquals("error: Cannot render a value of type `List` as properties.\n  at test.zal:1:19\n",
        eval("test.zal", "a = new Dynamic { l = List(1) }\n", "-f", "properties"));
    // JSON has no form for an object that holds both elements and properties.
    assertEquals("error: Cannot render an object of class `Dynamic` that mixes elements with properties or entries as JSON.\n"
        + "  at test.zal:1:5\n", eval("v = new JsonRenderer {}.renderValue(new Dynamic { p = 1 2 })\n"));
    // An unknown format has no source position.
    assertEquals("error: Unknown format `xml`; expected pcf, json, plist or properties.\n", eval("test.zal", "a = 1\n", "-f", "xml"));
  }
}
