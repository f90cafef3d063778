package org.obredor.plupoc;

import java.util.List;

/**
 * Finds the classes that a class loader offers.
 *
 */
public interface ClassLocator<T> {

    List<T> locateClasses(ClassLoader classLoader);

}
