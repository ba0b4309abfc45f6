/*
 * Interns member names: get returns one Identifier per distinct string, and because equals is not
 * overridden, maps keyed by Identifier depend on that single shared instance.
 */
package org.zallano.core.runtime;

import java.util.concurrent.ConcurrentHashMap;

/** A member name; one canonical instance per name, so identifiers compare with {@code ==}. */
public final class Identifier {
  private static final ConcurrentHashMap<String, Identifier> ALL = new ConcurrentHashMap<>();

  public static final Identifier APPLY = get("apply");

  private final String name;

  private Identifier(String name) {
    this.name = name;
  }

  public static Identifier get(String name) {
    return ALL.computeIfAbsent(name, Identifier::new);
  }

  @Override
  public String toString() {
    return name;
  }
}
