package org.zallano.core.stdlib;

import java.util.Map;
import java.util.Set;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.stdlib.base.AnyNodesFactory;
import org.zallano.core.stdlib.base.BooleanNodesFactory;
import org.zallano.core.stdlib.base.CollectionFunctionNode;
import org.zallano.core.stdlib.base.DynamicNodesFactory;
import org.zallano.core.stdlib.base.Function0NodesFactory;
import org.zallano.core.stdlib.base.Function1NodesFactory;
import org.zallano.core.stdlib.base.JsonRendererNodesFactory;
import org.zallano.core.stdlib.base.PListRendererNodesFactory;
import org.zallano.core.stdlib.base.PcfRendererNodesFactory;
import org.zallano.core.stdlib.base.PropertiesRendererNodesFactory;
import org.zallano.core.stdlib.base.TypedNodesFactory;
import org.zallano.core.util.Nullable;

/**
 * The registry of external members: each {@code "Class.member"} (or {@code "module.function"} for
 * a module's functions) to the {@code create(...)} of its node factory.
 */
public final class ExternalMembers {
  private interface Factory {
    ExpressionNode create(ExpressionNode receiver, ExpressionNode[] args);
  }

  private static final Map<String, Factory> FACTORIES = Map.ofEntries(
      Map.entry("Any.getClass", (receiver, args) -> AnyNodesFactory.getClassNodeGen.create(receiver)),
      Map.entry("Any.toString", (receiver, args) -> AnyNodesFactory.toStringNodeGen.create(receiver)),
      Map.entry("Any.ifNonNull", (receiver, args) -> AnyNodesFactory.ifNonNullNodeGen.create(receiver, args[0])),
      Map.entry("Boolean.xor", (receiver, args) -> BooleanNodesFactory.xorNodeGen.create(receiver, args[0])),
      Map.entry("Boolean.implies", (receiver, args) -> BooleanNodesFactory.impliesNodeGen.create(receiver, args[0])),
      Map.entry("Function0.apply", (receiver, args) -> Function0NodesFactory.applyNodeGen.create(receiver)),
      Map.entry("Function1.apply", (receiver, args) -> Function1NodesFactory.applyNodeGen.create(receiver, args[0])),
      Map.entry("Typed.hasProperty", (receiver, args) -> TypedNodesFactory.hasPropertyNodeGen.create(receiver, args[0])),
      Map.entry("Typed.getProperty", (receiver, args) -> TypedNodesFactory.getPropertyNodeGen.create(receiver, args[0])),
      Map.entry("Typed.getPropertyOrNull", (receiver, args) -> TypedNodesFactory.getPropertyOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Typed.toMap", (receiver, args) -> TypedNodesFactory.toMapNodeGen.create(receiver)),
      Map.entry("Typed.toDynamic", (receiver, args) -> TypedNodesFactory.toDynamicNodeGen.create(receiver)),
      Map.entry("Dynamic.length", (receiver, args) -> DynamicNodesFactory.lengthNodeGen.create(receiver)),
      Map.entry("Dynamic.hasProperty", (receiver, args) -> DynamicNodesFactory.hasPropertyNodeGen.create(receiver, args[0])),
      Map.entry("Dynamic.getProperty", (receiver, args) -> DynamicNodesFactory.getPropertyNodeGen.create(receiver, args[0])),
      Map.entry("Dynamic.getPropertyOrNull", (receiver, args) -> DynamicNodesFactory.getPropertyOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Dynamic.toMap", (receiver, args) -> DynamicNodesFactory.toMapNodeGen.create(receiver)),
      Map.entry("Dynamic.toList", (receiver, args) -> DynamicNodesFactory.toListNodeGen.create(receiver)),
      Map.entry("Dynamic.toTyped", (receiver, args) -> DynamicNodesFactory.toTypedNodeGen.create(receiver, args[0])),
      Map.entry("JsonRenderer.renderDocument", (receiver, args) -> JsonRendererNodesFactory.renderDocumentNodeGen.create(receiver, args[0])),
      Map.entry("JsonRenderer.renderValue", (receiver, args) -> JsonRendererNodesFactory.renderValueNodeGen.create(receiver, args[0])),
      Map.entry("PcfRenderer.renderDocument", (receiver, args) -> PcfRendererNodesFactory.renderDocumentNodeGen.create(receiver, args[0])),
      Map.entry("PcfRenderer.renderValue", (receiver, args) -> PcfRendererNodesFactory.renderValueNodeGen.create(receiver, args[0])),
      Map.entry("PListRenderer.renderDocument", (receiver, args) -> PListRendererNodesFactory.renderDocumentNodeGen.create(receiver, args[0])),
      Map.entry("PListRenderer.renderValue", (receiver, args) -> PListRendererNodesFactory.renderValueNodeGen.create(receiver, args[0])),
      Map.entry("PropertiesRenderer.renderDocument", (receiver, args) -> PropertiesRendererNodesFactory.renderDocumentNodeGen.create(receiver, args[0])),
      Map.entry("PropertiesRenderer.renderValue", (receiver, args) -> PropertiesRendererNodesFactory.renderValueNodeGen.create(receiver, args[0])),
      Map.entry("base.List", (receiver, args) -> new CollectionFunctionNode("List")),
      Map.entry("base.Set", (receiver, args) -> new CollectionFunctionNode("Set")),
      Map.entry("base.Map", (receiver, args) -> new CollectionFunctionNode("Map")),
      Map.entry("base.Pair", (receiver, args) -> new CollectionFunctionNode("Pair")),
      Map.entry("base.IntSeq", (receiver, args) -> new CollectionFunctionNode("IntSeq")));

  /** The external functions that take any number of arguments. */
  public static final Set<String> VARIADIC = Set.of("base.List", "base.Set", "base.Map");

  private ExternalMembers() {}

  /** The node for the external member {@code name}, or null when none is linked. */
  public static @Nullable ExpressionNode create(String name, ExpressionNode receiver, ExpressionNode[] args) {
    Factory factory = FACTORIES.get(name);
    return factory == null ? null : factory.create(receiver, args);
  }
}
