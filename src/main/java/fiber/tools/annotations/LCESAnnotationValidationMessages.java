/*
 * Holds format templates whose numbered placeholders are filled, in order, from the arguments that
 * the validator passes after the template, such as the annotation key and a set of values.
 */
package fiber.tools.annotations;

/**
 * Class for storing message templates for validation messages.
 */
public class LCESAnnotationValidationMessages 
{
	public static final String MUST_BE_BOOLEAN = "The annotation \"{0}\" must have a boolean value.";
	public static final String MUST_BE_ONE_OF = "The annotation \"{0}\" must have a value which is one of {1}.";
	public static final String UNRECOGNIZED_ANNOTATIONS = "The annotation(s) {0} are unrecognized. Allowed annotations are: {1}";
	public static final String MUST_BE_UNIQUE = "The annotation \"{0}\" must have a unique value across all entities.";
}
