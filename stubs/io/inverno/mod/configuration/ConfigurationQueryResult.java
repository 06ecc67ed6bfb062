/*
 * Stand-in for the framework's configuration query result, which is never fetched: only the result the loader reads.
 */
package io.inverno.mod.configuration;

import java.util.Optional;

/**
 * <p>
 * The result of a configuration query for one key.
 * </p>
 */
public class ConfigurationQueryResult {

	private final Optional<ConfigurationProperty> result;

	/**
	 * <p>
	 * Creates a query result.
	 * </p>
	 *
	 * @param result the property, or empty when the key is absent
	 */
	public ConfigurationQueryResult(Optional<ConfigurationProperty> result) {
		this.result = result;
	}

	/**
	 * <p>
	 * Returns the property found for the key.
	 * </p>
	 *
	 * @return the property, or empty when the key is absent
	 */
	public Optional<ConfigurationProperty> getResult() {
		return this.result;
	}
}
