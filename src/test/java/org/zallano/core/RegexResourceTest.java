/*
 * Checks Regex matches and groups, reading files with read, and the digests a Resource reports.
 * The expected digests are computed in Java with MessageDigest over the same UTF-8 bytes.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** {@code Regex(pattern)} and its members, {@code read(path)} and the digests of a Resource. */
class RegexResourceTest {
  @Test
  void regexMembersFindAndMatchWithGroups() throws IOException {
    // In the input, "ann@x" spans 0 to 5 and "bob@" spans 6 to 10, with an exclusive end, and
    // "cid" has no @ and so no match. In the second match the optional group 2 matched nothing and
    // shows as null. groups holds only the numbered groups, not the whole match.
    assertEquals("pattern = \"(\\\\w+)@(\\\\w+)?\"\ncount = 2\nall {\n  List(\"ann@x\", 0, 5)\n"
        + "  List(\"bob@\", 6, 10)\n  List(\"bob\", 6, 9)\n  null\n}\nwhole {\n  \"ann\"\n  \"x\"\n}\nnone = null\n", eval("""
        local r = Regex("(\\\\w+)@(\\\\w+)?")
        local show = (m) -> if (m == null) null else List(m.value, m.start, m.end)
        pattern = r.pattern
        count = r.groupCount
        all = new Listing {
          for (i, m in r.findMatchesIn("ann@x bob@ cid")) {
            show.apply(m)
            when (i == 1) { for (g in m.groups) { show.apply(g) } }
          }
        }
        whole = new Listing { for (g in r.matchEntire("ann@x").groups) { g.value } }
        none = r.matchEntire("cid")
        """));
  }

  @Test
  void digestsOfAReadFileAndOfAText() throws Exception {
    // The é takes two bytes in UTF-8, so the digest checks depend on the text being encoded the
    // same way on both sides.
    byte[] bytes = "héllo\n".getBytes(StandardCharsets.UTF_8);
    Files.createDirectories(EvalTest.dir.resolve("res"));
    Files.write(EvalTest.dir.resolve("res/data.txt"), bytes);
    // sha256Int is the first 8 bytes of the SHA-256 digest read as a little-endian long.
    String expected = "text = \"héllo\\n\"\nmd5 = \"" + hex("MD5", bytes) + "\"\nsha1 = \"" + hex("SHA-1", bytes)
        + "\"\nsha256 = \"" + hex("SHA-256", bytes) + "\"\nsha256Int = "
        + ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(bytes)).order(ByteOrder.LITTLE_ENDIAN).getLong() + "\n";
    String digests = "md5 = r.md5\nsha1 = r.sha1\nsha256 = r.sha256\nsha256Int = r.sha256Int\n";
    // read resolves data.txt against the directory of res/m.zal.
    assertEquals(expected, eval("res/m.zal", "local r = read(\"data.txt\")\ntext = r.text\n" + digests));
    // A Resource built from text alone must give the same digests as the file.
    assertEquals(expected, eval("local r = new Resource { text = \"héllo\\n\" }\ntext = r.text\n" + digests));
  }

  @Test
  void invalidPatternsAndMissingFilesAreErrors() throws IOException {
    assertEquals("error: Invalid regular expression `(a`: Unclosed group.\n  at test.zal:1:5\n", eval("x = Regex(\"(a\")\n"));
    assertTrue(eval("x = read(\"missing.txt\")\n").startsWith("error: Cannot read resource `missing.txt`."));
  }

  /**
   * HexFormat.of() gives lowercase hex with no separators.
   */
  private static String hex(String algorithm, byte[] bytes) throws NoSuchAlgorithmException {
    return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(bytes));
  }
}
