package org.obredor.plupoc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Loads the classes named in every resource of one name that a class loader sees, one fully
 * qualified class name a line. Blank lines are skipped.
 *
 */
public class DefaultClassLocator<T> implements ClassLocator<T> {

    private final String resourceName;

    public DefaultClassLocator(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Reads the file of that name in the plugin class's package folder.
     */
    public DefaultClassLocator(Class<?> pluginClass, String fileName) {
        this(pluginClass.getName().substring(0, pluginClass.getName().lastIndexOf('.') + 1).replace('.', '/') + fileName);
    }

    @SuppressWarnings("unchecked")
    public List<T> locateClasses(ClassLoader classLoader) {
        final List<T> classes = new ArrayList<T>();
        try {
            final Enumeration<URL> resources = classLoader.getResources(resourceName);
            while (resources.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(resources.nextElement().openStream(), "UTF-8"))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        final String className = line.trim();
                        if (!className.isEmpty()) {
                            classes.add((T) classLoader.loadClass(className));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return classes;
    }

}
