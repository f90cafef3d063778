/*
 * Tests Hk2PluginLoader against a hand-written ServiceLocator that offers one concrete Greeting
 * class. Plugins are found through class loaders built per test, so only what those loaders can
 * see is indexed.
 */
package org.obredor.plupoc.hk2;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.jvnet.hk2.annotations.Inject;
import org.obredor.plupoc.Plugin;
import org.obredor.plupoc.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Hk2PluginLoaderTest {

    public interface GreeterPlugin extends Plugin { String greet(); }

    /**
     * A concrete class, not an interface, so a plugin receives it exactly as the locator hands it
     * over.
     */
    public static class Greeting { final String text = "hello"; }

    public static class HelloPlugin implements GreeterPlugin {
        @Inject Greeting greeting;

        public String greet() { return greeting.text; }
    }

    public static class ByePlugin implements GreeterPlugin {
        public String greet() { return "bye"; }
    }

    /**
     * lookupService ignores its argument and always casts a new Greeting, so it works for Greeting
     * alone and never shares an instance.
     */
    private final ServiceLocator services = new ServiceLocator() {
        public Set<Class> getServiceInterfaces() { return Collections.<Class>singleton(Greeting.class); }

        public <T> T lookupService(Class<T> serviceClass) { return serviceClass.cast(new Greeting()); }
    };

    private final Hk2PluginLoader<GreeterPlugin> loader = new Hk2PluginLoader<GreeterPlugin>(GreeterPlugin.class);

    @Test
    public void loadsThePluginsOfEveryIndexWithTheServicesInjected() {
        // Only the test resource folder is on this loader; the parent loader still resolves the
        // plugin classes themselves.
        ClassLoader plugins = new URLClassLoader(new URL[] {getClass().getResource("/plugins/")}, getClass().getClassLoader());
        Set<String> greetings = new HashSet<String>();
        for (GreeterPlugin plugin : loader.loadPlugins(plugins, services)) {
            greetings.add(plugin.greet());
        }
        assertEquals(new HashSet<String>(Arrays.asList("bye", "hello")), greetings);
    }

    @Test
    public void noIndexMeansNoPlugins() {
        // With no URLs and a null parent, no index is visible, and the loader must return an empty
        // list rather than fail.
        assertTrue(loader.loadPlugins(new URLClassLoader(new URL[0], null), services).isEmpty());
    }

}
