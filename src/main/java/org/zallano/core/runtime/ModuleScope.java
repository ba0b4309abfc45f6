/*
 * Holds one module's URI, its loader and, once setObject runs, its object. setObject also stores
 * the scope in the object's extra storage, which is how uriOf maps an object back to its module
 * URI, and it gives null for objects without one.
 */
package org.zallano.core.runtime;

import java.net.URI;
import org.zallano.core.util.Nullable;

/** A module being loaded: its URI, its loader and, once built, its object. */
public final class ModuleScope {
  private final URI uri;
  private final ModuleLoader loader;
  private VmTyped object;

  public ModuleScope(URI uri, ModuleLoader loader) {
    this.uri = uri;
    this.loader = loader;
  }

  public URI getUri() {
    return uri;
  }

  public ModuleLoader getLoader() {
    return loader;
  }

  public VmTyped getObject() {
    return object;
  }

  public void setObject(VmTyped object) {
    this.object = object;
    object.setExtraStorage(this);
  }

  /** The URI of the module whose object is {@code object}, or null when it is no module's object. */
  public static @Nullable URI uriOf(VmTyped object) {
    return object.getExtraStorage() instanceof ModuleScope scope ? scope.uri : null;
  }
}
