/*
 * Builds every requested service eagerly from one Guice injector at construction. It then serves
 * them from a read-only map keyed by class, whose key set is reported as the available service
 * interfaces.
 */
package org.obredor.plupoc.guice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.obredor.plupoc.ServiceLocator;

/**
 * This class is responsible for building out a set of services using the specified module
 *
 */
public class GuiceServiceLocator implements ServiceLocator {

    private final Map<Class, Object> services;

    public GuiceServiceLocator(Module module, Set<Class> serviceClasses) {
        // Filled only here, then wrapped as unmodifiable, so callers can never change the map
        // after construction.
        Map<Class, Object> services = Collections.synchronizedMap(new HashMap<Class, Object>());
        Injector injector = Guice.createInjector(module);
        for (Class<?> clazz : serviceClasses) {

            // A class with no explicit binding may still be created just in time by Guice; any
            // creation failure propagates out of this constructor.
            Object service = injector.getInstance(clazz);
            if(service==null){
                throw new IllegalStateException("Guice module "+module.toString()+" contains no bean of type "+clazz);
            }

            services.put(clazz, service);
        }
        this.services = Collections.unmodifiableMap(services);
    }

    public Set<Class> getServiceInterfaces() {
        return services.keySet();
    }


    public <T> T lookupService(Class<T> serviceClass) {
        // Returns null for a class that was not registered; for a registered key the cast succeeds
        // because the value came from getInstance of that same class.
        return serviceClass.cast(services.get(serviceClass));
    }

}
