/*
 * Runs the module against a PostgreSQL server on localhost:5432, both built directly and linked
 * into a parent module. The tests check query results and that the configuration reaches the
 * connection and the pool. They also check which Vert.x instance the module closes on stop, and
 * how bad setup and SQL errors surface.
 */
package io.inverno.mod.sql.vertx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.inverno.core.v1.Module;
import io.inverno.mod.base.concurrent.Reactor;
import io.inverno.mod.sql.SqlClient;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.http.ConnectionPoolTooBusyException;
import io.vertx.pgclient.PgException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class VertxTest {

	private static final Reactor REACTOR = () -> 2;

	private static final VertxSqlClientConfiguration CONFIGURATION = VertxSqlClientConfigurationLoader.load(configurator -> configurator.db_uri("postgresql://postgres@localhost:5432/test"));

	private static <T> T await(CompletionStage<T> stage) {
		return stage.toCompletableFuture().join();
	}

	/**
	 * Deploying an empty verticle is a probe: it succeeds on a running Vert.x instance, and
	 * assertClosed expects it to fail with a message containing closed once that instance is
	 * closed.
	 */
	private static CompletionStage<String> deploy(io.vertx.core.Vertx vertx) {
		return vertx.deployVerticle(new AbstractVerticle() {}).toCompletionStage();
	}

	private static void assertClosed(io.vertx.core.Vertx vertx) {
		assertTrue(assertThrows(CompletionException.class, () -> await(deploy(vertx))).getCause().getMessage().contains("closed"));
	}

	@Test
	void query() {
		Vertx module = new Vertx.Builder(REACTOR).setConfiguration(CONFIGURATION).build();
		module.start();
		assertSame(CONFIGURATION, module.configuration());
		SqlClient client = module.vertxSqlClient();
		// The arguments bind by position to $1 and $2. For n = 1 and 2 the rows are 3 * 1 and 3 *
		// 2, each followed by ' ab'.
		assertEquals(List.of("3 ab", "6 ab"), await(client.query("SELECT $1::int * n || ' ' || $2 FROM generate_series(1, 2) AS n", row -> row.get(0), 3, "ab")));

		io.vertx.core.Vertx vertx = module.vertx();
		module.stop();
		assertClosed(vertx);
	}

	@Test
	void configurationReachesConnectionAndPool() {
		// The URI names neither a database nor a user, so current_database and current_user can
		// only come from the JSON options and db_user.
		Vertx module = new Vertx.Builder(REACTOR).setConfiguration(VertxSqlClientConfigurationLoader.load(configurator -> configurator
			.db_uri("postgresql://localhost:5432")
			.db_user("postgres")
			.db_json_options("{\"database\":\"test\"}")
			.pool_maxSize(1)
			.pool_maxWaitQueueSize(0)
		)).build();
		module.start();
		try {
			SqlClient client = module.vertxSqlClient();
			assertEquals(List.of("test postgres"), await(client.query("SELECT current_database() || ' ' || current_user", row -> row.get(0))));

			// With one pooled connection and a wait queue of zero, this query holds the only
			// connection, so the next query is refused with ConnectionPoolTooBusyException.
			CompletionStage<List<Object>> sleep = client.query("SELECT pg_sleep(0.5)", row -> row.get(0));
			CompletionException e = assertThrows(CompletionException.class, () -> await(client.query("SELECT 1", row -> row.get(0))));
			assertInstanceOf(ConnectionPoolTooBusyException.class, e.getCause());
			// Waits for the sleep query so that the pool is stopped only after it completes.
			await(sleep);
		}
		finally {
			module.stop();
		}
	}

	@Test
	void applicationVertx() {
		io.vertx.core.Vertx vertx = io.vertx.core.Vertx.vertx();
		try {
			Vertx module = new Vertx.Builder(REACTOR).setConfiguration(CONFIGURATION).setVertx(vertx).build();
			module.start();
			assertSame(vertx, module.vertx());
			SqlClient client = module.vertxSqlClient();
			// The row mapper runs on a context owned by the Vert.x instance given to the builder.
			assertEquals(List.of(true), await(client.query("SELECT 1", row -> io.vertx.core.Vertx.currentContext().owner() == vertx)));
			module.stop();
			// Stopping closes the module's pool, so queries fail. Yet the supplied Vert.x instance
			// still deploys below, so the module leaves it open.
			assertTrue(assertThrows(CompletionException.class, () -> await(client.query("SELECT 1", row -> row.get(0)))).getCause().getMessage().contains("closed"));
			await(deploy(vertx));
		}
		finally {
			vertx.close();
		}
	}

	@Test
	void linkedIntoParent() {
		class Application extends Module {

			private final Vertx sql;

			Application() {
				super("application");
				// The linker gets the socket instances by name. Starting and stopping the parent
				// starts and stops the linked module, whose Vert.x instance is then closed.
				this.sql = this.with(new Vertx.Linker(Map.of("reactor", (Supplier<Reactor>)() -> REACTOR, "configuration", (Supplier<VertxSqlClientConfiguration>)() -> CONFIGURATION)));
			}
		}
		Application application = new Application();
		application.start();
		assertEquals(List.of(1), await(application.sql.vertxSqlClient().query("SELECT 1", row -> row.get(0))));
		io.vertx.core.Vertx vertx = application.sql.vertx();
		application.stop();
		assertClosed(vertx);
	}

	@Test
	void mistakes() {
		assertTrue(assertThrows(IllegalArgumentException.class, () -> new Vertx.Builder(null)).getMessage().contains("reactor"));

		Vertx unconfigured = new Vertx.Builder(REACTOR).build();
		// Without a configuration the build succeeds, but start fails with
		// IllegalArgumentException, and stop is still expected to return normally.
		assertThrows(IllegalArgumentException.class, unconfigured::start);
		unconfigured.stop();

		Vertx module = new Vertx.Builder(REACTOR).setConfiguration(CONFIGURATION).build();
		module.start();
		try {
			CompletionException e = assertThrows(CompletionException.class, () -> await(module.vertxSqlClient().query("SELECT * FROM missing_table", row -> row.get(0))));
			assertTrue(assertInstanceOf(PgException.class, e.getCause()).getMessage().contains("missing_table"));
		}
		finally {
			module.stop();
		}
	}
}
