package io.inverno.mod.sql.vertx.internal;

import io.inverno.mod.base.concurrent.Reactor;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;

import java.util.function.Supplier;

/**
 * <p>
 * Wrapper of the module's default Vertx instance, which runs as many event loops as the reactor.
 * </p>
 */
public class VertxWrapper implements Supplier<Vertx> {

	private final Reactor reactor;

	private Vertx instance;

	/**
	 * <p>
	 * Creates a Vertx wrapper.
	 * </p>
	 * 
	 * @param reactor the reactor
	 */
	public VertxWrapper(Reactor reactor) {
		this.reactor = reactor;
	}

	/**
	 * <p>
	 * Creates the Vertx instance.
	 * </p>
	 */
	public void init() {
		this.instance = Vertx.vertx(new VertxOptions().setEventLoopPoolSize(this.reactor.getCoreIoEventLoopCount()));
	}

	/**
	 * <p>
	 * Closes the Vertx instance and waits for it to be closed.
	 * </p>
	 */
	public void destroy() {
		this.instance.close().toCompletionStage().toCompletableFuture().join();
	}

	@Override
	public Vertx get() {
		return this.instance;
	}
}
