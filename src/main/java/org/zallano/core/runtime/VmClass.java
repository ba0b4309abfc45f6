/*
 * Describes a class at run time. Its modifiers decide whether it is abstract, open or external,
 * and member lookups walk the superclass chain. The prototype, set after construction, is the
 * parent object that instances amend.
 */
package org.zallano.core.runtime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.ast.member.ClassProperty;
import org.zallano.core.util.Nullable;

/** A class: its superclass, declared properties and methods, and the prototype its instances amend. */
public final class VmClass extends VmValue {
  private final String name;
  private final @Nullable VmClass superclass;
  private final Set<String> modifiers;
  /**
   * Keyed by interned Identifier, in declaration order.
   */
  private final Map<Identifier, ClassProperty> properties = new LinkedHashMap<>();
  private final Map<Identifier, ClassMethod> methods = new LinkedHashMap<>();
  private final List<String> typeParameters;
  private final ModuleScope module;
  /**
   * Null until setPrototype runs; VmTyped.of passes it as the parent of new instances.
   */
  private @Nullable VmTyped prototype;

  public VmClass(String name, @Nullable VmClass superclass, Set<String> modifiers, List<String> typeParameters,
      ModuleScope module) {
    this.name = name;
    this.superclass = superclass;
    this.modifiers = modifiers;
    this.typeParameters = typeParameters;
    this.module = module;
  }

  public List<String> getTypeParameters() {
    return typeParameters;
  }

  /** The module that declares this class. */
  public ModuleScope getModule() {
    return module;
  }

  public String getName() {
    return name;
  }

  public @Nullable VmClass getSuperclass() {
    return superclass;
  }

  public boolean isAbstract() {
    return modifiers.contains("abstract");
  }

  /** Whether the runtime, not a class body, gives this class its instances (Int, Dynamic, ...). */
  public boolean isExternal() {
    return modifiers.contains("external");
  }

  public boolean isOpen() {
    // An abstract class counts as open even without the open modifier.
    return modifiers.contains("open") || isAbstract();
  }

  public Map<Identifier, ClassProperty> getDeclaredProperties() {
    return properties;
  }

  public Map<Identifier, ClassMethod> getDeclaredMethods() {
    return methods;
  }

  /** The property {@code name} declared by this class or a superclass, or null. */
  public @Nullable ClassProperty getProperty(Identifier name) {
    // The nearest class wins. If A and its subclass B both declare x, a lookup on B returns B's
    // declaration.
    for (VmClass c = this; c != null; c = c.superclass) {
      ClassProperty p = c.properties.get(name);
      if (p != null) return p;
    }
    return null;
  }

  /** The method {@code name} of this class or a superclass, or null. */
  public @Nullable ClassMethod getMethod(Identifier name) {
    for (VmClass c = this; c != null; c = c.superclass) {
      ClassMethod m = c.methods.get(name);
      if (m != null) return m;
    }
    return null;
  }

  public boolean isSuperclassOf(VmClass other) {
    // The walk starts at other itself, so a class counts as its own superclass:
    // c.isSuperclassOf(c) is true.
    for (VmClass c = other; c != null; c = c.superclass) {
      if (c == this) return true;
    }
    return false;
  }

  public VmTyped getPrototype() {
    return prototype;
  }

  public void setPrototype(VmTyped prototype) {
    this.prototype = prototype;
  }

  @Override
  public VmClass getVmClass() {
    // Every class value has the base module's class Class as its class.
    return BaseModule.getClass("Class");
  }

  @Override
  public String toString() {
    return name;
  }
}
