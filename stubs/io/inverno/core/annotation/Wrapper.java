/*
 * Stand-in for the framework's @Wrapper annotation, which is never fetched: it only marks a type.
 */
package io.inverno.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>
 * Marks a bean class as a wrapper whose <code>get()</code> gives the bean instance.
 * </p>
 */
@Target(ElementType.TYPE)
public @interface Wrapper {
}
