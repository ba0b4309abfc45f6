/*
 * Implements two built-in functions in one node, picked by the name given at construction: only
 * "Regex" compiles a pattern, and every other name reads a file. Both take the single string at
 * argument index 3 and reject anything else with an error that names the value's class. A read
 * resolves the text against the calling module's URI and loads the whole file. The result is a
 * Resource that holds the URI, the text decoded as UTF-8 and the raw bytes.
 */
package org.zallano.core.stdlib.base;

import com.oracle.truffle.api.frame.VirtualFrame;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.ModuleLoader;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmRegex;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalNode;

/**
 * The base functions of one String (argument 3 of the frame): {@code Regex(pattern)} and
 * {@code read(path)}, the latter a Resource of the file at {@code path} relative to the calling module.
 */
public final class StringFunctionNode extends ExpressionNode {
  /**
   * Exact match against "Regex" selects compilation; any other value falls through to the file
   * read.
   */
  private final String function;

  public StringFunctionNode(String function) {
    super(null);
    this.function = function;
  }

  @Override
  public Object executeGeneric(VirtualFrame frame) {
    Object arg = frame.getArguments()[3];
    if (!(arg instanceof String text)) {
      throw new VmException("`" + function + "` cannot take values of types `" + BaseModule.classOf(arg) + "`.", null);
    }
    if (function.equals("Regex")) {
      try {
        return new VmRegex(Pattern.compile(text));
      } catch (PatternSyntaxException e) {
        throw new VmException("Invalid regular expression `" + text + "`: " + e.getDescription() + ".", null);
      }
    }
    // The text is resolved against the caller's URI, not the working directory, so the same
    // relative path can name different files from different modules.
    URI uri = ModuleLoader.resolve(ExternalNode.callerUri(), text);
    byte[] bytes;
    try {
      bytes = Files.readAllBytes(Path.of(uri));
    } catch (IOException e) {
      throw new VmException("Cannot read resource `" + text + "`.", null);
    }
    VmTyped resource = VmTyped.of(BaseModule.getClass("Resource"), "uri", uri.toString(), "text", new String(bytes, StandardCharsets.UTF_8));
    // The raw bytes are kept next to the decoded text because UTF-8 decoding replaces malformed
    // sequences, so the text alone may not match the file.
    resource.setExtraStorage(bytes);
    return resource;
  }
}
