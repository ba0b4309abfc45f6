/*
 * Names the one way method calls find their method here: on the value of an explicit receiver.
 */
package org.zallano.core.ast;

/** How a method call finds its method: on the value of an explicit receiver expression. */
public enum MemberLookupMode {
  EXPLICIT_RECEIVER
}
