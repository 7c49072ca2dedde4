/*
 * Annotation kept at runtime for reflection and shown in generated docs. It carries one string
 * value, empty unless set.
 */
package app.core;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@DocumentedAnnotation
public @interface Tagged {
    String value() default "";
}
