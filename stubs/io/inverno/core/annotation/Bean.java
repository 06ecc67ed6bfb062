/*
 * Stand-in for the framework's @Bean annotation, which is never fetched: it only names a bean class.
 */
package io.inverno.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>
 * Marks a bean class and names the bean.
 * </p>
 */
@Target(ElementType.TYPE)
public @interface Bean {

	String name();
}
