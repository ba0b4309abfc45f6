/*
 * Builds the reflect module's mirror objects, each an instance of a class looked up by name on the
 * reflect module object passed in as self. Public nodes call moduleMirror, classMirror or
 * aliasMirror, and type nodes are mirrored by handing a Mirrors visitor to TypeNode.mirror, which
 * calls back the matching method. Properties that could lead back to the same class are given as
 * Suppliers, so they are built only when read. Class and alias mirrors are cached per reflect
 * object in MIRRORS, so a self-referring class yields the same mirror again instead of looping.
 * The remaining nodes build type mirrors directly from the values passed in.
 */
package org.zallano.core.stdlib.reflect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import org.zallano.core.ast.member.ClassMethod;
import org.zallano.core.ast.type.TypeMirrors;
import org.zallano.core.ast.type.TypeNode;
import org.zallano.core.ast.type.UnresolvedTypeNode;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.runtime.ModuleScope;
import org.zallano.core.runtime.VmClass;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmListing;
import org.zallano.core.runtime.VmMap;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmObject;
import org.zallano.core.runtime.VmTypeAlias;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.stdlib.ExternalMethod2Node;
import org.zallano.core.stdlib.ExternalPropertyNode;

/**
 * The external members of the reflect module: mirrors of modules, classes, type aliases and types,
 * as instances of the module's classes. Their properties are read lazily, so classes whose types
 * refer to each other mirror; a class or alias has one mirror.
 */
public final class ReflectNodes {
  /** For each reflect module object, the mirrors of classes and type aliases made so far. */
  private static final Map<VmTyped, Map<Object, VmTyped>> MIRRORS = new WeakHashMap<>();

  private ReflectNodes() {}

  /** An instance of the reflect class {@code className}: see {@link VmTyped#of}. */
  private static VmTyped mirror(VmTyped reflect, String className, Object... properties) {
    // Properties alternate name and value, as in "name", n, "uri", u. The class is looked up on
    // the given reflect object on every call, so each mirror belongs to the reflect module that
    // asked for it.
    return VmTyped.of((VmClass) reflect.readMember(Identifier.get(className)), properties);
  }

  private static VmTyped moduleMirror(VmTyped reflect, VmTyped module) {
    VmClass clazz = module.getVmClass();
    // Module mirrors are not cached: each call builds a new one, and only its class mirror is
    // shared through the cache.
    return mirror(reflect, "Module", "name", clazz.getName(), "uri", ModuleScope.uriOf(module).toString(),
        "moduleClass", (Supplier<Object>) () -> classMirror(reflect, clazz));
  }

  private static VmTyped classMirror(VmTyped reflect, VmClass clazz) {
    // The inner lambda only builds a mirror whose recursive properties are Suppliers, so it never
    // calls classMirror itself. This matters because HashMap.computeIfAbsent does not allow its
    // mapping function to change the same map.
    return MIRRORS.computeIfAbsent(reflect, r -> new HashMap<>()).computeIfAbsent(clazz, c -> {
      // One visitor is shared by every deferred property and method type of this class mirror,
      // since it holds nothing but the reflect object.
      Mirrors types = new Mirrors(reflect);
      return mirror(reflect, "Class", "name", clazz.getName(),
          "superclass", (Supplier<Object>) () -> clazz.getSuperclass() == null ? VmNull.INSTANCE
              : classMirror(reflect, clazz.getSuperclass()),
          "typeParameters", (Supplier<Object>) () -> typeParameters(reflect, clazz.getTypeParameters()),
          "properties", (Supplier<Object>) () -> {
            // LinkedHashMap keeps the order in which getDeclaredProperties yields the properties.
            Map<String, Object> properties = new LinkedHashMap<>();
            clazz.getDeclaredProperties().forEach((name, p) -> properties.put(name.toString(), mirror(reflect, "Property",
                "name", name.toString(), "type", (Supplier<Object>) () -> p.getType() == null ? types.unknown() : p.getType().mirror(types))));
            return new VmMap(properties);
          },
          "methods", (Supplier<Object>) () -> {
            Map<String, Object> methods = new LinkedHashMap<>();
            for (Map.Entry<Identifier, ClassMethod> m : clazz.getDeclaredMethods().entrySet()) {
              Map<String, Object> parameters = new LinkedHashMap<>();
              // Unlike property types, every method's parameter and return types are resolved
              // together, as soon as the methods map is first read.
              m.getValue().getParameters().forEach((name, type) -> parameters.put(name, types.of(type)));
              methods.put(m.getKey().toString(), mirror(reflect, "Method", "name", m.getKey().toString(),
                  "parameters", new VmMap(parameters), "returnType", types.of(m.getValue().getReturnType())));
            }
            return new VmMap(methods);
          });
    });
  }

  private static VmTyped aliasMirror(VmTyped reflect, VmTypeAlias alias) {
    // Aliases share the per-reflect map with classes, keyed by the alias object, and are named by
    // the alias's toString.
    return MIRRORS.computeIfAbsent(reflect, r -> new HashMap<>()).computeIfAbsent(alias, a -> mirror(reflect, "TypeAlias", "name", alias.toString(),
        "typeParameters", (Supplier<Object>) () -> typeParameters(reflect, alias.getTypeParameters()),
        "referent", (Supplier<Object>) () -> alias.newTypeNode().mirror(new Mirrors(reflect))));
  }

  private static VmListing typeParameters(VmTyped reflect, List<String> names) {
    List<Object> mirrors = new ArrayList<>();
    for (String name : names) mirrors.add(mirror(reflect, "TypeParameter", "name", name));
    // An empty name list gives an empty Listing, not null.
    return new VmListing(null, VmObject.elementMembers(mirrors));
  }

  /** The mirrors of the type forms, as instances of the reflect module's classes. */
  private static final class Mirrors implements TypeMirrors {
    private final VmTyped reflect;

    Mirrors(VmTyped reflect) {
      this.reflect = reflect;
    }

    /** The mirror of a declared type, or of unknown when none is declared. */
    Object of(UnresolvedTypeNode type) {
      // A null type means nothing was declared and mirrors as UnknownType. Otherwise the type is
      // resolved before it is mirrored.
      return type == null ? unknown() : type.resolve().mirror(this);
    }

    private VmList all(TypeNode[] types) {
      List<Object> mirrors = new ArrayList<>();
      // Elements are mirrored in array order into a List, whereas typeParameters produces a
      // Listing.
      for (TypeNode type : types) mirrors.add(type.mirror(this));
      return new VmList(mirrors);
    }

    @Override
    public Object declared(Object referent, TypeNode[] typeArguments) {
      // The referent must be a VmClass or a VmTypeAlias, and anything else fails the cast. The
      // wrapped class or alias mirror is cached, but the DeclaredType built around it is new on
      // every call.
      VmTyped mirror = referent instanceof VmClass c ? classMirror(reflect, c) : aliasMirror(reflect, (VmTypeAlias) referent);
      return mirror(reflect, "DeclaredType", "referent", mirror, "typeArguments", all(typeArguments));
    }

    @Override
    public Object function(TypeNode[] parameterTypes, TypeNode returnType) {
      return mirror(reflect, "FunctionType", "parameterTypes", all(parameterTypes), "returnType", returnType.mirror(this));
    }

    @Override
    public Object stringLiteral(String value) {
      return mirror(reflect, "StringLiteralType", "value", value);
    }

    @Override
    public Object union(TypeNode[] members) {
      return mirror(reflect, "UnionType", "members", all(members));
    }

    @Override
    public Object nullable(TypeNode member) {
      return mirror(reflect, "NullableType", "member", member.mirror(this));
    }

    @Override
    public Object typeVariable(String name) {
      // The variable is linked to its parameter only by name, through a new TypeParameter mirror
      // rather than the one in the class's typeParameters listing.
      return mirror(reflect, "TypeVariable", "referent", mirror(reflect, "TypeParameter", "name", name));
    }

    @Override
    public VmTyped module() {
      // Module, unknown and nothing mirrors have no properties and are built anew on every call.
      return mirror(reflect, "ModuleType");
    }

    @Override
    public VmTyped unknown() {
      return mirror(reflect, "UnknownType");
    }

    @Override
    public VmTyped nothing() {
      return mirror(reflect, "NothingType");
    }
  }

  /** {@code Module(mod)}: the mirror of a module. */
  public abstract static class Module extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmTyped module) {
      // A null URI means the argument is not a module object, so it is rejected with a type error.
      if (ModuleScope.uriOf(module) == null) throw typeError(self, module);
      return moduleMirror(self, module);
    }
  }

  /** {@code moduleOf(obj)}: the mirror of the module that declares the class of obj. */
  public abstract static class moduleOf extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmTyped object) {
      // Goes from the object's class to the object of its declaring module, then builds the mirror
      // the same way Module does.
      return moduleMirror(self, object.getVmClass().getModule().getObject());
    }
  }

  /** {@code Class(clazz)}: the mirror of a class. */
  public abstract static class Class extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmClass clazz) {
      return classMirror(self, clazz);
    }
  }

  /** {@code TypeAlias(alias)}: the mirror of a type alias. */
  public abstract static class TypeAlias extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmTypeAlias alias) {
      return aliasMirror(self, alias);
    }
  }

  /** {@code DeclaredType(referent)}: the type named by a Class or TypeAlias mirror, without type arguments. */
  public abstract static class DeclaredType extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmTyped referent) {
      // The referent is stored as given, without checking that it is a Class or TypeAlias mirror,
      // and typeArguments is always empty.
      return mirror(self, "DeclaredType", "referent", referent, "typeArguments", new VmList(List.of()));
    }
  }

  /** {@code FunctionType(parameterTypes, returnType)}. */
  public abstract static class FunctionType extends ExternalMethod2Node {
    protected Object eval(VmTyped self, VmList parameterTypes, VmTyped returnType) {
      // Both arguments are stored as given, with no check of their element or mirror classes.
      return mirror(self, "FunctionType", "parameterTypes", parameterTypes, "returnType", returnType);
    }
  }

  /** {@code StringLiteralType(value)}. */
  public abstract static class StringLiteralType extends ExternalMethod1Node {
    protected Object eval(VmTyped self, String value) {
      // Goes through a short-lived visitor so the result is built exactly as string literals found
      // in declared types are.
      return new Mirrors(self).stringLiteral(value);
    }
  }

  /** {@code UnionType(members)}. */
  public abstract static class UnionType extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmList members) {
      return mirror(self, "UnionType", "members", members);
    }
  }

  /** {@code TypeVariable(typeParameter)}. */
  public abstract static class TypeVariable extends ExternalMethod1Node {
    protected Object eval(VmTyped self, VmTyped typeParameter) {
      return mirror(self, "TypeVariable", "referent", typeParameter);
    }
  }

  /** {@code moduleType}: the mirror of the type {@code module}. */
  public abstract static class moduleType extends ExternalPropertyNode {
    protected VmTyped eval(VmTyped self) {
      return new Mirrors(self).module();
    }
  }

  /** {@code unknownType}. */
  public abstract static class unknownType extends ExternalPropertyNode {
    protected VmTyped eval(VmTyped self) {
      return new Mirrors(self).unknown();
    }
  }

  /** {@code nothingType}. */
  public abstract static class nothingType extends ExternalPropertyNode {
    protected VmTyped eval(VmTyped self) {
      return new Mirrors(self).nothing();
    }
  }
}
