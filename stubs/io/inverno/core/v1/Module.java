/*
 * Stand-in for the framework's module base class, which is never fetched: it holds only what this project calls, and does that work for real.
 */
package io.inverno.core.v1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * <p>
 * A module: the beans it creates and the modules it links, started and stopped together.
 * </p>
 */
public abstract class Module {

	private final List<Bean<?>> beans = new ArrayList<>();

	private final List<Module> modules = new ArrayList<>();

	/**
	 * <p>
	 * Creates a module.
	 * </p>
	 *
	 * @param name the module name, which this stand-in does not use
	 */
	protected Module(String name) {
	}

	/**
	 * <p>
	 * Registers a bean in this module.
	 * </p>
	 *
	 * @param <T>     the bean type
	 * @param builder the bean builder
	 *
	 * @return the bean
	 */
	protected <T> Bean<T> with(WrapperBeanBuilder<T, ?> builder) {
		Bean<T> bean = new Bean<>(builder);
		this.beans.add(bean);
		return bean;
	}

	/**
	 * <p>
	 * Links a sub-module, which is started and stopped with this module.
	 * </p>
	 *
	 * @param <M>    the module type
	 * @param linker the module linker
	 *
	 * @return the linked module
	 */
	protected <M extends Module> M with(ModuleLinker<M> linker) {
		M module = linker.link();
		this.modules.add(module);
		return module;
	}

	/**
	 * <p>
	 * Starts the linked modules, then creates the beans in order.
	 * </p>
	 */
	public void start() {
		this.modules.forEach(Module::start);
		this.beans.forEach(Bean::get);
	}

	/**
	 * <p>
	 * Destroys the beans in reverse order, then stops the linked modules.
	 * </p>
	 */
	public void stop() {
		List<Bean<?>> beans = new ArrayList<>(this.beans);
		Collections.reverse(beans);
		beans.forEach(Bean::destroy);
		this.modules.forEach(Module::stop);
	}

	/**
	 * <p>
	 * A singleton bean, created the first time it is requested.
	 * </p>
	 *
	 * @param <T> the bean type
	 */
	public static final class Bean<T> implements Supplier<T> {

		private final WrapperBeanBuilder<T, ?> builder;

		private Runnable destroy;

		private T instance;

		private Bean(WrapperBeanBuilder<T, ?> builder) {
			this.builder = builder;
		}

		@Override
		public synchronized T get() {
			if(this.instance == null) {
				this.instance = this.builder.override.map(Supplier::get).orElseGet(() -> this.create(this.builder));
			}
			return this.instance;
		}

		private <W extends Supplier<T>> T create(WrapperBeanBuilder<T, W> builder) {
			W wrapper = builder.constructor.get();
			builder.init.accept(wrapper);
			this.destroy = () -> builder.destroy.accept(wrapper);
			return wrapper.get();
		}

		private synchronized void destroy() {
			if(this.destroy != null) {
				this.destroy.run();
			}
			this.destroy = null;
			this.instance = null;
		}
	}

	/**
	 * <p>
	 * Builds a singleton bean whose instance is provided by a wrapper, unless an override provides it.
	 * </p>
	 *
	 * @param <T> the bean type
	 * @param <W> the wrapper type
	 */
	public static final class WrapperBeanBuilder<T, W extends Supplier<T>> {

		private final Supplier<W> constructor;

		private Consumer<W> init = wrapper -> {};

		private Consumer<W> destroy = wrapper -> {};

		private Optional<Supplier<T>> override = Optional.empty();

		private WrapperBeanBuilder(Supplier<W> constructor) {
			this.constructor = constructor;
		}

		/**
		 * <p>
		 * Creates a singleton bean builder.
		 * </p>
		 *
		 * @param <T>         the bean type
		 * @param <W>         the wrapper type
		 * @param name        the bean name, which this stand-in does not use
		 * @param constructor the wrapper constructor
		 *
		 * @return a bean builder
		 */
		public static <T, W extends Supplier<T>> WrapperBeanBuilder<T, W> singleton(String name, Supplier<W> constructor) {
			return new WrapperBeanBuilder<>(constructor);
		}

		/**
		 * <p>
		 * Sets the action run on the wrapper once it is constructed.
		 * </p>
		 *
		 * @param init the init action
		 *
		 * @return this builder
		 */
		public WrapperBeanBuilder<T, W> init(Consumer<W> init) {
			this.init = init;
			return this;
		}

		/**
		 * <p>
		 * Sets the action run on the wrapper when the bean is destroyed.
		 * </p>
		 *
		 * @param destroy the destroy action
		 *
		 * @return this builder
		 */
		public WrapperBeanBuilder<T, W> destroy(Consumer<W> destroy) {
			this.destroy = destroy;
			return this;
		}

		/**
		 * <p>
		 * Sets the override which, when present, provides the bean instead of the wrapper.
		 * </p>
		 *
		 * @param override an optional override
		 *
		 * @return this builder
		 */
		public WrapperBeanBuilder<T, W> override(Optional<Supplier<T>> override) {
			this.override = override;
			return this;
		}
	}

	/**
	 * <p>
	 * Builds a module after checking its required sockets.
	 * </p>
	 *
	 * @param <M> the module type
	 */
	public abstract static class ModuleBuilder<M extends Module> {

		/**
		 * <p>
		 * Creates a module builder.
		 * </p>
		 *
		 * @param namesAndValues socket names, each followed by its value
		 *
		 * @throws IllegalArgumentException if a socket value is null
		 */
		protected ModuleBuilder(Object... namesAndValues) {
			String missing = IntStream.iterate(0, i -> i < namesAndValues.length, i -> i + 2).filter(i -> namesAndValues[i + 1] == null).mapToObj(i -> namesAndValues[i].toString()).collect(Collectors.joining(", "));
			if(!missing.isEmpty()) {
				throw new IllegalArgumentException("Following non-optional sockets are null: " + missing);
			}
		}

		/**
		 * <p>
		 * Builds the module.
		 * </p>
		 *
		 * @return the module
		 */
		public final M build() {
			return this.doBuild();
		}

		protected abstract M doBuild();
	}

	/**
	 * <p>
	 * Links a module into a parent module from the parent's socket instances.
	 * </p>
	 *
	 * @param <M> the module type
	 */
	public abstract static class ModuleLinker<M extends Module> {

		protected Map<String, Object> sockets;

		/**
		 * <p>
		 * Creates a module linker.
		 * </p>
		 *
		 * @param sockets a map of instances keyed by socket name
		 */
		public ModuleLinker(Map<String, Object> sockets) {
			this.sockets = sockets;
		}

		protected abstract M link();
	}

	/**
	 * <p>
	 * Names a module socket and the beans it feeds.
	 * </p>
	 */
	@Retention(RetentionPolicy.CLASS)
	@Target(ElementType.PARAMETER)
	public @interface Socket {

		String name();

		String[] wiredTo();
	}
}
