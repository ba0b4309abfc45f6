/*
 * Wraps a compiled Pattern. Equality and hash use only the pattern's source text, so two regexes
 * from the same text are equal however they were compiled.
 */
package org.zallano.core.runtime;

import java.util.regex.Pattern;

/** A Regex: a compiled pattern, equal to another of the same pattern text. */
public final class VmRegex extends VmValue {
  private final Pattern pattern;

  public VmRegex(Pattern pattern) {
    this.pattern = pattern;
  }

  public Pattern getPattern() {
    return pattern;
  }

  @Override
  public VmClass getVmClass() {
    return BaseModule.getClass("Regex");
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof VmRegex r && r.pattern.pattern().equals(pattern.pattern());
  }

  @Override
  public int hashCode() {
    return pattern.pattern().hashCode();
  }
}
