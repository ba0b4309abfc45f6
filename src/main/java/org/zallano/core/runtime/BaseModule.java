/*
 * Loads the base module lazily and looks its classes up by name, caching each class it finds;
 * classOf maps any runtime value to one of them.
 */
package org.zallano.core.runtime;

import java.util.concurrent.ConcurrentHashMap;

/** The base module {@code zallano:base}, visible in every module, and its classes. */
public final class BaseModule {
  private static final ConcurrentHashMap<String, VmClass> CLASSES = new ConcurrentHashMap<>();
  private static VmTyped module;

  private BaseModule() {}

  public static synchronized VmTyped getModule() {
    // Synchronized so that concurrent first callers cannot both run the loader.
    if (module == null) module = ModuleLoader.loadBase();
    return module;
  }

  /** The base class {@code name}. */
  public static VmClass getClass(String name) {
    VmClass c = CLASSES.get(name);
    if (c == null) {
      // A cache miss reads the class as a property of the base module, loading the module first if
      // needed.
      c = (VmClass) getModule().readProperty(Identifier.get(name));
      CLASSES.put(name, c);
    }
    return c;
  }

  public static VmClass getDynamicClass() {
    return getClass("Dynamic");
  }

  public static VmClass getListingClass() {
    return getClass("Listing");
  }

  public static VmClass getMappingClass() {
    return getClass("Mapping");
  }

  /** The class of any value, Java primitives included. */
  public static VmClass classOf(Object value) {
    if (value instanceof VmValue v) return v.getVmClass();
    if (value instanceof Long) return getClass("Int");
    if (value instanceof Double) return getClass("Float");
    if (value instanceof Boolean) return getClass("Boolean");
    // Any value that is not a VmValue, Long, Double or Boolean is treated as a String.
    return getClass("String");
  }
}
