/*
 * Stand-in for the framework's configuration source, which is never fetched: only the query the loader runs. The type parameters are there because callers name them.
 */
package io.inverno.mod.configuration;

import java.util.List;

/**
 * <p>
 * A source of configuration properties.
 * </p>
 *
 * @param <A> unused
 * @param <B> unused
 * @param <C> unused
 */
public interface ConfigurationSource<A, B, C> {

	/**
	 * <p>
	 * Queries the properties with the specified names and parameters.
	 * </p>
	 *
	 * @param names      the property names
	 * @param parameters the parameters
	 *
	 * @return a result for each name, in the same order
	 */
	List<ConfigurationQueryResult> query(String[] names, ConfigurationKey.Parameter... parameters);
}
