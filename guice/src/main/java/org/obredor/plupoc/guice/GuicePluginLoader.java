/*
 * Discovers plugin classes through a ClassLocator and builds them with a Guice injector whose
 * services come from a ServiceLocator. loadPlugins builds two modules. One exposes each service
 * interface through singleton providers that defer to the locator. The other binds each located
 * plugin class under one shared plugin type keyed by its class name, or installs a located Module.
 * The plugins are then read back from the injector by that shared type.
 */
package org.obredor.plupoc.guice;

import com.google.inject.Binder;
import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import org.obredor.plupoc.ClassLocator;
import org.obredor.plupoc.DefaultClassLocator;
import org.obredor.plupoc.Plugin;
import org.obredor.plupoc.PluginLoader;
import org.obredor.plupoc.ServiceLocator;

/**
 * This class is in charge of discovering and making available plugins.
 *
 */
public class GuicePluginLoader<P extends Plugin> implements PluginLoader<P> {

    /**
     * Used as the type argument when a generic service interface bounded by Plugin is also bound
     * in its parameterized form.
     */
    private final Class<P> pluginClass;

    /**
     * Supplies the candidate classes; a located class may be a Plugin implementation or a Guice
     * Module, and the plugins module skips anything else.
     */
    private final ClassLocator<Class<P>> classLocator;


    public GuicePluginLoader(Class<P> pluginClass, ClassLocator<Class<P>> classLocator) {
        this.pluginClass = pluginClass;
        this.classLocator = classLocator;
    }

    public GuicePluginLoader(Class<P> pluginClass) {
        // Falls back to a DefaultClassLocator built from the plugin class and the resource name
        // guice.txt.
        this(pluginClass, new DefaultClassLocator<Class<P>>(pluginClass, "guice.txt"));
    }

    public GuicePluginLoader(Class<P> pluginClass, String servicesFile){
        this(pluginClass, new DefaultClassLocator<Class<P>>(servicesFile));
    }

    public List<P> loadPlugins(final ClassLoader classLoader, final ServiceLocator serviceLocator) {


        // Classes are located once, before any module is built, so the plugins module below
        // iterates a fixed list.
        final List<Class<P>> pluginClasses = classLocator.locateClasses(classLoader);

        // Create a type literal for the specific plugin sub class generic type
        final ParameterizedType type = new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                // The type arguments are the declared bounds of the runtime class's first type
                // parameter; for GuicePluginLoader itself that is the bound of P, namely Plugin.
                // The same literal is used both to bind and to look up plugins, so the two always
                // agree.
                return GuicePluginLoader.this.getClass().getTypeParameters()[0].getBounds();
            }

            public Type getRawType() {
                return Plugin.class;
            }

            public Type getOwnerType() {
                return null;
            }
        };
        final TypeLiteral<P> typeLiteral = (TypeLiteral<P>) TypeLiteral.get(type);


        // Create a module that binds all plugins and installs any plugin modules
        final Module pluginsModule = new Module() {
            public void configure(Binder binder) {
                for (Class<P> pluginClass : pluginClasses) {
                    if(Plugin.class.isAssignableFrom(pluginClass)){
                        // The Named annotation carrying the class name gives each implementation
                        // its own key under the one shared type, so several plugins can be bound
                        // side by side.
                        binder.bind(typeLiteral).annotatedWith(Names.named(pluginClass.getName())).to(pluginClass);
                    }
                    else if(Module.class.isAssignableFrom(pluginClass)){
                        try {
                            // The module class needs an accessible no-arg constructor; an
                            // instantiation failure is wrapped in a RuntimeException while the
                            // injector is being created.
                            binder.install((Module)pluginClass.newInstance());
                        } catch (InstantiationException e) {
                            throw new RuntimeException(e);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        };

        // Create all the plugins using the module we just created
        final List<P> plugins = new ArrayList<P>();

        final List<Module>  allModules = new ArrayList<Module>();
        allModules.add(new Module() {

            public void configure(Binder binder) {

                for (final Class serviceInterface : serviceLocator.getServiceInterfaces()) {

                    // A service interface with exactly one type parameter whose sole bound is
                    // Plugin, e.g. Foo<T extends Plugin>, is also bound as Foo<pluginClass> so
                    // plugins can inject it with its type argument.
                    if (serviceInterface.getTypeParameters().length == 1) {
                        TypeVariable typeVariable = serviceInterface.getTypeParameters()[0];
                        if (typeVariable.getBounds().length == 1 && typeVariable.getBounds()[0] == Plugin.class) {
                            TypeLiteral<?> typeLiteral = TypeLiteral.get(new ParameterizedType() {
                               @Override
                               public Type[] getActualTypeArguments() {
                                   return new Type[] {pluginClass };
                               }

                               @Override
                               public Type getRawType() {
                                   return serviceInterface;
                               }

                               @Override
                               public Type getOwnerType() {
                                   return null;
                               }
                            });
                            // Singleton scope means this binding calls lookupService at most once
                            // per injector.
                            binder.bind(typeLiteral).toProvider(new Provider() {
                                @Override
                                public Object get() {
                                    return serviceLocator.lookupService(serviceInterface);
                                }
                            }).in(Singleton.class);
                        }
                    }

                    // Every service interface is also bound in raw form, so plugins can inject it
                    // without type arguments.
                    binder.bind(serviceInterface).toProvider(new Provider() {
                        @Override
                        public Object get() {
                            return serviceLocator.lookupService(serviceInterface);
                       }
                    }).in(Singleton.class);
                }
            }
        });

        allModules.add(pluginsModule);

        // Creating the injector runs both configure methods, so module instantiation failures
        // surface here.
        final Injector injector = Guice.createInjector(allModules);

        // findBindingsByType returns only bindings of exactly typeLiteral, so just the plugin
        // bindings are read; each provider call builds one plugin with its services injected. With
        // no located plugins, the list comes back empty.
        for (Binding<P> binding : injector.findBindingsByType(typeLiteral)) {
            plugins.add(binding.getProvider().get());
        }


        return plugins;
    }


    public void start() {
    }

    public void stop() {
    }

}
