/*
 * Describes a declared property: its name, its modifiers, an optional external getter and an
 * optional declared type. The type-check call target is built on the first request and cached in
 * typeCheck, so later requests reuse that same target.
 */
package org.zallano.core.ast.member;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.RootCallTarget;
import com.oracle.truffle.api.source.SourceSection;
import java.util.Set;
import org.zallano.core.ast.type.TypeNode;
import org.zallano.core.ast.type.UnresolvedTypeNode;
import org.zallano.core.runtime.Identifier;
import org.zallano.core.util.Nullable;

/** A property declared by a class or module. */
public final class ClassProperty {
  private final Identifier name;
  private final SourceSection section;
  private final Set<String> modifiers;
  private final @Nullable CallTarget externalGetter;
  private final @Nullable UnresolvedTypeNode type;
  /**
   * Null until getTypeCheckCallTarget first runs.
   */
  private @Nullable RootCallTarget typeCheck;

  public ClassProperty(Identifier name, SourceSection section, Set<String> modifiers,
      @Nullable CallTarget externalGetter, @Nullable UnresolvedTypeNode type) {
    this.name = name;
    this.section = section;
    this.modifiers = modifiers;
    this.externalGetter = externalGetter;
    this.type = type;
  }

  /** The declared type, or null when the property has none. */
  public @Nullable TypeNode getType() {
    // Resolves on every call; the result is not cached here.
    return type == null ? null : type.resolve();
  }

  /** The call target that checks argument 0 against the declared type and gives it back. */
  public RootCallTarget getTypeCheckCallTarget() {
    if (typeCheck == null) {
      // With no declared type, an unknown type is used, which accepts every value, so the check
      // always passes and hands the value back.
      typeCheck = TypeNode.checkTarget(type == null ? new TypeNode.UnknownTypeNode(section, null) : type.resolve());
    }
    return typeCheck;
  }

  /** For an external property: the call target that reads it from the receiver (argument 0). */
  public @Nullable CallTarget getExternalGetter() {
    return externalGetter;
  }
}
