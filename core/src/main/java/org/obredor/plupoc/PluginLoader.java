package org.obredor.plupoc;

import java.util.List;

/**
 * Discovers the plugins of one type that a class loader sees and hands them the available services.
 *
 */
public interface PluginLoader<P extends Plugin> {

    List<P> loadPlugins(ClassLoader classLoader, ServiceLocator serviceLocator);

    void start();

    void stop();

}
