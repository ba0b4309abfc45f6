/*
 * Builds an import graph by walking module sources breadth first, starting from URIs resolved
 * against the calling module. Each visited module maps to the set of URIs it amends, extends or
 * imports. The map is then wrapped in the ImportGraph class, which is read from the receiver.
 */
package org.zallano.core.stdlib.analyze;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.zallano.core.parser.Ast;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.ModuleLoader;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmSet;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.stdlib.ExternalNode;

/** The external functions of the module {@code zallano:analyze}. */
public final class AnalyzeNodes {
  private AnalyzeNodes() {}

  /**
   * {@code importGraph(uris)}: each given module and each module it reaches through import, amends
   * and extends, to the URIs it names; read from the modules' source, not evaluated.
   */
  public abstract static class importGraph extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmSet uris) {
      URI caller = ExternalNode.callerUri();
      ArrayDeque<URI> pending = new ArrayDeque<>();
      for (Object uri : uris) {
        // Each element is checked as it is resolved, so a non-String element stops the call before
        // any module is parsed; the error reports the receiver and the whole set.
        if (!(uri instanceof String s)) throw typeError(self, uris);
        pending.add(ModuleLoader.resolve(caller, s));
      }
      Map<Object, Object> imports = new LinkedHashMap<>();
      while (!pending.isEmpty()) {
        URI uri = pending.poll();
        // Visited modules are keyed by URI string, so a cycle or a module reached twice is skipped
        // rather than parsed again.
        if (imports.containsKey(uri.toString())) continue;
        Ast.Module ast = ModuleLoader.parse(uri, uri.toString(), null);
        List<String> named = new ArrayList<>();
        if (ast.amendsUri() != null) named.add(ast.amendsUri());
        if (ast.extendsUri() != null) named.add(ast.extendsUri());
        for (Ast.Import i : ast.imports()) named.add(i.uri());
        Set<Object> targets = new LinkedHashSet<>();
        for (String name : named) {
          // Names are resolved against the module that holds them, not against the caller, so
          // relative names follow each module's own location.
          URI target = ModuleLoader.resolve(uri, name);
          targets.add(target.toString());
          pending.add(target);
        }
        imports.put(uri.toString(), new VmSet(targets));
      }
      VmClass graph = (VmClass) self.readProperty(Identifier.get("ImportGraph"));
      return VmTyped.of(graph, "imports", new VmMap(imports));
    }
  }
}
