/*
 * Links each external member name to the code that builds its expression node. create looks the
 * name up in a fixed table and, when the name is found, passes the receiver node and the argument
 * nodes to that entry's factory. Names are "Class.member" for class members, and module functions
 * use a lower-case module name such as base, reflect or analyze. Module functions also receive the
 * receiver node. The table is built once at class initialization and never changes, and a name not
 * in it yields null. VARIADIC lists the functions that take any number of arguments.
 */
package org.zallano.core.stdlib;

import java.util.Map;
import java.util.Set;
import org.zallano.core.ast.ExpressionNode;
import org.zallano.core.stdlib.analyze.AnalyzeNodesFactory;
import org.zallano.core.stdlib.base.AnyNodesFactory;
import org.zallano.core.stdlib.base.BooleanNodesFactory;
import org.zallano.core.stdlib.base.CollectionFunctionNode;
import org.zallano.core.stdlib.base.DynamicNodesFactory;
import org.zallano.core.stdlib.base.Function0NodesFactory;
import org.zallano.core.stdlib.base.Function1NodesFactory;
import org.zallano.core.stdlib.base.ListingNodesFactory;
import org.zallano.core.stdlib.base.MapNodesFactory;
import org.zallano.core.stdlib.base.PairNodesFactory;
import org.zallano.core.stdlib.base.RegexNodesFactory;
import org.zallano.core.stdlib.base.ResourceNodesFactory;
import org.zallano.core.stdlib.base.StringFunctionNode;
import org.zallano.core.stdlib.base.SetNodesFactory;
import org.zallano.core.stdlib.base.ModuleClassNodesFactory;
import org.zallano.core.stdlib.base.JsonRendererNodesFactory;
import org.zallano.core.stdlib.base.PListRendererNodesFactory;
import org.zallano.core.stdlib.base.PcfRendererNodesFactory;
import org.zallano.core.stdlib.base.PropertiesRendererNodesFactory;
import org.zallano.core.stdlib.base.TypedNodesFactory;
import org.zallano.core.stdlib.reflect.ReflectNodesFactory;
import org.zallano.core.util.Nullable;

/**
 * The registry of external members: each {@code "Class.member"} (or {@code "module.function"} for
 * a module's functions) to the {@code create(...)} of its node factory.
 */
public final class ExternalMembers {
  /**
   * The builder for one entry. It receives the already-built receiver node and argument nodes and
   * returns the node for the member, taking each argument it needs by its position.
   */
  private interface Factory {
    /**
     * Implementations read args at fixed indexes, so args must hold at least as many nodes as the
     * member takes. Map.fold reads args[0] and args[1], while Map.keys reads none. Extra nodes are
     * ignored, and too few throw ArrayIndexOutOfBoundsException.
     */
    ExpressionNode create(ExpressionNode receiver, ExpressionNode[] args);
  }

  /**
   * Map.ofEntries builds an immutable map and throws IllegalArgumentException on a repeated key,
   * so adding a name twice makes class initialization fail. Most entries pass the receiver and
   * their arguments to a generated factory's create. The base.List, base.Set, base.Map, base.Pair
   * and base.IntSeq entries ignore both receiver and arguments and build a CollectionFunctionNode
   * from the value kind's name. base.Regex and base.read build a StringFunctionNode in the same
   * way. The lambdas run only when create calls them.
   */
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
      Map.entry("Listing.length", (receiver, args) -> ListingNodesFactory.lengthNodeGen.create(receiver)),
      Map.entry("Listing.isEmpty", (receiver, args) -> ListingNodesFactory.isEmptyNodeGen.create(receiver)),
      Map.entry("Listing.lastIndex", (receiver, args) -> ListingNodesFactory.lastIndexNodeGen.create(receiver)),
      Map.entry("Listing.getOrNull", (receiver, args) -> ListingNodesFactory.getOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Listing.isDistinct", (receiver, args) -> ListingNodesFactory.isDistinctNodeGen.create(receiver)),
      Map.entry("Listing.isDistinctBy", (receiver, args) -> ListingNodesFactory.isDistinctByNodeGen.create(receiver, args[0])),
      Map.entry("Listing.distinct", (receiver, args) -> ListingNodesFactory.distinctNodeGen.create(receiver)),
      Map.entry("Listing.first", (receiver, args) -> ListingNodesFactory.firstNodeGen.create(receiver)),
      Map.entry("Listing.firstOrNull", (receiver, args) -> ListingNodesFactory.firstOrNullNodeGen.create(receiver)),
      Map.entry("Listing.last", (receiver, args) -> ListingNodesFactory.lastNodeGen.create(receiver)),
      Map.entry("Listing.lastOrNull", (receiver, args) -> ListingNodesFactory.lastOrNullNodeGen.create(receiver)),
      Map.entry("Listing.single", (receiver, args) -> ListingNodesFactory.singleNodeGen.create(receiver)),
      Map.entry("Listing.singleOrNull", (receiver, args) -> ListingNodesFactory.singleOrNullNodeGen.create(receiver)),
      Map.entry("Listing.distinctBy", (receiver, args) -> ListingNodesFactory.distinctByNodeGen.create(receiver, args[0])),
      Map.entry("Listing.every", (receiver, args) -> ListingNodesFactory.everyNodeGen.create(receiver, args[0])),
      Map.entry("Listing.any", (receiver, args) -> ListingNodesFactory.anyNodeGen.create(receiver, args[0])),
      Map.entry("Listing.contains", (receiver, args) -> ListingNodesFactory.containsNodeGen.create(receiver, args[0])),
      Map.entry("Listing.fold", (receiver, args) -> ListingNodesFactory.foldNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Listing.foldIndexed", (receiver, args) -> ListingNodesFactory.foldIndexedNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Listing.join", (receiver, args) -> ListingNodesFactory.joinNodeGen.create(receiver, args[0])),
      Map.entry("Listing.toList", (receiver, args) -> ListingNodesFactory.toListNodeGen.create(receiver)),
      Map.entry("Listing.toSet", (receiver, args) -> ListingNodesFactory.toSetNodeGen.create(receiver)),
      Map.entry("Map.length", (receiver, args) -> MapNodesFactory.lengthNodeGen.create(receiver)),
      Map.entry("Map.isEmpty", (receiver, args) -> MapNodesFactory.isEmptyNodeGen.create(receiver)),
      Map.entry("Map.getOrNull", (receiver, args) -> MapNodesFactory.getOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Map.containsKey", (receiver, args) -> MapNodesFactory.containsKeyNodeGen.create(receiver, args[0])),
      Map.entry("Map.containsValue", (receiver, args) -> MapNodesFactory.containsValueNodeGen.create(receiver, args[0])),
      Map.entry("Map.put", (receiver, args) -> MapNodesFactory.putNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Map.remove", (receiver, args) -> MapNodesFactory.removeNodeGen.create(receiver, args[0])),
      Map.entry("Map.keys", (receiver, args) -> MapNodesFactory.keysNodeGen.create(receiver)),
      Map.entry("Map.values", (receiver, args) -> MapNodesFactory.valuesNodeGen.create(receiver)),
      Map.entry("Map.entries", (receiver, args) -> MapNodesFactory.entriesNodeGen.create(receiver)),
      Map.entry("Map.filter", (receiver, args) -> MapNodesFactory.filterNodeGen.create(receiver, args[0])),
      Map.entry("Map.fold", (receiver, args) -> MapNodesFactory.foldNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Map.map", (receiver, args) -> MapNodesFactory.mapNodeGen.create(receiver, args[0])),
      Map.entry("Map.mapKeys", (receiver, args) -> MapNodesFactory.mapKeysNodeGen.create(receiver, args[0])),
      Map.entry("Map.mapValues", (receiver, args) -> MapNodesFactory.mapValuesNodeGen.create(receiver, args[0])),
      Map.entry("Map.flatMap", (receiver, args) -> MapNodesFactory.flatMapNodeGen.create(receiver, args[0])),
      Map.entry("Map.every", (receiver, args) -> MapNodesFactory.everyNodeGen.create(receiver, args[0])),
      Map.entry("Map.any", (receiver, args) -> MapNodesFactory.anyNodeGen.create(receiver, args[0])),
      Map.entry("Map.toMap", (receiver, args) -> MapNodesFactory.toMapNodeGen.create(receiver)),
      Map.entry("Map.toDynamic", (receiver, args) -> MapNodesFactory.toDynamicNodeGen.create(receiver)),
      Map.entry("Map.toTyped", (receiver, args) -> MapNodesFactory.toTypedNodeGen.create(receiver, args[0])),
      Map.entry("Map.toMapping", (receiver, args) -> MapNodesFactory.toMappingNodeGen.create(receiver)),
      Map.entry("Pair.first", (receiver, args) -> PairNodesFactory.firstNodeGen.create(receiver)),
      Map.entry("Pair.second", (receiver, args) -> PairNodesFactory.secondNodeGen.create(receiver)),
      Map.entry("Pair.key", (receiver, args) -> PairNodesFactory.keyNodeGen.create(receiver)),
      Map.entry("Pair.value", (receiver, args) -> PairNodesFactory.valueNodeGen.create(receiver)),
      Map.entry("Regex.pattern", (receiver, args) -> RegexNodesFactory.patternNodeGen.create(receiver)),
      Map.entry("Regex.groupCount", (receiver, args) -> RegexNodesFactory.groupCountNodeGen.create(receiver)),
      Map.entry("Regex.findMatchesIn", (receiver, args) -> RegexNodesFactory.findMatchesInNodeGen.create(receiver, args[0])),
      Map.entry("Regex.matchEntire", (receiver, args) -> RegexNodesFactory.matchEntireNodeGen.create(receiver, args[0])),
      Map.entry("Resource.md5", (receiver, args) -> ResourceNodesFactory.md5NodeGen.create(receiver)),
      Map.entry("Resource.sha1", (receiver, args) -> ResourceNodesFactory.sha1NodeGen.create(receiver)),
      Map.entry("Resource.sha256", (receiver, args) -> ResourceNodesFactory.sha256NodeGen.create(receiver)),
      Map.entry("Resource.sha256Int", (receiver, args) -> ResourceNodesFactory.sha256IntNodeGen.create(receiver)),
      Map.entry("Set.length", (receiver, args) -> SetNodesFactory.lengthNodeGen.create(receiver)),
      Map.entry("Set.isEmpty", (receiver, args) -> SetNodesFactory.isEmptyNodeGen.create(receiver)),
      Map.entry("Set.first", (receiver, args) -> SetNodesFactory.firstNodeGen.create(receiver)),
      Map.entry("Set.firstOrNull", (receiver, args) -> SetNodesFactory.firstOrNullNodeGen.create(receiver)),
      Map.entry("Set.rest", (receiver, args) -> SetNodesFactory.restNodeGen.create(receiver)),
      Map.entry("Set.restOrNull", (receiver, args) -> SetNodesFactory.restOrNullNodeGen.create(receiver)),
      Map.entry("Set.last", (receiver, args) -> SetNodesFactory.lastNodeGen.create(receiver)),
      Map.entry("Set.lastOrNull", (receiver, args) -> SetNodesFactory.lastOrNullNodeGen.create(receiver)),
      Map.entry("Set.single", (receiver, args) -> SetNodesFactory.singleNodeGen.create(receiver)),
      Map.entry("Set.singleOrNull", (receiver, args) -> SetNodesFactory.singleOrNullNodeGen.create(receiver)),
      Map.entry("Set.startsWith", (receiver, args) -> SetNodesFactory.startsWithNodeGen.create(receiver, args[0])),
      Map.entry("Set.endsWith", (receiver, args) -> SetNodesFactory.endsWithNodeGen.create(receiver, args[0])),
      Map.entry("Set.split", (receiver, args) -> SetNodesFactory.splitNodeGen.create(receiver, args[0])),
      Map.entry("Set.splitOrNull", (receiver, args) -> SetNodesFactory.splitOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.partition", (receiver, args) -> SetNodesFactory.partitionNodeGen.create(receiver, args[0])),
      Map.entry("Set.contains", (receiver, args) -> SetNodesFactory.containsNodeGen.create(receiver, args[0])),
      Map.entry("Set.find", (receiver, args) -> SetNodesFactory.findNodeGen.create(receiver, args[0])),
      Map.entry("Set.findOrNull", (receiver, args) -> SetNodesFactory.findOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.findLast", (receiver, args) -> SetNodesFactory.findLastNodeGen.create(receiver, args[0])),
      Map.entry("Set.findLastOrNull", (receiver, args) -> SetNodesFactory.findLastOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.every", (receiver, args) -> SetNodesFactory.everyNodeGen.create(receiver, args[0])),
      Map.entry("Set.any", (receiver, args) -> SetNodesFactory.anyNodeGen.create(receiver, args[0])),
      Map.entry("Set.filter", (receiver, args) -> SetNodesFactory.filterNodeGen.create(receiver, args[0])),
      Map.entry("Set.filterNonNull", (receiver, args) -> SetNodesFactory.filterNonNullNodeGen.create(receiver)),
      Map.entry("Set.filterIndexed", (receiver, args) -> SetNodesFactory.filterIndexedNodeGen.create(receiver, args[0])),
      Map.entry("Set.filterIsInstance", (receiver, args) -> SetNodesFactory.filterIsInstanceNodeGen.create(receiver, args[0])),
      Map.entry("Set.map", (receiver, args) -> SetNodesFactory.mapNodeGen.create(receiver, args[0])),
      Map.entry("Set.mapNonNull", (receiver, args) -> SetNodesFactory.mapNonNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.mapIndexed", (receiver, args) -> SetNodesFactory.mapIndexedNodeGen.create(receiver, args[0])),
      Map.entry("Set.flatMap", (receiver, args) -> SetNodesFactory.flatMapNodeGen.create(receiver, args[0])),
      Map.entry("Set.flatMapIndexed", (receiver, args) -> SetNodesFactory.flatMapIndexedNodeGen.create(receiver, args[0])),
      Map.entry("Set.flatten", (receiver, args) -> SetNodesFactory.flattenNodeGen.create(receiver)),
      Map.entry("Set.take", (receiver, args) -> SetNodesFactory.takeNodeGen.create(receiver, args[0])),
      Map.entry("Set.takeWhile", (receiver, args) -> SetNodesFactory.takeWhileNodeGen.create(receiver, args[0])),
      Map.entry("Set.takeLast", (receiver, args) -> SetNodesFactory.takeLastNodeGen.create(receiver, args[0])),
      Map.entry("Set.takeLastWhile", (receiver, args) -> SetNodesFactory.takeLastWhileNodeGen.create(receiver, args[0])),
      Map.entry("Set.drop", (receiver, args) -> SetNodesFactory.dropNodeGen.create(receiver, args[0])),
      Map.entry("Set.dropWhile", (receiver, args) -> SetNodesFactory.dropWhileNodeGen.create(receiver, args[0])),
      Map.entry("Set.dropLast", (receiver, args) -> SetNodesFactory.dropLastNodeGen.create(receiver, args[0])),
      Map.entry("Set.dropLastWhile", (receiver, args) -> SetNodesFactory.dropLastWhileNodeGen.create(receiver, args[0])),
      Map.entry("Set.fold", (receiver, args) -> SetNodesFactory.foldNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Set.foldBack", (receiver, args) -> SetNodesFactory.foldBackNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Set.foldIndexed", (receiver, args) -> SetNodesFactory.foldIndexedNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Set.min", (receiver, args) -> SetNodesFactory.minNodeGen.create(receiver)),
      Map.entry("Set.minOrNull", (receiver, args) -> SetNodesFactory.minOrNullNodeGen.create(receiver)),
      Map.entry("Set.minBy", (receiver, args) -> SetNodesFactory.minByNodeGen.create(receiver, args[0])),
      Map.entry("Set.minByOrNull", (receiver, args) -> SetNodesFactory.minByOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.minWith", (receiver, args) -> SetNodesFactory.minWithNodeGen.create(receiver, args[0])),
      Map.entry("Set.reduce", (receiver, args) -> SetNodesFactory.reduceNodeGen.create(receiver, args[0])),
      Map.entry("Set.reduceOrNull", (receiver, args) -> SetNodesFactory.reduceOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.groupBy", (receiver, args) -> SetNodesFactory.groupByNodeGen.create(receiver, args[0])),
      Map.entry("Set.minWithOrNull", (receiver, args) -> SetNodesFactory.minWithOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.max", (receiver, args) -> SetNodesFactory.maxNodeGen.create(receiver)),
      Map.entry("Set.maxOrNull", (receiver, args) -> SetNodesFactory.maxOrNullNodeGen.create(receiver)),
      Map.entry("Set.maxBy", (receiver, args) -> SetNodesFactory.maxByNodeGen.create(receiver, args[0])),
      Map.entry("Set.maxByOrNull", (receiver, args) -> SetNodesFactory.maxByOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.maxWith", (receiver, args) -> SetNodesFactory.maxWithNodeGen.create(receiver, args[0])),
      Map.entry("Set.maxWithOrNull", (receiver, args) -> SetNodesFactory.maxWithOrNullNodeGen.create(receiver, args[0])),
      Map.entry("Set.sort", (receiver, args) -> SetNodesFactory.sortNodeGen.create(receiver)),
      Map.entry("Set.sortBy", (receiver, args) -> SetNodesFactory.sortByNodeGen.create(receiver, args[0])),
      Map.entry("Set.sortWith", (receiver, args) -> SetNodesFactory.sortWithNodeGen.create(receiver, args[0])),
      Map.entry("Set.add", (receiver, args) -> SetNodesFactory.addNodeGen.create(receiver, args[0])),
      Map.entry("Set.repeat", (receiver, args) -> SetNodesFactory.repeatNodeGen.create(receiver, args[0])),
      Map.entry("Set.count", (receiver, args) -> SetNodesFactory.countNodeGen.create(receiver, args[0])),
      Map.entry("Set.reverse", (receiver, args) -> SetNodesFactory.reverseNodeGen.create(receiver)),
      Map.entry("Set.join", (receiver, args) -> SetNodesFactory.joinNodeGen.create(receiver, args[0])),
      Map.entry("Set.toSet", (receiver, args) -> SetNodesFactory.toSetNodeGen.create(receiver)),
      Map.entry("Set.toList", (receiver, args) -> SetNodesFactory.toListNodeGen.create(receiver)),
      Map.entry("Set.toMap", (receiver, args) -> SetNodesFactory.toMapNodeGen.create(receiver, args[0], args[1])),
      Map.entry("Set.toListing", (receiver, args) -> SetNodesFactory.toListingNodeGen.create(receiver)),
      Map.entry("Set.toDynamic", (receiver, args) -> SetNodesFactory.toDynamicNodeGen.create(receiver)),
      Map.entry("Set.intersect", (receiver, args) -> SetNodesFactory.intersectNodeGen.create(receiver, args[0])),
      Map.entry("Set.difference", (receiver, args) -> SetNodesFactory.differenceNodeGen.create(receiver, args[0])),
      Map.entry("Set.zip", (receiver, args) -> SetNodesFactory.zipNodeGen.create(receiver, args[0])),
      Map.entry("Module.relativePathTo", (receiver, args) -> ModuleClassNodesFactory.relativePathToNodeGen.create(receiver, args[0])),
      Map.entry("analyze.importGraph", (receiver, args) -> AnalyzeNodesFactory.importGraphNodeGen.create(receiver, args[0])),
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
      Map.entry("base.IntSeq", (receiver, args) -> new CollectionFunctionNode("IntSeq")),
      Map.entry("reflect.Module", (receiver, args) -> ReflectNodesFactory.ModuleNodeGen.create(receiver, args[0])),
      Map.entry("reflect.moduleOf", (receiver, args) -> ReflectNodesFactory.moduleOfNodeGen.create(receiver, args[0])),
      Map.entry("reflect.Class", (receiver, args) -> ReflectNodesFactory.ClassNodeGen.create(receiver, args[0])),
      Map.entry("reflect.TypeAlias", (receiver, args) -> ReflectNodesFactory.TypeAliasNodeGen.create(receiver, args[0])),
      Map.entry("reflect.DeclaredType", (receiver, args) -> ReflectNodesFactory.DeclaredTypeNodeGen.create(receiver, args[0])),
      Map.entry("reflect.FunctionType",
          (receiver, args) -> ReflectNodesFactory.FunctionTypeNodeGen.create(receiver, args[0], args[1])),
      Map.entry("reflect.StringLiteralType",
          (receiver, args) -> ReflectNodesFactory.StringLiteralTypeNodeGen.create(receiver, args[0])),
      Map.entry("reflect.UnionType", (receiver, args) -> ReflectNodesFactory.UnionTypeNodeGen.create(receiver, args[0])),
      Map.entry("reflect.TypeVariable", (receiver, args) -> ReflectNodesFactory.TypeVariableNodeGen.create(receiver, args[0])),
      Map.entry("reflect.moduleType", (receiver, args) -> ReflectNodesFactory.moduleTypeNodeGen.create(receiver)),
      Map.entry("reflect.unknownType", (receiver, args) -> ReflectNodesFactory.unknownTypeNodeGen.create(receiver)),
      Map.entry("reflect.nothingType", (receiver, args) -> ReflectNodesFactory.nothingTypeNodeGen.create(receiver)),
      Map.entry("base.Regex", (receiver, args) -> new StringFunctionNode("Regex")),
      Map.entry("base.read", (receiver, args) -> new StringFunctionNode("read")));

  /** The external functions that take any number of arguments. */
  public static final Set<String> VARIADIC = Set.of("base.List", "base.Set", "base.Map");

  /**
   * There are no instances; only the static table and create are used.
   */
  private ExternalMembers() {}

  /** The node for the external member {@code name}, or null when none is linked. */
  public static @Nullable ExpressionNode create(String name, ExpressionNode receiver, ExpressionNode[] args) {
    // An immutable map from Map.ofEntries throws NullPointerException on get(null), so name must
    // not be null.
    Factory factory = FACTORIES.get(name);
    // Every call runs the factory again instead of reusing an earlier result.
    return factory == null ? null : factory.create(receiver, args);
  }
}
