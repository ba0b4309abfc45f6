/*
 * The language's single error type. It carries a message, built either eagerly or on first read,
 * and an optional source section that describe() prints as a position line.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.source.SourceSection;
import java.util.function.Supplier;
import org.zallano.core.util.Nullable;

/** The one error of the language: a message and, where known, the source section it concerns. */
public final class VmException extends RuntimeException {
  private @Nullable SourceSection section;
  private final @Nullable Supplier<String> message;

  public VmException(String message, @Nullable SourceSection section) {
    // There is no cause, no suppression and no stack trace, so building one costs little.
    super(message, null, false, false);
    this.section = section;
    this.message = null;
  }

  /** An error whose message is made only when it is read, as one that a union type catches never is. */
  public VmException(Supplier<String> message, @Nullable SourceSection section) {
    super(null, null, false, false);
    this.section = section;
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message == null ? super.getMessage() : message.get();
  }

  /** Gives this error the section of the node it passes through, unless it has one already. */
  public VmException at(@Nullable SourceSection where) {
    // The first section set is kept, so as the error passes outward through nodes, the innermost
    // position wins.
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
