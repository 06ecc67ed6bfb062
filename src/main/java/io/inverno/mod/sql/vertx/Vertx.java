package io.inverno.mod.sql.vertx;

import io.inverno.mod.base.concurrent.Reactor;
import io.inverno.mod.sql.SqlClient;
import io.inverno.mod.sql.vertx.internal.PoolSqlClientWrapper;
import io.inverno.mod.sql.vertx.internal.VertxWrapper;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * <p>
 * Inverno module exposing a Vertx SQL client.
 * </p>
 * 
 * <p>
 * It defines the following beans:
 * </p>
 * 
 * <ul>
 * <li>the Vertx SQL client configuration named <code>configuration</code></li>
 * <li>the Vertx instance named <code>vertx</code></li>
 * <li>the pooled SQL client named <code>vertxSqlClient</code></li>
 * </ul>
 * 
 * <p>
 * It is configured using the Vertx SQL client configuration which by default is loaded from the properties whose keys start with <em>io.inverno.mod.sql.vertx.configuration.</em> prefix.
 * </p>
 * 
 * <p>
 * It supports the following properties:
 * </p>
 * 
 * <pre>
 * # Database configuration
 * io.inverno.mod.sql.vertx.configuration.db_uri
 * io.inverno.mod.sql.vertx.configuration.db_user
 * io.inverno.mod.sql.vertx.configuration.db_password
 * io.inverno.mod.sql.vertx.configuration.db_json_options
 * 
 * # Connection pool configuration
 * io.inverno.mod.sql.vertx.configuration.pool_maxSize
 * io.inverno.mod.sql.vertx.configuration.pool_maxWaitQueueSize
 * io.inverno.mod.sql.vertx.configuration.pool_idleTimeout
 * io.inverno.mod.sql.vertx.configuration.pool_idleTimeoutUnit
 * io.inverno.mod.sql.vertx.configuration.pool_poolCleanerPeriod
 * io.inverno.mod.sql.vertx.configuration.pool_connectionTimeout
 * io.inverno.mod.sql.vertx.configuration.pool_connectionTimeoutUnit
 * </pre>
 */
public final class Vertx extends io.inverno.core.v1.Module {

	private Bean<VertxSqlClientConfiguration> configuration;
	private Bean<io.vertx.core.Vertx> vertx;
	private Bean<SqlClient> vertxSqlClient;

	/**
	 * The wiredTo lists name the beans each socket feeds. The reactor reaches all three beans,
	 * while a configuration override is consumed only by the SQL client bean.
	 */
	private Vertx(
		@Socket(name = "reactor", wiredTo = {"configuration", "vertxSqlClient", "vertx"}) Supplier<Reactor> reactor,
		@Socket(name = "configuration", wiredTo = "vertxSqlClient") Optional<Supplier<VertxSqlClientConfiguration>> configurationOverride,
		@Socket(name = "vertx", wiredTo = {"configuration", "vertxSqlClient"}) Optional<Supplier<io.vertx.core.Vertx>> vertxOverride
	) {
		super("io.inverno.mod.sql.vertx");

		// The default configuration comes from the loader bean, and override() lets the
		// configuration socket replace it.
		this.configuration = this.with(WrapperBeanBuilder
			.singleton("configuration", () -> new VertxSqlClientConfigurationLoader.Bean())
			.override(configurationOverride)
		);

		// init and destroy are attached to the VertxWrapper default. The reactor supplier is read
		// when this bean is created, not when the module is built.
		this.vertx = this.with(WrapperBeanBuilder
			.singleton("vertx", () -> new VertxWrapper(reactor.get()))
			.init(VertxWrapper::init)
			.destroy(VertxWrapper::destroy)
			.override(vertxOverride)
		);

		this.vertxSqlClient = this.with(WrapperBeanBuilder
 			.singleton("vertxSqlClient", () ->{
				// Both dependencies are read inside the supplier, so they are resolved only when
				// this client is created, whether they came from the defaults or from sockets.
				// This bean has no override socket.
				return new PoolSqlClientWrapper(this.configuration.get(), this.vertx.get());
			})
			.init(PoolSqlClientWrapper::init)
			.destroy(PoolSqlClientWrapper::destroy)
		);
	}

	/**
	 * <p>
	 * Returns the Vertx SQL client configuration wrapped by the configuration bean.
	 * </p>
	 * 
	 * <p>
	 * This is the configuration used by the other beans provided by this module.
	 * </p>
	 * 
	 * @return the Vertx SQL client configuration
	 */
	public VertxSqlClientConfiguration configuration() {
		return this.configuration.get();
	}

	/**
	 * Returns the Vert.x instance the SQL client is built on, either the default wrapper or the
	 * one given to the vertx socket.
	 */
	public io.vertx.core.Vertx vertx() {
		return vertx.get();
	}

	/**
	 * <p>
	 * Returns the Vertx SQL client.
	 * </p>
	 * 
	 * <p>
	 * This is the primary bean of this module.
	 * </p>
	 * 
	 * @return the Vertx SQL client
	 */
	public SqlClient vertxSqlClient() {
		return vertxSqlClient.get();
	}

	/**
	 * <p>
	 * Vertx module builder.
	 * </p>
	 */
	public static final class Builder extends ModuleBuilder<Vertx> {

		private Supplier<Reactor> reactor;
		
		private Optional<Supplier<VertxSqlClientConfiguration>> configuration = Optional.empty();
		private Optional<Supplier<io.vertx.core.Vertx>> vertx = Optional.empty();
		
		/**
		 * <p>
		 * Creates a Vertx module builder.
		 * </p>
		 * 
		 * @param reactor a reactor
		 */
		public Builder(Reactor reactor) {
			super("reactor", reactor);
			// The reactor goes to the parent under the socket name "reactor". It is also kept as a
			// supplier because the module constructor takes suppliers.
			this.reactor = () -> reactor;
		}

		@Override
		protected Vertx doBuild() {
			return new Vertx(this.reactor, this.configuration, this.vertx);
		}

		/**
		 * <p>
		 * Sets the Vertx SQL client configuration socket beans.
		 * </p>
		 * 
		 * <p>
		 * If the provided configuration is <code>null</code> the socket is set to an empty socket, overriding the default configuration.
		 * </p>
		 * 
		 * @param configuration a Vertx SQL client configuration or null to set an empty socket and override the default configuration
		 * 
		 * @return a Vertx module builder
		 */
		public Builder setConfiguration(VertxSqlClientConfiguration configuration) {
			// A null argument yields Optional.empty(), which is the same state as never calling
			// this setter.
			this.configuration = Optional.ofNullable(configuration != null ? () -> configuration : null);
			return this;
		}
		
		/**
		 * <p>
		 * Sets the Vertx socket beans.
		 * </p>
		 * 
		 * <p>
		 * If the provided Vertx is <code>null</code> the socket is set to an empty socket, overriding the default Vertx.
		 * </p>
		 * 
		 * @param vertx a Vertx or null to set an empty socket and override the default Vertx
		 * 
		 * @return a Vertx module builder
		 */
		public Builder setVertx(io.vertx.core.Vertx vertx) {
			// A null argument yields Optional.empty(), which is the same state as never calling
			// this setter.
			this.vertx = Optional.ofNullable(vertx != null ? () -> vertx : null);
			return this;
		}
	}

	/**
	 * <p>
	 * Vertx module linker.
	 * </p>
	 */
	public static final class Linker extends ModuleLinker<Vertx> {

		/**
		 * <p>
		 * Creates a Vertx module linker.
		 * </p>
		 * 
		 * @param sockets a map of instances keyed by socket name
		 */
		public Linker(Map<String, Object> sockets) {
			super(sockets);
		}

		@Override
		protected Vertx link() {
			// Socket values are suppliers. An absent key for an optional socket passes an empty Optional.
			return new Vertx((Supplier<Reactor>)this.sockets.get("reactor"), Optional.ofNullable((Supplier<VertxSqlClientConfiguration>)this.sockets.get("configuration")), Optional.ofNullable((Supplier<io.vertx.core.Vertx>)this.sockets.get("vertx")));
		}
	}
}
