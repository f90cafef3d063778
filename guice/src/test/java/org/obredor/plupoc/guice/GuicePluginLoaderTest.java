/*
 * Exercises GuicePluginLoader and GuiceServiceLocator with plugin classes nested here. A shared
 * locator, built from a lambda module, exposes Greeting and Audience. Each loading test runs
 * GreeterPlugin discovery through the test class loader and checks the greet output. Two tests
 * probe the locator directly for its listed interfaces, instance reuse and null rejection.
 */
package org.obredor.plupoc.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import org.junit.Test;
import org.obredor.plupoc.Plugin;
import org.obredor.plupoc.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class GuicePluginLoaderTest {

    public interface Greeting { String text(); }

    public interface GreeterPlugin extends Plugin { String greet(); }

    /**
     * Needs three injections: greeting and audience from the service locator, and mark from
     * MarkModule. greet joins them as "hello" + " " + "world" + "!".
     */
    public static class HelloPlugin implements GreeterPlugin {
        @Inject Greeting greeting;
        @Inject Audience<GreeterPlugin> audience;
        @Inject @Named("mark") String mark;

        public String greet() { return greeting.text() + " " + audience.name() + mark; }
    }

    public static class ByePlugin implements GreeterPlugin {
        @Inject Greeting greeting;

        public String greet() { return "bye, not " + greeting.text(); }
    }

    /**
     * The services module never binds the "mark" constant, so HelloPlugin can only resolve it if
     * the loader installs this module.
     */
    public static class MarkModule extends AbstractModule {
        protected void configure() { bindConstant().annotatedWith(Names.named("mark")).to("!"); }
    }

    private final Module services = binder -> {
        binder.bind(Greeting.class).toInstance(() -> "hello");
        // Bound as the raw type while HelloPlugin asks for Audience<GreeterPlugin>, so the "hello
        // world!" assertion depends on the loader supplying that parameterized binding.
        binder.bind(Audience.class).toInstance(() -> "world");
    };

    /**
     * The set is the list of interfaces the locator reports; a later test expects it back
     * unchanged.
     */
    private final ServiceLocator locator = new GuiceServiceLocator(services, new HashSet<Class>(Arrays.asList(Greeting.class, Audience.class)));

    private List<GreeterPlugin> load(GuicePluginLoader<GreeterPlugin> loader) {
        return loader.loadPlugins(getClass().getClassLoader(), locator);
    }

    @Test
    public void loadsPluginsAndModulesListedBesideThePluginInterface() {
        GuicePluginLoader<GreeterPlugin> loader = new GuicePluginLoader<GreeterPlugin>(GreeterPlugin.class);
        List<GreeterPlugin> plugins = load(loader);
        assertEquals(1, plugins.size());
        assertEquals("hello world!", plugins.get(0).greet());
        // A second loadPlugins call on the same loader must yield a new instance, not a cached
        // one.
        assertNotSame(plugins.get(0), load(loader).get(0));
    }

    @Test
    public void loadsPluginsFromANamedResource() {
        // The second constructor argument is a resource path; only ByePlugin is expected from it.
        List<GreeterPlugin> plugins = load(new GuicePluginLoader<GreeterPlugin>(GreeterPlugin.class, "plugins/named.txt"));
        assertEquals(1, plugins.size());
        assertEquals("bye, not hello", plugins.get(0).greet());
    }

    @Test(expected = RuntimeException.class)
    public void anUnknownClassInTheIndexFailsTheLoad() {
        // Only the exception type is checked, so any RuntimeException subclass passes.
        load(new GuicePluginLoader<GreeterPlugin>(GreeterPlugin.class, "plugins/unknown.txt"));
    }

    @Test
    public void serviceLocatorBuildsEveryServiceEagerly() {
        assertEquals(new HashSet<Class>(Arrays.asList(Greeting.class, Audience.class)), locator.getServiceInterfaces());
        assertEquals("hello", locator.lookupService(Greeting.class).text());
        // Two lookups must return the very same object, so services are held, not rebuilt per
        // call.
        assertSame(locator.lookupService(Audience.class), locator.lookupService(Audience.class));
    }

    @Test(expected = IllegalStateException.class)
    public void serviceLocatorRejectsANullService() {
        // The failure is expected from the constructor alone, before any lookup.
        new GuiceServiceLocator(binder -> binder.bind(Greeting.class).toProvider(() -> null), new HashSet<Class>(Arrays.asList(Greeting.class)));
    }

}
