package daldanor.common.persistance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a field of a service configuration for the form that edits it (label, kind, size,
 * details and buttons).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MetadataField {

	/**
	 * DETAIL fields are edited by the component named in nameCompDetail; ENUM fields take their
	 * enum type from details.
	 */
	enum DataType {
		STRING, BOOLEAN, INTEGER, NUMERIC, ENUM, DETAIL
	}

	String description();

	DataType dataType();

	int length() default 0;

	int precision() default 0;

	boolean password() default false;

	/** Name of the form component that edits a DETAIL field. */
	String nameCompDetail() default "";

	MetadataFieldDetails details() default @MetadataFieldDetails;

	MetadataFieldButton[] buttons() default {};
}
