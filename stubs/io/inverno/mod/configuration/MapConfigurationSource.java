/*
 * Stand-in for the framework's map configuration source, which is never fetched: a working source over a map, such as the system properties.
 */
package io.inverno.mod.configuration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * <p>
 * A configuration source over a map, where a key queried with parameters is looked up as <code>name[key=value,...]</code>.
 * </p>
 */
public class MapConfigurationSource implements ConfigurationSource<Object, Object, Object> {

	private final Map<?, ?> map;

	/**
	 * <p>
	 * Creates a map configuration source.
	 * </p>
	 *
	 * @param map the properties
	 */
	public MapConfigurationSource(Map<?, ?> map) {
		this.map = map;
	}

	@Override
	public List<ConfigurationQueryResult> query(String[] names, ConfigurationKey.Parameter... parameters) {
		String suffix = parameters.length == 0 ? "" : Arrays.stream(parameters).map(parameter -> parameter.getKey() + "=" + parameter.getValue()).collect(Collectors.joining(",", "[", "]"));
		return Arrays.stream(names)
			.map(name -> name + suffix)
			.map(key -> new ConfigurationQueryResult(this.map.containsKey(key) ? Optional.of(new ConfigurationProperty(this.map.get(key))) : Optional.empty()))
			.collect(Collectors.toList());
	}
}
