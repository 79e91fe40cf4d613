package daldanor.common.persistance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Details of a MetadataField: text rows, the enum of an ENUM field, or the entity searched for
 * the value (with the fields searched and the field shown before the value).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface MetadataFieldDetails {

	// With @Target({}) this annotation is usable only as the value of MetadataField.details.
	int rows() default 1;

	String enumType() default "";

	String entityName() default "";

	String fieldsForSearch() default "";

	String prefixField() default "";

	boolean password() default false;
}
