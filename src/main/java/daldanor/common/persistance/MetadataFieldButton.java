package daldanor.common.persistance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A button shown beside a MetadataField in the form.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface MetadataFieldButton {

	// Text of the button. With @Target({}) this annotation can appear only inside
	// MetadataField.buttons.
	String description();

	String icon() default "";
}
