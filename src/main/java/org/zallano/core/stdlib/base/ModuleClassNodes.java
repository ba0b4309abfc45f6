/*
 * Computes the directory names that lead from the first module's directory to the second module,
 * as a List of Strings.
 */
package org.zallano.core.stdlib.base;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import org.zallano.core.runtime.ModuleScope;
import org.zallano.core.runtime.VmException;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmObjectLike;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;

/** The external members of class Module. */
public final class ModuleClassNodes {
  private ModuleClassNodes() {}

  /** {@code m.relativePathTo(other)}: the directory names from m's directory down to other's. */
  public abstract static class relativePathTo extends ExternalMethod1Node {
    protected Object eval(VmObjectLike self, VmObjectLike other) {
      URI from = self instanceof VmTyped t ? ModuleScope.uriOf(t) : null;
      URI to = other instanceof VmTyped t ? ModuleScope.uriOf(t) : null;
      if (from == null || to == null) throw typeError(self, other);
      // resolve(".") drops from's file name, so relativizing against the directory of
      // file:/a/b.pcf turns file:/a/c/d.pcf into c/d.pcf. A URI outside that directory is returned
      // unchanged, and so stays absolute.
      URI path = from.resolve(".").relativize(to);
      if (path.isAbsolute()) {
        throw new VmException("Module `" + to + "` is not in or below the directory of module `" + from + "`.", null);
      }
      List<String> names = new ArrayList<>(List.of(path.getPath().split("/")));
      // The last name is the module file itself, so c/d.pcf gives [c], and a module in the same
      // directory gives an empty list.
      names.remove(names.size() - 1);
      return new VmList(names);
    }
  }
}
