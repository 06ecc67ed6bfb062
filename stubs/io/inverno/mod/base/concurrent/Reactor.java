/*
 * Stand-in for the framework's reactor, which is never fetched: the application's event loops, reduced to the one member this project reads.
 */
package io.inverno.mod.base.concurrent;

/**
 * <p>
 * The application's event loops.
 * </p>
 */
public interface Reactor {

	/**
	 * <p>
	 * Returns the number of core IO event loops.
	 * </p>
	 *
	 * @return the event loop count
	 */
	int getCoreIoEventLoopCount();
}
