/*
 * Supplies the TruffleLanguage type that root-node constructors take; the context it creates is
 * just the Env it is given.
 */
package org.zallano.core.runtime;

import com.oracle.truffle.api.TruffleLanguage;

/**
 * The language. The program runs without a polyglot context, so root nodes are built with a null
 * language; this class names the type that their constructors take.
 */
public final class VmLanguage extends TruffleLanguage<Object> {
  @Override
  protected Object createContext(Env env) {
    return env;
  }
}
