/*
 * A documented marker annotation with no members, kept at runtime.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@MetaAnnotation
public @interface RuntimeTag { }
