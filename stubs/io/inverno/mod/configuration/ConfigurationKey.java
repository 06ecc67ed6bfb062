/*
 * Stand-in for the framework's configuration key, which is never fetched: only its parameters, which this project names.
 */
package io.inverno.mod.configuration;

/**
 * <p>
 * A configuration key.
 * </p>
 */
public interface ConfigurationKey {

	/**
	 * <p>
	 * A parameter of a configuration key.
	 * </p>
	 */
	final class Parameter {

		private final String key;

		private final Object value;

		private Parameter(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * <p>
		 * Creates a parameter.
		 * </p>
		 *
		 * @param key   the parameter key
		 * @param value the parameter value
		 *
		 * @return a parameter
		 */
		public static Parameter of(String key, Object value) {
			return new Parameter(key, value);
		}

		public String getKey() {
			return this.key;
		}

		public Object getValue() {
			return this.value;
		}
	}
}
