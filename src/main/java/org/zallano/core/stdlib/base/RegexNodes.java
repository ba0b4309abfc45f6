/*
 * Implements the Regex properties and matching methods on top of the java.util.regex Pattern held
 * by VmRegex. Both matching methods turn a Java MatchResult into a RegexMatch object through
 * match. For the whole match, match recurses once per capturing group, so each RegexMatch carries
 * its value, start, end and a list of group matches.
 */
package org.zallano.core.stdlib.base;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import org.zallano.core.runtime.BaseModule;
import org.zallano.core.runtime.VmList;
import org.zallano.core.runtime.VmNull;
import org.zallano.core.runtime.VmRegex;
import org.zallano.core.runtime.VmTyped;
import org.zallano.core.stdlib.ExternalMethod1Node;
import org.zallano.core.stdlib.ExternalPropertyNode;

/** The external members of class Regex. */
public final class RegexNodes {
  private RegexNodes() {}

  /** The RegexMatch of {@code group} of {@code m}; for the whole match (0), its groups, null where unmatched. */
  private static Object match(MatchResult m, int group) {
    // start is -1 for a group that took no part in the match, and such a group appears as null in
    // the groups list.
    if (m.start(group) < 0) return VmNull.INSTANCE;
    List<Object> groups = new ArrayList<>();
    // Only the whole match (group 0) collects groups, so each group's own RegexMatch carries an
    // empty groups list.
    for (int i = 1; group == 0 && i <= m.groupCount(); i++) groups.add(match(m, i));
    return VmTyped.of(BaseModule.getClass("RegexMatch"), "value", m.group(group), "start", (long) m.start(group),
        "end", (long) m.end(group), "groups", new VmList(groups));
  }

  /** {@code r.pattern}. */
  public abstract static class pattern extends ExternalPropertyNode {
    protected String eval(VmRegex self) {
      return self.getPattern().pattern();
    }
  }

  /** {@code r.groupCount}: the number of capturing groups. */
  public abstract static class groupCount extends ExternalPropertyNode {
    protected long eval(VmRegex self) {
      // A matcher on empty input is enough here, because the group count depends only on the
      // pattern.
      return self.getPattern().matcher("").groupCount();
    }
  }

  /** {@code r.findMatchesIn(s)}: a List of RegexMatch. */
  public abstract static class findMatchesIn extends ExternalMethod1Node {
    protected Object eval(VmRegex self, String input) {
      // results() yields successive matches from left to right, and each one is converted while
      // the stream is collected.
      return new VmList(self.getPattern().matcher(input).results().map(m -> match(m, 0)).toList());
    }
  }

  /** {@code r.matchEntire(s)}: a RegexMatch, or null when the whole string does not match. */
  public abstract static class matchEntire extends ExternalMethod1Node {
    protected Object eval(VmRegex self, String input) {
      Matcher m = self.getPattern().matcher(input);
      return m.matches() ? match(m, 0) : VmNull.INSTANCE;
    }
  }
}
