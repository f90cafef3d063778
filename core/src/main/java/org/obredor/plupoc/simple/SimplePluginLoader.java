package org.obredor.plupoc.simple;

import org.obredor.plupoc.Plugin;
import org.obredor.plupoc.PluginLoader;

/**
 * Base for plugin loaders that need no start or stop; subclasses load the plugins.
 *
 */
public abstract class SimplePluginLoader<P extends Plugin> implements PluginLoader<P> {

    public void start() {
    }

    public void stop() {
    }

}
