package org.zallano.core.runtime;

import com.oracle.truffle.api.source.SourceSection;
import org.zallano.core.util.Nullable;

/** The one error of the language: a message and, where known, the source section it concerns. */
public final class VmException extends RuntimeException {
  private @Nullable SourceSection section;

  public VmException(String message, @Nullable SourceSection section) {
    super(message, null, false, false);
    this.section = section;
  }

  /** Gives this error the section of the node it passes through, unless it has one already. */
  public VmException at(@Nullable SourceSection where) {
    if (section == null) section = where;
    return this;
  }

  /** The message and, on a second line, the position as {@code at FILE:LINE:COLUMN}. */
  public String describe() {
    if (section == null || !section.isAvailable()) return getMessage();
    return getMessage() + "\n  at " + section.getSource().getName() + ":" + section.getStartLine() + ":"
        + section.getStartColumn();
  }
}
