package org.zallano.core.ast.member;

import com.oracle.truffle.api.source.SourceSection;
import java.util.Set;
import org.zallano.core.runtime.Identifier;

/** A property declared by a class or module. */
public final class ClassProperty {
  private final Identifier name;
  private final SourceSection section;
  private final Set<String> modifiers;

  public ClassProperty(Identifier name, SourceSection section, Set<String> modifiers) {
    this.name = name;
    this.section = section;
    this.modifiers = modifiers;
  }

  public Identifier getName() {
    return name;
  }

  public SourceSection getSection() {
    return section;
  }

  public boolean isLocal() {
    return modifiers.contains("local");
  }
}
