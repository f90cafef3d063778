package org.obredor.plupoc.guice;

import org.obredor.plupoc.Plugin;

/** A generic service, top-level: the loader gives its Audience<P> binding no owner type, which Guice needs for a nested one. */
public interface Audience<P extends Plugin> { String name(); }
