// Stand-in for ObjectBox's @Id (io.objectbox.annotation): its native core is served for x86-64
// only. Marks the long (or Long) field holding an entity's id.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    /** True: put() keeps the id the entity comes with (this stand-in always does when it is set). */
    boolean assignable() default false;
}
