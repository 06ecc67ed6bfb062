/*
 * Stand-in for the framework's @Overridable annotation, which is never fetched: it only marks a type.
 */
package io.inverno.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * <p>
 * Marks a bean class whose instance a socket can override.
 * </p>
 */
@Target(ElementType.TYPE)
public @interface Overridable {
}
