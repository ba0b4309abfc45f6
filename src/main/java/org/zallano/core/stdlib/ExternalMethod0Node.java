package org.zallano.core.stdlib;

/** An external method without arguments, called as {@code x.m()}. */
public abstract class ExternalMethod0Node extends ExternalNode {}
