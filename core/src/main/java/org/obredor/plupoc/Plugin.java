package org.obredor.plupoc;

/**
 * Marker interface for every plugin a PluginLoader discovers.
 *
 */
public interface Plugin {
}
