/*
 * Stand-in for the framework's configuration property, which is never fetched: only the conversions the loader calls.
 */
package io.inverno.mod.configuration;

import java.util.Optional;

/**
 * <p>
 * A configuration property, whose raw value is converted on demand.
 * </p>
 */
public class ConfigurationProperty {

	private final Object value;

	/**
	 * <p>
	 * Creates a configuration property.
	 * </p>
	 *
	 * @param value the raw value, which may be null
	 */
	public ConfigurationProperty(Object value) {
		this.value = value;
	}

	/**
	 * <p>
	 * Returns the value as a <code>String</code>, an <code>Integer</code> or an enum constant by name.
	 * </p>
	 *
	 * @param <T>  the type
	 * @param type the type
	 *
	 * @return the converted value, or empty when the value is null
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> Optional<T> as(Class<T> type) {
		return Optional.ofNullable(this.value).map(Object::toString).map(value -> type == Integer.class ? (T)Integer.valueOf(value) : type.isEnum() ? (T)Enum.valueOf((Class)type, value) : type.cast(value));
	}

	/**
	 * <p>
	 * Returns the value as an <code>Integer</code>.
	 * </p>
	 *
	 * @return the converted value, or empty when the value is null
	 */
	public Optional<Integer> asInteger() {
		return this.as(Integer.class);
	}
}
