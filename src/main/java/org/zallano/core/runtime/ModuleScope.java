package org.zallano.core.runtime;

import java.net.URI;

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
  }
}
