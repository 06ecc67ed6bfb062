package io.inverno.mod.sql.vertx;

import io.inverno.mod.sql.Row;
import io.inverno.mod.sql.SqlClient;
import io.vertx.sqlclient.Pool;
import io.vertx.sqlclient.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

/**
 * <p>
 * SQL client running its queries on the connections of a Vertx pool.
 * </p>
 */
public class PoolSqlClient implements SqlClient {

	private final Pool pool;

	/**
	 * <p>
	 * Creates a pool SQL client.
	 * </p>
	 * 
	 * @param pool a Vertx pool
	 */
	public PoolSqlClient(Pool pool) {
		this.pool = pool;
	}

	@Override
	public <T> CompletionStage<List<T>> query(String sql, Function<Row, T> rowMapper, Object... args) {
		return this.pool.preparedQuery(sql).execute(Tuple.from(args)).map(rows -> {
			List<T> result = new ArrayList<>(rows.size());
			for(io.vertx.sqlclient.Row row : rows) {
				result.add(rowMapper.apply(row::getValue));
			}
			return result;
		}).toCompletionStage();
	}
}
