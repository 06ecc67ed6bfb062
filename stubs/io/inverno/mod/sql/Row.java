/*
 * Stand-in for the framework's SQL row, which is never fetched: only the column access this project implements.
 */
package io.inverno.mod.sql;

/**
 * <p>
 * A row of a query result.
 * </p>
 */
public interface Row {

	/**
	 * <p>
	 * Returns the value of a column.
	 * </p>
	 *
	 * @param index the column index, from 0
	 *
	 * @return the value
	 */
	Object get(int index);
}
