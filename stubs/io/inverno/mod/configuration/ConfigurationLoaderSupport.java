/*
 * Stand-in for the framework's configuration loader base class, which is never fetched: it holds only what this project calls, and does that work for real.
 */
package io.inverno.mod.configuration;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * <p>
 * Loads a configuration from a source, a configurer, or both.
 * </p>
 *
 * @param <C> the configuration type
 * @param <B> the configurator type
 * @param <L> the loader type
 */
public abstract class ConfigurationLoaderSupport<C, B, L extends ConfigurationLoaderSupport<C, B, L>> {

	private final String[] names;

	private final Function<List<ConfigurationQueryResult>, Consumer<B>> mapper;

	private final Function<Consumer<B>, C> loader;

	private final Supplier<C> defaultConfiguration;

	private ConfigurationSource<?, ?, ?> source;

	private ConfigurationKey.Parameter[] parameters = {};

	private Consumer<B> configurer;

	/**
	 * <p>
	 * Creates a configuration loader.
	 * </p>
	 *
	 * @param names                the configuration key names
	 * @param mapper               maps the query results, in the order of the names, to a configurer
	 * @param loader               loads a configuration with a configurer
	 * @param defaultConfiguration gives the configuration when there is neither a source nor a configurer
	 */
	protected ConfigurationLoaderSupport(String[] names, Function<List<ConfigurationQueryResult>, Consumer<B>> mapper, Function<Consumer<B>, C> loader, Supplier<C> defaultConfiguration) {
		this.names = names;
		this.mapper = mapper;
		this.loader = loader;
		this.defaultConfiguration = defaultConfiguration;
	}

	/**
	 * <p>
	 * Sets the configuration source.
	 * </p>
	 *
	 * @param source a configuration source
	 *
	 * @return this loader
	 */
	public L withSource(ConfigurationSource<?, ?, ?> source) {
		this.source = source;
		return this.self();
	}

	/**
	 * <p>
	 * Sets the parameters of the keys queried in the source.
	 * </p>
	 *
	 * @param parameters the parameters
	 *
	 * @return this loader
	 */
	public L withParameters(ConfigurationKey.Parameter... parameters) {
		this.parameters = parameters;
		return this.self();
	}

	/**
	 * <p>
	 * Sets the configurer, which runs after the source's values are applied.
	 * </p>
	 *
	 * @param configurer a configurer
	 *
	 * @return this loader
	 */
	public L withConfigurer(Consumer<B> configurer) {
		this.configurer = configurer;
		return this.self();
	}

	/**
	 * <p>
	 * Loads the configuration.
	 * </p>
	 *
	 * @return the configuration
	 */
	public C load() {
		if(this.source == null) {
			return this.configurer != null ? this.loader.apply(this.configurer) : this.defaultConfiguration.get();
		}
		Consumer<B> sourceConfigurer = this.mapper.apply(this.source.query(this.names, this.parameters));
		return this.loader.apply(this.configurer != null ? sourceConfigurer.andThen(this.configurer) : sourceConfigurer);
	}

	@SuppressWarnings("unchecked")
	private L self() {
		return (L)this;
	}

	/**
	 * <p>
	 * A configuration bean which loads its configuration once, with a loader.
	 * </p>
	 *
	 * @param <C> the configuration type
	 * @param <B> the configurator type
	 * @param <L> the loader type
	 */
	public abstract static class ConfigurationBeanSupport<C, B, L extends ConfigurationLoaderSupport<C, B, L>> implements Supplier<C> {

		protected L loader;

		private C configuration;

		/**
		 * <p>
		 * Creates a configuration bean.
		 * </p>
		 *
		 * @param loader the configuration loader
		 */
		protected ConfigurationBeanSupport(L loader) {
			this.loader = loader;
		}

		@Override
		public synchronized C get() {
			if(this.configuration == null) {
				this.configuration = this.loader.load();
			}
			return this.configuration;
		}
	}
}
