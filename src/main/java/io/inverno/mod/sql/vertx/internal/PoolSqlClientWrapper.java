package io.inverno.mod.sql.vertx.internal;

import io.inverno.mod.sql.SqlClient;
import io.inverno.mod.sql.vertx.PoolSqlClient;
import io.inverno.mod.sql.vertx.VertxSqlClientConfiguration;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.PoolOptions;
import io.vertx.sqlclient.SqlConnectOptions;

import java.util.function.Supplier;

/**
 * <p>
 * Wrapper of the module's SQL client, built on a Vertx pool created from the configuration.
 * </p>
 */
public class PoolSqlClientWrapper implements Supplier<SqlClient> {

	private final VertxSqlClientConfiguration configuration;

	private final Vertx vertx;

	private Pool pool;

	private SqlClient instance;

	/**
	 * <p>
	 * Creates a pool SQL client wrapper.
	 * </p>
	 * 
	 * @param configuration the Vertx SQL client configuration
	 * @param vertx         the Vertx instance
	 */
	public PoolSqlClientWrapper(VertxSqlClientConfiguration configuration, Vertx vertx) {
		this.configuration = configuration;
		this.vertx = vertx;
	}

	/**
	 * <p>
	 * Creates the pool and the SQL client.
	 * </p>
	 */
	public void init() {
		SqlConnectOptions connectOptions = SqlConnectOptions.fromUri(this.configuration.db_uri());
		if(this.configuration.db_json_options() != null) {
			connectOptions = connectOptions.merge(new JsonObject(this.configuration.db_json_options()));
		}
		if(this.configuration.db_user() != null) {
			connectOptions.setUser(this.configuration.db_user());
		}
		if(this.configuration.db_password() != null) {
			connectOptions.setPassword(this.configuration.db_password());
		}
		PoolOptions poolOptions = new PoolOptions()
			.setMaxSize(this.configuration.pool_maxSize())
			.setMaxWaitQueueSize(this.configuration.pool_maxWaitQueueSize())
			.setIdleTimeout(this.configuration.pool_idleTimeout())
			.setIdleTimeoutUnit(this.configuration.pool_idleTimeoutUnit())
			.setPoolCleanerPeriod(this.configuration.pool_poolCleanerPeriod())
			.setConnectionTimeout(this.configuration.pool_connectionTimeout())
			.setConnectionTimeoutUnit(this.configuration.pool_connectionTimeoutUnit());
		this.pool = Pool.pool(this.vertx, connectOptions, poolOptions);
		this.instance = new PoolSqlClient(this.pool);
	}

	/**
	 * <p>
	 * Closes the pool and waits for it to be closed.
	 * </p>
	 */
	public void destroy() {
		this.pool.close().toCompletionStage().toCompletableFuture().join();
	}

	@Override
	public SqlClient get() {
		return this.instance;
	}
}
