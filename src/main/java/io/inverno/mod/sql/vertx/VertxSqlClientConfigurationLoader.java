package io.inverno.mod.sql.vertx;

import io.inverno.core.annotation.Overridable;
import io.inverno.core.annotation.Wrapper;
import io.inverno.mod.configuration.ConfigurationKey;
import io.inverno.mod.configuration.ConfigurationLoaderSupport;
import io.inverno.mod.configuration.ConfigurationSource;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * <p>
 * Configuration loader implementation for the Vertx SQL client module.
 * </p>
 */
public final class VertxSqlClientConfigurationLoader extends ConfigurationLoaderSupport<VertxSqlClientConfiguration, VertxSqlClientConfigurationLoader.Configurator, VertxSqlClientConfigurationLoader> {

	/**
	 * <p>
	 * Creates a Vertx SQL client configuration loader.
	 * </p>
	 */
	public VertxSqlClientConfigurationLoader() {
		// Result i in the mapping function below belongs to key i in this array. Reordering or
		// inserting a key means updating every index that follows.
		super(new String[] {
				"io.inverno.mod.sql.vertx.configuration.db_uri",
				"io.inverno.mod.sql.vertx.configuration.db_user",
				"io.inverno.mod.sql.vertx.configuration.db_password",
				"io.inverno.mod.sql.vertx.configuration.db_json_options",
				"io.inverno.mod.sql.vertx.configuration.pool_maxSize",
				"io.inverno.mod.sql.vertx.configuration.pool_maxWaitQueueSize",
				"io.inverno.mod.sql.vertx.configuration.pool_idleTimeout",
				"io.inverno.mod.sql.vertx.configuration.pool_idleTimeoutUnit",
				"io.inverno.mod.sql.vertx.configuration.pool_poolCleanerPeriod",
				"io.inverno.mod.sql.vertx.configuration.pool_connectionTimeout",
				"io.inverno.mod.sql.vertx.configuration.pool_connectionTimeoutUnit",
			}, 
			results -> configurator -> {
				// Only keys that produced a result touch the configurator, so absent keys keep
				// their defaults. A key that is present but converts to nothing sets null for
				// strings and time units and 0 for integers, replacing the default. For example, a
				// present pool_maxSize with no integer value gives a maximum size of 0.
				results.get(0).getResult().ifPresent(property -> configurator.db_uri(property.as(String.class).orElse(null)));
				results.get(1).getResult().ifPresent(property -> configurator.db_user(property.as(String.class).orElse(null)));
				results.get(2).getResult().ifPresent(property -> configurator.db_password(property.as(String.class).orElse(null)));
				results.get(3).getResult().ifPresent(property -> configurator.db_json_options(property.as(String.class).orElse(null)));
				results.get(4).getResult().ifPresent(property -> configurator.pool_maxSize(property.asInteger().orElse(0)));
				results.get(5).getResult().ifPresent(property -> configurator.pool_maxWaitQueueSize(property.asInteger().orElse(0)));
				results.get(6).getResult().ifPresent(property -> configurator.pool_idleTimeout(property.asInteger().orElse(0)));
				results.get(7).getResult().ifPresent(property -> configurator.pool_idleTimeoutUnit(property.as(TimeUnit.class).orElse(null)));
				results.get(8).getResult().ifPresent(property -> configurator.pool_poolCleanerPeriod(property.asInteger().orElse(0)));
				results.get(9).getResult().ifPresent(property -> configurator.pool_connectionTimeout(property.asInteger().orElse(0)));
				results.get(10).getResult().ifPresent(property -> configurator.pool_connectionTimeoutUnit(property.as(TimeUnit.class).orElse(null)));
			}, 
			VertxSqlClientConfigurationLoader::load, 
			Configuration::new);
	}

	/**
	 * <p>
	 * Loads a configuration with the specified configurator.
	 * </p>
	 * 
	 * @param configurer an optional configurator
	 * 
	 * @return a configuration
	 */
	public static VertxSqlClientConfiguration load(Consumer<Configurator> configurer) {
		// Without a configurer, the result holds only defaults: null connection strings and the
		// interface default pool settings.
		if(configurer == null) {
			return new Configuration();
		}
		// Options the configurer never sets stay as null suppliers, and Configuration keeps its
		// defaults for them.
		Configurator configurator = new Configurator();
		configurer.accept(configurator);
		return new Configuration(
			configurator.db_uri, 
			configurator.db_user, 
			configurator.db_password, 
			configurator.db_json_options, 
			configurator.pool_maxSize, 
			configurator.pool_maxWaitQueueSize, 
			configurator.pool_idleTimeout, 
			configurator.pool_idleTimeoutUnit, 
			configurator.pool_poolCleanerPeriod, 
			configurator.pool_connectionTimeout,
			configurator.pool_connectionTimeoutUnit);
	}

	/**
	 * <p>
	 * Loads a configuration with the specified configurator starting from the specified configuration.
	 * </p>
	 * 
	 * @param configuration the initial configuration
	 * @param configurer    an optional configurator
	 * 
	 * @return a configuration
	 */
	public static VertxSqlClientConfiguration load(VertxSqlClientConfiguration configuration, Consumer<Configurator> configurer) {
		// Without a configurer, the given instance is returned as it is, not a copy.
		if(configurer == null) {
			return configuration;
		}
		// Every option of the initial configuration is copied first. Anything the configurer
		// leaves alone then keeps the initial value instead of falling back to the interface
		// default.
		Consumer<Configurator> rootConfigurer = configurator -> configurator
			.db_uri(configuration.db_uri())
			.db_user(configuration.db_user())
			.db_password(configuration.db_password())
			.db_json_options(configuration.db_json_options())
			.pool_maxSize(configuration.pool_maxSize())
			.pool_maxWaitQueueSize(configuration.pool_maxWaitQueueSize())
			.pool_idleTimeout(configuration.pool_idleTimeout())
			.pool_idleTimeoutUnit(configuration.pool_idleTimeoutUnit())
			.pool_poolCleanerPeriod(configuration.pool_poolCleanerPeriod())
			.pool_connectionTimeout(configuration.pool_connectionTimeout())
			.pool_connectionTimeoutUnit(configuration.pool_connectionTimeoutUnit());
		
		Configurator configurator = new Configurator();
		// The configurer runs after the copy, so its values win. For example, an initial
		// pool_maxSize of 4 followed by pool_maxSize(8) in the configurer yields 8.
		rootConfigurer.andThen(configurer).accept(configurator);		
		return new Configuration(
			configurator.db_uri, 
			configurator.db_user, 
			configurator.db_password, 
			configurator.db_json_options, 
			configurator.pool_maxSize, 
			configurator.pool_maxWaitQueueSize, 
			configurator.pool_idleTimeout, 
			configurator.pool_idleTimeoutUnit, 
			configurator.pool_poolCleanerPeriod, 
			configurator.pool_connectionTimeout,
			configurator.pool_connectionTimeoutUnit);
	}

	/**
	 * <p>
	 * Vertx SQL client configurator.
	 * </p>
	 */
	public static final class Configurator {
	
		/**
		 * Only this loader can create a configurator, so instances exist only inside the load
		 * methods.
		 */
		private Configurator() {}
	
		/**
		 * A null field means the option was never set, and the configuration keeps its default. A
		 * setter called with null stores a supplier of null, which replaces the default with null.
		 */
		private Supplier<String> db_uri;
		private Supplier<String> db_user;
		private Supplier<String> db_password;
		private Supplier<String> db_json_options;
	
		private Supplier<Integer> pool_maxSize;
		private Supplier<Integer> pool_maxWaitQueueSize;
		private Supplier<Integer> pool_idleTimeout;
		private Supplier<TimeUnit> pool_idleTimeoutUnit;
		private Supplier<Integer> pool_poolCleanerPeriod;
		private Supplier<Integer> pool_connectionTimeout;
		private Supplier<TimeUnit> pool_connectionTimeoutUnit;
	
		/**
		 * <p>
		 * Configures the connection URI parameter.
		 * </p>
		 * 
		 * @param db_uri the connection URI
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator db_uri(String db_uri) {
			this.db_uri = () -> db_uri;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the user parameter.
		 * </p>
		 * 
		 * @param db_user the user
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator db_user(String db_user) {
			this.db_user = () -> db_user;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the password parameter.
		 * </p>
		 * 
		 * @param db_password the password
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator db_password(String db_password) {
			this.db_password = () -> db_password;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the db JSON options parameter.
		 * </p>
		 * 
		 * @param db_json_options a JSON string
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator db_json_options(String db_json_options) {
			this.db_json_options = () -> db_json_options;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the maximum number of pooled connection parameter.
		 * </p>
		 * 
		 * @param pool_maxSize the maximum number of pooled connections
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_maxSize(int pool_maxSize) {
			this.pool_maxSize = () -> pool_maxSize;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the maximum connection request allowed for the pool parameter.
		 * </p>
		 * 
		 * @param pool_maxWaitQueueSize the maximum connection request allowed
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_maxWaitQueueSize(int pool_maxWaitQueueSize) {
			this.pool_maxWaitQueueSize = () -> pool_maxWaitQueueSize;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the pool connection idle timeout parameter.
		 * </p>
		 * 
		 * @param pool_idleTimeout the maximum time a connection remains unused in the pool
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_idleTimeout(int pool_idleTimeout) {
			this.pool_idleTimeout = () -> pool_idleTimeout;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the time unit of the pool connection idle timeout parameter.
		 * </p>
		 * 
		 * @param pool_idleTimeoutUnit a time unit
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_idleTimeoutUnit(TimeUnit pool_idleTimeoutUnit) {
			this.pool_idleTimeoutUnit = () -> pool_idleTimeoutUnit;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the period of the pool cleaner.
		 * </p>
		 * 
		 * @param pool_poolCleanerPeriod the period
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_poolCleanerPeriod(int pool_poolCleanerPeriod) {
			this.pool_poolCleanerPeriod = () -> pool_poolCleanerPeriod;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the connection request (within the pool) timeout parameter.
		 * </p>
		 * 
		 * @param pool_connectionTimeout the maximum time to wait for a connection to be available
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_connectionTimeout(int pool_connectionTimeout) {
			this.pool_connectionTimeout = () -> pool_connectionTimeout;
			return this;
		}
	
		/**
		 * <p>
		 * Configures the time unit of the connection request.
		 * </p>
		 * 
		 * @param pool_connectionTimeoutUnit a time unit
		 * 
		 * @return this Vertx SQL Client configurator
		 */
		public Configurator pool_connectionTimeoutUnit(TimeUnit pool_connectionTimeoutUnit) {
			this.pool_connectionTimeoutUnit = () -> pool_connectionTimeoutUnit;
			return this;
		}
	}

	/**
	 * <p>
	 * Vertx SQL client configuration bean default implementation.
	 * </p>
	 * 
	 * <p>
	 * This bean loads the Vertx SQL client configuration itself.
	 * </p>
	 */
	@io.inverno.core.annotation.Bean(name = "configuration")
	@Wrapper
	@Overridable
	public static final class Bean extends ConfigurationBeanSupport<VertxSqlClientConfiguration, Configurator, VertxSqlClientConfigurationLoader> implements Supplier<VertxSqlClientConfiguration> {

		/**
		 * Each setter below hands its value to the single loader created here.
		 */
		public Bean() {
			super(new VertxSqlClientConfigurationLoader());
		}

		public void setConfigurationSource(ConfigurationSource<?,?,?> source) {
			this.loader.withSource(source);
		}

		public void setParameters(ConfigurationKey.Parameter[] parameters) {
			this.loader.withParameters(parameters);
		}

		public void setConfigurer(Consumer<Configurator> configurer) {
			this.loader.withConfigurer(configurer);
		}
	}
	
	/**
	 * <p>
	 * Vertx SQL client configuration implementation.
	 * </p>
	 */
	private static final class Configuration implements VertxSqlClientConfiguration {

		private String db_uri;
		private String db_user;
		private String db_password;
		private String db_json_options;
	
		/**
		 * Defaults are read from the interface's default methods, so an option not supplied to the
		 * constructor reports the same value the interface would.
		 */
		private int pool_maxSize = VertxSqlClientConfiguration.super.pool_maxSize();
		private int pool_maxWaitQueueSize = VertxSqlClientConfiguration.super.pool_maxWaitQueueSize();
	
		private int pool_idleTimeout = VertxSqlClientConfiguration.super.pool_idleTimeout();
		private TimeUnit pool_idleTimeoutUnit = VertxSqlClientConfiguration.super.pool_idleTimeoutUnit();
		private int pool_poolCleanerPeriod = VertxSqlClientConfiguration.super.pool_poolCleanerPeriod();
	
		private int pool_connectionTimeout = VertxSqlClientConfiguration.super.pool_connectionTimeout();
		private TimeUnit pool_connectionTimeoutUnit = VertxSqlClientConfiguration.super.pool_connectionTimeoutUnit();

		/**
		 * Used when there is no configurer: every pool option keeps its interface default and the
		 * connection strings stay null.
		 */
		private Configuration() {}

		public Configuration(
				Supplier<String> db_uri, 
				Supplier<String> db_user, 
				Supplier<String> db_password, 
				Supplier<String> db_json_options, 
				Supplier<Integer> pool_maxSize,
				Supplier<Integer> pool_maxWaitQueueSize, 
				Supplier<Integer> pool_idleTimeout, 
				Supplier<TimeUnit> pool_idleTimeoutUnit,
				Supplier<Integer> pool_poolCleanerPeriod, 
				Supplier<Integer> pool_connectionTimeout, 
				Supplier<TimeUnit> pool_connectionTimeoutUnit) {
			
			// A null supplier leaves the field at its default, while a non-null supplier is always
			// applied, even when it yields null. For the int fields, a supplier yielding null
			// would fail on unboxing; the Configurator's int setters never produce one.
			Optional.ofNullable(db_uri).ifPresent(s -> this.db_uri = s.get());
			Optional.ofNullable(db_user).ifPresent(s -> this.db_user = s.get());
			Optional.ofNullable(db_password).ifPresent(s -> this.db_password = s.get());
			Optional.ofNullable(db_json_options).ifPresent(s -> this.db_json_options = s.get());
	
			Optional.ofNullable(pool_maxSize).ifPresent(s -> this.pool_maxSize = s.get());
			Optional.ofNullable(pool_maxWaitQueueSize).ifPresent(s -> this.pool_maxWaitQueueSize = s.get());
	
			Optional.ofNullable(pool_idleTimeout).ifPresent(s -> this.pool_idleTimeout = s.get());
			Optional.ofNullable(pool_idleTimeoutUnit).ifPresent(s -> this.pool_idleTimeoutUnit = s.get());
			Optional.ofNullable(pool_poolCleanerPeriod).ifPresent(s -> this.pool_poolCleanerPeriod = s.get());
	
			Optional.ofNullable(pool_connectionTimeout).ifPresent(s -> this.pool_connectionTimeout = s.get());
			Optional.ofNullable(pool_connectionTimeoutUnit).ifPresent(s -> this.pool_connectionTimeoutUnit = s.get());
		}
		
		@Override
		public String db_uri() {
			return this.db_uri;
		}
	
		@Override
		public String db_user() {
			return this.db_user;
		}
	
		@Override
		public String db_password() {
			return this.db_password;
		}
	
		@Override
		public String db_json_options() {
			return this.db_json_options;
		}
	
		@Override
		public int pool_maxSize() {
			return this.pool_maxSize;
		}
	
		@Override
		public int pool_maxWaitQueueSize() {
			return this.pool_maxWaitQueueSize;
		}
	
		@Override
		public int pool_idleTimeout() {
			return this.pool_idleTimeout;
		}
	
		@Override
		public TimeUnit pool_idleTimeoutUnit() {
			return this.pool_idleTimeoutUnit;
		}
	
		@Override
		public int pool_poolCleanerPeriod() {
			return this.pool_poolCleanerPeriod;
		}
	
		@Override
		public int pool_connectionTimeout() {
			return this.pool_connectionTimeout;
		}
	
		@Override
		public TimeUnit pool_connectionTimeoutUnit() {
			return this.pool_connectionTimeoutUnit;
		}
	}
}
