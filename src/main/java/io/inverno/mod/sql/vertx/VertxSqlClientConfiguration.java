package io.inverno.mod.sql.vertx;

import io.vertx.sqlclient.PoolOptions;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Vertx SQL client module configuration.
 * </p>
 * 
 * <p>
 * The pool options default to the Vertx pool's own defaults.
 * </p>
 */
public interface VertxSqlClientConfiguration {

	/**
	 * <p>
	 * The database connection URI, from which the driver is found.
	 * </p>
	 * 
	 * @return the connection URI
	 */
	String db_uri();

	/**
	 * <p>
	 * The database user, which replaces the URI's when set.
	 * </p>
	 * 
	 * @return the user
	 */
	String db_user();

	/**
	 * <p>
	 * The database password, which replaces the URI's when set.
	 * </p>
	 * 
	 * @return the password
	 */
	String db_password();

	/**
	 * <p>
	 * The driver's connect options as a JSON string, merged into the options given by the URI.
	 * </p>
	 * 
	 * @return a JSON string
	 */
	String db_json_options();

	/**
	 * <p>
	 * The maximum number of pooled connections.
	 * </p>
	 * 
	 * @return the maximum pool size
	 */
	default int pool_maxSize() {
		return PoolOptions.DEFAULT_MAX_SIZE;
	}

	/**
	 * <p>
	 * The maximum number of connection requests waiting for a pooled connection.
	 * </p>
	 * 
	 * @return the maximum wait queue size
	 */
	default int pool_maxWaitQueueSize() {
		return PoolOptions.DEFAULT_MAX_WAIT_QUEUE_SIZE;
	}

	/**
	 * <p>
	 * The maximum time a connection remains unused in the pool.
	 * </p>
	 * 
	 * @return the idle timeout
	 */
	default int pool_idleTimeout() {
		return PoolOptions.DEFAULT_IDLE_TIMEOUT;
	}

	/**
	 * <p>
	 * The time unit of the idle timeout.
	 * </p>
	 * 
	 * @return a time unit
	 */
	default TimeUnit pool_idleTimeoutUnit() {
		return PoolOptions.DEFAULT_IDLE_TIMEOUT_TIME_UNIT;
	}

	/**
	 * <p>
	 * The period of the pool cleaner, in milliseconds.
	 * </p>
	 * 
	 * @return the period
	 */
	default int pool_poolCleanerPeriod() {
		return PoolOptions.DEFAULT_POOL_CLEANER_PERIOD;
	}

	/**
	 * <p>
	 * The maximum time to wait for a pooled connection.
	 * </p>
	 * 
	 * @return the connection timeout
	 */
	default int pool_connectionTimeout() {
		return PoolOptions.DEFAULT_CONNECTION_TIMEOUT;
	}

	/**
	 * <p>
	 * The time unit of the connection timeout.
	 * </p>
	 * 
	 * @return a time unit
	 */
	default TimeUnit pool_connectionTimeoutUnit() {
		return PoolOptions.DEFAULT_CONNECTION_TIMEOUT_TIME_UNIT;
	}
}
