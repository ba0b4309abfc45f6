/*
 * Loads modules by URI. A URI is normalized, its text is read from a classpath resource (zallano:)
 * or from a file (file:), parsed into an Ast.Module, and built into a module object by AstBuilder.
 * Each loader caches the ModuleScope of every URI it has loaded, so a module is built at most once
 * per loader. Relative imports are resolved against the importing module's URI through resolve.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.source.Source;
import com.oracle.truffle.api.source.SourceSection;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.zallano.core.ast.AstBuilder;
import org.zallano.core.parser.Ast;
import org.zallano.core.parser.Parser;
import org.zallano.core.util.Nullable;

/** Loads modules by URI ({@code file:} or {@code zallano:}), each once. */
public final class ModuleLoader {
  private final Map<URI, ModuleScope> modules = new HashMap<>();

  static VmTyped loadBase() {
    return new ModuleLoader().load(URI.create("zallano:base"), null);
  }

  /** Loads the module file at {@code path}; messages name it as given. */
  public VmTyped loadFile(String path) {
    // The path is made absolute and normalized, so "lib/../a.zal" and "a.zal" share one cache
    // entry, while messages keep the path as the caller wrote it.
    URI uri = Path.of(path).toAbsolutePath().normalize().toUri();
    return load(uri, path, null);
  }

  /** Loads the module at {@code uri}; {@code importedAt} is where it is named, for errors. */
  public VmTyped load(URI uri, @Nullable SourceSection importedAt) {
    uri = normalize(uri);
    return load(uri, uri.getScheme().equals("file") ? Path.of(uri).toString() : uri.toString(), importedAt);
  }

  /** The URI a module is known by: a file URI normalized, as {@link Path#toUri()} writes it. */
  public static URI normalize(URI uri) {
    return uri.getScheme().equals("file") ? Path.of(uri).normalize().toUri() : uri;
  }

  /** The normalized URI that {@code path} names: a URI, or a file path relative to the module at {@code base}. */
  public static URI resolve(URI base, String path) {
    // A path that starts with a scheme, such as "zallano:base", is taken as a URI. Otherwise,
    // under a file base, file:/p/main.zal with "lib/b.zal" gives file:/p/lib/b.zal.
    boolean file = base.getScheme().equals("file") && !path.matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
    return normalize(file ? Path.of(base).resolveSibling(path).toUri() : base.resolve(URI.create(path)));
  }

  /** Reads and parses the module at the normalized {@code uri}; {@code name} names its source in messages. */
  public static Ast.Module parse(URI uri, String name, @Nullable SourceSection importedAt) {
    return Parser.parseModule(Source.newBuilder("zallano", read(uri, importedAt), name).uri(uri).build());
  }

  private VmTyped load(URI uri, String name, @Nullable SourceSection importedAt) {
    ModuleScope scope = modules.get(uri);
    if (scope != null) return scope.getObject();
    Ast.Module ast = parse(uri, name, importedAt);
    // The scope is cached before the module is built, so a load of the same URI during the build
    // returns the scope's object as it stands at that moment and does not build the module again.
    scope = new ModuleScope(uri, this);
    modules.put(uri, scope);
    return AstBuilder.buildModule(ast, scope);
  }

  private static String read(URI uri, @Nullable SourceSection importedAt) {
    try {
      if (uri.getScheme().equals("zallano")) {
        try (InputStream in = ModuleLoader.class.getResourceAsStream("/org/zallano/core/stdlib/" + uri.getSchemeSpecificPart() + ".zal")) {
          if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
      } else if (uri.getScheme().equals("file")) {
        return Files.readString(Path.of(uri));
      }
    } catch (CharacterCodingException e) {
      // Only Files.readString reports undecodable input this way, so the URI here is always a file
      // URI and Path.of accepts it.
      throw new VmException("Cannot read module `" + Path.of(uri) + "` as UTF-8 text.", importedAt);
    } catch (IOException e) {
      // reported below
    }
    String shown = uri.getScheme().equals("file") ? Path.of(uri).toString() : uri.toString();
    throw new VmException("Cannot find module `" + shown + "`.", importedAt);
  }
}
