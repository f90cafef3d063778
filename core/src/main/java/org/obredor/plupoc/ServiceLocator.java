package org.obredor.plupoc;

import java.util.Set;

/**
 * Gives plugins the services of the host, each found by its interface.
 *
 */
public interface ServiceLocator {

    Set<Class> getServiceInterfaces();

    <T> T lookupService(Class<T> serviceClass);

}
