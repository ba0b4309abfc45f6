package org.zallano.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zallano.core.EvalTest.eval;

import java.io.IOException;
import org.junit.jupiter.api.Test;

/** Classes, methods, types, imports and the base module's members, through {@code zallano eval}. */
class ClassesTest {
  /**
   * Ten lines that define a class hierarchy with a constrained default, an overridden default, a
   * super call and an alias. Bird is not declared open, which the class-rule check relies on.
   */
  static final String ANIMALS = """
      open class Animal {
        name: String
        legs: Int(this >= 0) = 4
        function describe() = name + " has " + legs.toString() + " legs"
      }
      class Bird extends Animal {
        legs = 2
        function describe() = super.describe() + " and flies"
      }
      typealias Pet = Animal
      """;

  @Test
  void classesMethodsAndSuperCalls() throws IOException {
    // Tweety renders its properties in inherited order. The text comes from Animal's describe,
    // using Bird's legs of 2, plus " and flies".
    assertEquals("tweety {\n  name = \"Tweety\"\n  legs = 2\n}\ntext = \"Tweety has 2 legs and flies\"\n"
        + "isBird = true\npet {\n  name = \"p\"\n  legs = 4\n}\n", eval(ANIMALS + """
        tweety = new Bird { name = "Tweety" }
        text = tweety.describe()
        isBird = tweety.getClass() == Bird
        pet: Pet = new Animal { name = "p" }
        """));
  }

  @Test
  void propertiesAreCheckedAgainstTheirTypesWhenRead() throws IOException {
    // Column 32 is where `legs` starts in "spider = new Bird { name = "s" legs = -8 }", so the
    // error points at the member that fails the constraint.
    assertEquals("error: Property `legs` has a wrong value: Type constraint `this >= 0` violated by value `-8`.\n"
        + "  at test.zal:11:32\n", eval(ANIMALS + "spider = new Bird { name = \"s\" legs = -8 }\n"));
    // Column 18 is where `name` starts, so the type error points at the offending member.
    assertEquals("error: Property `name` has a wrong value: Expected a value of type `String`, but got `5`.\n"
        + "  at test.zal:11:18\n", eval(ANIMALS + "bad = new Bird { name = 5 }\n"));
    // The ill-typed local is never read, so it is never checked and the module still renders, with
    // the local left out.
    assertEquals("ok = \"ok\"\n", eval(ANIMALS + "local bad = new Bird { name = 5 }\nok = \"ok\"\n"));
    assertEquals("error: Property `s` has a wrong value: Expected a value of type `String?`, but got `3`.\n"
        + "  at test.zal:1:1\n", eval("s: String? = 3\n"));
    // "c" is neither of the literal members, and the trailing ? only adds null.
    assertTrue(eval("k: \"a\"|\"b\"? = \"c\"\n").startsWith(
        "error: Property `k` has a wrong value: Expected a value of type `\"a\"|\"b\"?`, but got `\"c\"`."));
    // A two-parameter lambda fails a one-parameter function type.
    assertTrue(eval("f: (Int) -> Int = (a, b) -> a\n").startsWith("error: Property `f` has a wrong value"));
    assertTrue(eval("n: nothing = 1\n").startsWith("error: Property `n` has a wrong value"));
    // Null, one member of a union and any value under unknown are all accepted.
    assertEquals("a = null\nb = \"x\"\nc = 1\n", eval("a: String? = null\nb: \"x\"|Int = \"x\"\nc: unknown = 1\n"));
  }

  @Test
  void classRulesAreEnforced() throws IOException {
    // Column 5 is the `new` expression.
    assertEquals("error: Cannot instantiate abstract class `A`.\n  at test.zal:2:5\n",
        eval("abstract class A\nx = new A {}\n"));
    assertTrue(eval(ANIMALS + "class C extends Bird\nx = new C {}\n").startsWith("error: Cannot extend class `Bird`"));
    assertTrue(eval(ANIMALS + "x = new Bird { wings = 2 }\n").startsWith("error: Cannot find property `wings` in class `Bird`."));
    assertTrue(eval("x = 1.foo()\n").startsWith("error: Cannot find method `foo` in class `Int`."));
    assertTrue(eval(ANIMALS + "x = new Animal { legs = 1 }\n").startsWith("error: Property `name` has no value."));
  }

  @Test
  void newWithoutClassInfersTheDeclaredType() throws IOException {
    assertEquals("p {\n  a = 5\n}\nd {\n  b = 1\n}\n",
        eval("class Point { a: Int }\np: Point = new { a = 5 }\nd = new { b = 1 }\n"));
    // Once the class is inferred from the declared type, undeclared property names are rejected as
    // they would be for an explicit new Point.
    assertTrue(eval("class Point { a: Int }\np: Point = new { b = 5 }\n").startsWith("error: Cannot find property `b`"));
  }

  @Test
  void importsAmendsAndExtendsLoadOtherModules() throws IOException {
    // Both library files must be written before the modules that load them. eval also checks each
    // file evaluates consistently on its own.
    eval("lib/base.zal", "name: String = \"base\"\nport: Int = 80\nurl = name + \":\" + port.toString()\n");
    eval("lib/other.zal", "import \"base.zal\"\nfrom = base.name\n");
    // Amending rebinds name and port, and the inherited url is computed from the new values,
    // giving "mine:81".
    assertEquals("name = \"mine\"\nport = 81\nurl = \"mine:81\"\n",
        eval("amending.zal", "amends \"lib/base.zal\"\nname = \"mine\"\nport = 81\n"));
    assertEquals("name = \"base\"\nport = 80\nurl = \"base:80\"\nextra = true\n",
        eval("extending.zal", "extends \"lib/base.zal\"\nextra = true\n"));
    // other.zal imports "base.zal" from inside lib/, so the import is resolved next to the
    // importing module.
    assertEquals("o = \"base\"\n", eval("importing.zal", "import \"lib/other.zal\"\no = other.from\n"));
    // The amended module keeps the base's Int type for port.
    assertTrue(eval("amends \"lib/base.zal\"\nport = \"x\"\n").startsWith("error: Property `port` has a wrong value"));
    assertEquals("error: Cannot find module `missing.zal`.\n  at test.zal:1:1\n",
        eval("import \"missing.zal\"\nx = missing.y\n"));
  }

  @Test
  void baseMembersOfAnyBooleanFunctionTypedAndDynamic() throws IOException {
    // Covers base methods on Int, null, Boolean and functions, and the Dynamic and Typed
    // conversion methods in both directions. Point is declared after its use.
    assertEquals("""
        s = "42"
        isInt = true
        some = 2
        none = null
        x = true
        imp = false
        f0 = 7
        f1 = 8
        has = true
        asMap = Map("a", 1, "k", 2)
        len = 1
        elements = List("e")
        typed {
          a = 1
        }
        back {
          a = 1
        }
        typedMap = Map("a", 1)
        typedHas = true
        """, eval("""
        s = 42.toString()
        isInt = 1.getClass() == Int
        some = 1.ifNonNull((x) -> x + 1)
        none = null.ifNonNull((x) -> x + 1)
        x = true.xor(false)
        imp = true.implies(false)
        f0 = (() -> 7).apply()
        f1 = ((x) -> x + 1).apply(7)
        local dyn = new Dynamic { a = 1 "e" ["k"] = 2 }
        has = dyn.hasProperty("a")
        asMap = dyn.toMap()
        len = dyn.length()
        elements = dyn.toList()
        typed = new Dynamic { a = 1 }.toTyped(Point)
        back = typed.toDynamic()
        typedMap = typed.toMap()
        typedHas = typed.hasProperty("a")
        class Point { a: Int }
        """));
    assertTrue(eval("x = new Dynamic { a = 1 }.getProperty(\"zz\")\n").startsWith("error: Cannot find property `zz`"));
    assertEquals("x = null\n", eval("x = new Dynamic { a = 1 }.getPropertyOrNull(\"zz\")\n"));
    // The message lists the receiver type followed by the argument type.
    assertTrue(eval("x = true.xor(1)\n").startsWith("error: `Boolean.xor` cannot take values of types `Boolean`, `Int`."));
    assertTrue(eval("class P { a: Int }\nx = new Dynamic { b = 1 }.toTyped(P)\n").startsWith("error: "));
    // Column 19 is the `a` inside the Dynamic, so a toTyped conversion reports the bad value at
    // its original definition.
    assertEquals("error: Property `a` has a wrong value: Expected a value of type `Int`, but got `\"s\"`.\n"
        + "  at test.zal:2:19\n", eval("class P { a: Int }\nx = new Dynamic { a = \"s\" }.toTyped(P)\n"));
  }
}
