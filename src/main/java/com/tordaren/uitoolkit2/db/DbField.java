package com.tordaren.uitoolkit2.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity field to a column. Dao reads it by reflection; a field with isUsed false is left
 * out of the column list.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
    String name();

    boolean isPrimaryKey() default false;

    boolean isUsed() default true;

    String type() default "";
}
