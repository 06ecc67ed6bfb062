package io.inverno.mod.sql.vertx;

import io.inverno.mod.base.concurrent.Reactor;
import io.inverno.mod.configuration.MapConfigurationSource;

import java.util.Arrays;

/**
 * <p>
 * Example application: runs the SQL in its first argument with the other arguments as parameters, and prints the first column of each row, one a line.
 * </p>
 * 
 * <p>
 * The module is configured from the system properties whose keys start with <em>io.inverno.mod.sql.vertx.configuration.</em>.
 * </p>
 */
public class Example {

	public static void main(String[] args) {
		Reactor reactor = () -> Runtime.getRuntime().availableProcessors();
		VertxSqlClientConfiguration configuration = new VertxSqlClientConfigurationLoader().withSource(new MapConfigurationSource(System.getProperties())).load();

		Vertx module = new Vertx.Builder(reactor).setConfiguration(configuration).build();
		module.start();
		try {
			module.vertxSqlClient().query(args[0], row -> row.get(0), (Object[])Arrays.copyOfRange(args, 1, args.length)).toCompletableFuture().join().forEach(System.out::println);
		}
		finally {
			module.stop();
		}
	}
}
