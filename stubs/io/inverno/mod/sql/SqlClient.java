/*
 * Stand-in for the framework's SQL client API, which is never fetched: only the query this project implements.
 */
package io.inverno.mod.sql;

import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

/**
 * <p>
 * A SQL client.
 * </p>
 */
public interface SqlClient {

	/**
	 * <p>
	 * Runs a query with the specified arguments as parameters and maps each row of the result.
	 * </p>
	 *
	 * @param <T>       the mapped type
	 * @param sql       the SQL query
	 * @param rowMapper a row mapper
	 * @param args      the query parameters
	 *
	 * @return a stage completed with the mapped rows
	 */
	<T> CompletionStage<List<T>> query(String sql, Function<Row, T> rowMapper, Object... args);
}
