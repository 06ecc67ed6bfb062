/*
 * Checks how the module configuration is loaded: from a map source whose keys carry a prefix and
 * parameters, from configurers alone, on top of an earlier configuration, and through the
 * configuration bean. Each test asserts accessor values, including which defaults survive when a
 * key is absent or null.
 */
package io.inverno.mod.sql.vertx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.inverno.mod.configuration.ConfigurationKey;
import io.inverno.mod.configuration.MapConfigurationSource;
import io.vertx.sqlclient.PoolOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class VertxSqlClientConfigurationLoaderTest {

	/**
	 * Every source key carries this prefix, and a parameterized key adds its parameters in
	 * brackets, as in db_uri[env=test].
	 */
	private static final String PREFIX = "io.inverno.mod.sql.vertx.configuration.";

	@Test
	void loadFromSource() {
		Map<String, String> properties = new HashMap<>();
		properties.put(PREFIX + "db_uri[env=test]", "postgresql://localhost/test");
		properties.put(PREFIX + "db_user[env=test]", null);
		// The key without parameters must not win: with env=test set, the test expects the
		// [env=test] value.
		properties.put(PREFIX + "db_password", "not queried without the parameter");
		properties.put(PREFIX + "db_password[env=test]", "secret");
		properties.put(PREFIX + "db_json_options[env=test]", "{}");
		properties.put(PREFIX + "pool_maxSize[env=test]", "8");
		// This key is present with a null value, and the test expects 0 rather than the Vertx
		// default. pool_poolCleanerPeriod is absent and keeps its default.
		properties.put(PREFIX + "pool_maxWaitQueueSize[env=test]", null);
		properties.put(PREFIX + "pool_idleTimeout[env=test]", "3");
		properties.put(PREFIX + "pool_idleTimeoutUnit[env=test]", "MINUTES");
		properties.put(PREFIX + "pool_connectionTimeout[env=test]", "5");
		properties.put(PREFIX + "pool_connectionTimeoutUnit[env=test]", "HOURS");

		// The configurer runs after the source values are applied, so its pool_connectionTimeout
		// of 7 replaces the source's 5.
		VertxSqlClientConfiguration configuration = new VertxSqlClientConfigurationLoader()
			.withSource(new MapConfigurationSource(properties))
			.withParameters(ConfigurationKey.Parameter.of("env", "test"))
			.withConfigurer(configurator -> configurator.pool_connectionTimeout(7))
			.load();

		assertEquals("postgresql://localhost/test", configuration.db_uri());
		assertNull(configuration.db_user());
		assertEquals("secret", configuration.db_password());
		assertEquals("{}", configuration.db_json_options());
		assertEquals(8, configuration.pool_maxSize());
		assertEquals(0, configuration.pool_maxWaitQueueSize());
		assertEquals(3, configuration.pool_idleTimeout());
		assertEquals(TimeUnit.MINUTES, configuration.pool_idleTimeoutUnit());
		assertEquals(PoolOptions.DEFAULT_POOL_CLEANER_PERIOD, configuration.pool_poolCleanerPeriod());
		assertEquals(7, configuration.pool_connectionTimeout());
		assertEquals(TimeUnit.HOURS, configuration.pool_connectionTimeoutUnit());
	}

	@Test
	void loadWithConfigurer() {
		VertxSqlClientConfiguration initial = VertxSqlClientConfigurationLoader.load(configurator -> configurator.db_uri("postgresql://localhost/test").pool_maxSize(4).pool_idleTimeoutUnit(TimeUnit.MINUTES));
		assertEquals(PoolOptions.DEFAULT_MAX_WAIT_QUEUE_SIZE, initial.pool_maxWaitQueueSize());

		// Loading on top of an earlier configuration keeps every value the new configurer does not
		// set. db_uri and the idle timeout unit carry over, while pool_maxSize moves from 4 to 8.
		VertxSqlClientConfiguration configuration = VertxSqlClientConfigurationLoader.load(initial, configurator -> configurator.db_user("postgres").pool_maxSize(8));
		assertEquals("postgresql://localhost/test", configuration.db_uri());
		assertEquals("postgres", configuration.db_user());
		assertEquals(8, configuration.pool_maxSize());
		assertEquals(TimeUnit.MINUTES, configuration.pool_idleTimeoutUnit());

		// With no configurer, the earlier configuration comes back as the same instance.
		assertSame(initial, VertxSqlClientConfigurationLoader.load(initial, null));
	}

	@Test
	void bean() {
		VertxSqlClientConfigurationLoader.Bean bean = new VertxSqlClientConfigurationLoader.Bean();
		bean.setConfigurationSource(new MapConfigurationSource(Map.of(PREFIX + "db_uri[env=prod]", "postgresql://localhost/prod", PREFIX + "db_user[env=prod]", "prod")));
		bean.setParameters(new ConfigurationKey.Parameter[] { ConfigurationKey.Parameter.of("env", "prod") });
		// The bean's configurer replaces the source's prod user, as asserted below.
		bean.setConfigurer(configurator -> configurator.db_user("postgres"));

		assertEquals("postgresql://localhost/prod", bean.get().db_uri());
		assertEquals("postgres", bean.get().db_user());
	}
}
