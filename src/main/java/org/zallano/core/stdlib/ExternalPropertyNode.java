package org.zallano.core.stdlib;

/** An external property, read as {@code x.name}. */
public abstract class ExternalPropertyNode extends ExternalNode {}
