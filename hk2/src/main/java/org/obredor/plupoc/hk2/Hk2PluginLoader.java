/*
 * Loads plugins of one type through HK2. It reads every inhabitants index visible to a class
 * loader and builds a habitat that already holds each service from the service locator. It parses
 * each index into that habitat, then returns everything registered under the plugin contract.
 */
package org.obredor.plupoc.hk2;

import com.sun.hk2.component.Holder;
import com.sun.hk2.component.InhabitantsParser;
import com.sun.hk2.component.InhabitantsScanner;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jvnet.hk2.component.Habitat;
import org.jvnet.hk2.component.Inhabitants;
import org.obredor.plupoc.Plugin;
import org.obredor.plupoc.ServiceLocator;
import org.obredor.plupoc.simple.SimplePluginLoader;

public class Hk2PluginLoader<P extends Plugin> extends SimplePluginLoader<P> {
    private final Class<P> pluginClass;

    public Hk2PluginLoader(Class<P> pluginClass) {
        this.pluginClass = pluginClass;
    }

    @Override
    public List<P> loadPlugins(ClassLoader classLoader, ServiceLocator serviceLocator) {
        // Every index on this class loader's path is read, so plugins in any jar it sees are found.
        List<URL> resources;
        try {
            resources = Collections.list(classLoader.getResources("META-INF/inhabitants/default"));
        } catch (IOException e) {
            // Any failure to list the indexes is rethrown unchecked, so no plugins load.
            throw new RuntimeException(e);
        }
        // With no index found, no habitat is built and an empty list is returned.
        if (!resources.isEmpty()) {
            Habitat habitat = new Habitat();

            // Locator services go in before parsing, so they sit beside the parsed entries.
            for (Class<?> clazz : serviceLocator.getServiceInterfaces()) {
                habitat.add(Inhabitants.create(serviceLocator.lookupService(clazz)));
            }

            InhabitantsParser parser = new InhabitantsParser(habitat);
            try {
                for (URL resource : resources) {
                    // Try-with-resources closes each index stream; the URL labels the scanner.
                    try (InhabitantsScanner scanner = new InhabitantsScanner(resource.openStream(), resource.toExternalForm())) {
                        parser.parse(scanner, new Holder.Impl(classLoader));
                    }
                }
            } catch (IOException e) {
                // One unreadable index aborts the whole load.
                throw new RuntimeException(e);
            }

            // The matches are copied into a new list.
            return new ArrayList<P>(habitat.getAllByContract(pluginClass));
        } else {
            return Collections.emptyList();
        }
    }
}
