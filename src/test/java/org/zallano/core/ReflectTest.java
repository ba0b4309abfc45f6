/*
 * Evaluates modules that build mirrors with zallano:reflect and checks their names, types and
 * equalities. Most tests prepend CLASSES, whose local node mirrors the class Node, and read
 * property, method and type mirrors from it.
 */
package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import org.junit.jupiter.api.Test;

/** The mirrors of the reflect module. */
class ReflectTest {
  /**
   * Each Node property declares a different kind of type: plain, nullable, a union of string
   * literals, a function type, a type alias, the module type and a constrained Int. greet leaves
   * its parameter n untyped, and Box adds a type parameter.
   */
  static final String CLASSES = """
      import "zallano:reflect"
      open class Node {
        name: String
        next: Node?
        kind: "leaf"|"branch" = "leaf"
        visit: (Int) -> String
        tags: Names
        home: module
        size: Int(this > 0) = 1
        function greet(who: String, n): String = who
      }
      class Box<T> { item: T }
      typealias Names = Listing<String>
      local node = reflect.Class(Node)
      """;

  @Test
  void modulesMirrorTheirNameUriAndClass() throws IOException {
    // The module is evaluated from reflect.zal, which fixes the name and uri checked below.
    // moduleOf gives the module that declares Box, which is this one.
    String out = eval("reflect.zal", CLASSES + """
        local m = reflect.Module(module)
        uri = m.uri
        name = m.name
        same = m.moduleClass == reflect.Class(module.getClass())
        owner = reflect.moduleOf(new Box { item = 1 }).name
        """);
    assertTrue(out.contains("name = \"reflect\"\nsame = true\nowner = \"reflect\"\n"), out);
    assertTrue(out.contains("uri = \"file://reflect.zal\""), out);
  }

  @Test
  void classMirrorsCarryTheMirrorsOfEveryDeclaredType() throws IOException {
    // Declared types resolve through referent. The nullable next is unwrapped by member, the alias
    // tags stays Names, the constrained size gives Int, and the untyped n equals unknownType. A
    // class with no extends reports Typed as its superclass, and self shows that the Node mirror
    // reached through a property equals node.
    assertEquals("props = Set(\"name\", \"next\", \"kind\", \"visit\", \"tags\", \"home\", \"size\")\nname = \"String\"\nnext = \"Node\"\n"
        + "kind {\n  \"leaf\"\n  \"branch\"\n}\nvisit {\n  \"Int\"\n  \"String\"\n}\nitem = \"T\"\n"
        + "params = List(\"String\", true)\nsup = \"Typed\"\nself = true\nrest = List(\"Names\", true, \"Int\")\n", eval(CLASSES + """
        local p = node.properties
        props = p.keys
        name = p.getOrNull("name").type.referent.name
        next = p.getOrNull("next").type.member.referent.name
        kind = new Listing { for (t in p.getOrNull("kind").type.members) { t.value } }
        local visitType = p.getOrNull("visit").type
        visit = new Listing { for (t in visitType.parameterTypes) { t.referent.name } visitType.returnType.referent.name }
        item = reflect.Class(Box).properties.getOrNull("item").type.referent.name
        local greet = node.methods.getOrNull("greet")
        params = List(greet.parameters.getOrNull("who").referent.name, greet.parameters.getOrNull("n") == reflect.unknownType)
        sup = node.superclass.name
        self = node.properties.getOrNull("next").type.member.referent == node
        rest = List(p.getOrNull("tags").type.referent.name, p.getOrNull("home").type == reflect.moduleType, p.getOrNull("size").type.referent.name)
        """));
  }

  @Test
  void typeMirrorsAreBuiltFromTheirParts() throws IOException {
    // The alias mirror's referent is a declared type whose own referent is the Listing class,
    // which is why referent is read twice.
    assertEquals("alias = \"Listing\"\nparam = \"T\"\nlit = \"x\"\nunion = true\nfn = \"Node\"\nmod = true\n", eval(CLASSES + """
        alias = reflect.TypeAlias(Names).referent.referent.name
        param = reflect.TypeVariable(reflect.Class(Box).typeParameters.first).referent.name
        lit = reflect.StringLiteralType("x").value
        union = reflect.UnionType(List(reflect.unknownType, reflect.nothingType)).members == List(reflect.unknownType, reflect.nothingType)
        fn = reflect.FunctionType(List(reflect.moduleType), reflect.DeclaredType(node)).returnType.referent.name
        mod = reflect.Class(Box).properties.getOrNull("item").type != reflect.moduleType
        """));
  }

  @Test
  void aWrongArgumentIsATypeErrorNamingTheFunction() throws IOException {
    assertTrue(eval("import \"zallano:reflect\"\nx = reflect.Class(1)\n").startsWith("error: `Reflect.Class` cannot take values"));
    // The error lists the receiver `reflect` first and then the argument's class `B`.
    assertEquals("error: `Reflect.Module` cannot take values of types `reflect`, `B`.\n  at test.zal:3:5\n",
        eval("import \"zallano:reflect\"\nclass B { id: Int }\nm = reflect.Module(new B { id = 1 })\n"));
  }
}
