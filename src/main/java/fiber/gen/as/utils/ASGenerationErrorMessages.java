/*
 * Holds message templates for errors and warnings raised while generating ActionScript from a
 * model. Numbered placeholders such as {0} are filled positionally when the text is formatted, so
 * callers must pass arguments in the order noted on each constant.
 */
package fiber.gen.as.utils;

public class ASGenerationErrorMessages
{
	/**
	 * Arguments: {0} the managing service name, {1} the entity name.
	 */
	public final static String MANAGING_SERVICE_NOTFOUND = "Managing service \"{0}\" for entity \"{1}\" not found in model";
	public final static String MANAGED_ENTITY_NOTPERISTENT = "Entity \"{0}\" is not persistent.  Managed entities must be persistent";
	/**
	 * Arguments: {0} the annotation, {1} the function, {2} the managing service, {3} the entity.
	 */
	public final static String FUNC_DOES_NOT_EXIST = "\"{0}\" annotation specified for function \"{1}\" that does not exist for managing service \"{2}\" of entity \"{3}\"";
	/**
	 * Arguments: {0} the full specifier text, {1} the entity, {2} the property name that was not
	 * found as a data property.
	 */
	public final static String ILLEGAL_PROP_SPEC = "Illegal property specifier \"{0}\".  Entity \"{1}\" does not contain a \"{2}\" data property.";
	/**
	 * The delete, create, update and get messages from here on all share the order {0} annotation,
	 * {1} managing service, {2} entity.
	 */
	public final static String ILLEGAL_DELETE_ANNOT_ARGS = "Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  Delete function argument may either be left out or be \"id\", \"item\" or the list of identity properties";
	public final static String INCORRECT_DELETE_ANNOT_ARGS_COUNT = "Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument matching the type of the managed entity or as many arguments as the number of identity properties of the managed entities, again with matching types.";
	public final static String ILLEGAL_CREATE_ANNOT_ARGS = "Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  Create function argument may either be left out or be set to \"item\"";
	public final static String ILLEGAL_CREATE_ANNOT_MATCH = "Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  Create function argument must match the entity type being managed";
	public final static String ILLEGAL_UPDATE_ANNOT_MATCH = "Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  Update function argument must match the entity type being managed";
	public final static String INCORRECT_CREATE_ANNOT_ARGS_COUNT = " Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  The matching function must have exactly one argument";
	/**
	 * {3} is the number of arguments the matching update function must have.
	 */
	public final static String INCORRECT_UPDATE_ANNOT_ARGS_COUNT = "Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments";
	public final static String ILLEGAL_UPDATE_ANNOT_ARGS = "Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  Update function argument may either be left out, be set to \"item\", or to a combinatiion of \"item\", \"origItem\", \"changes\" that includes \"item\"";
	public final static String INCORRECT_GET_ANNOT_ARGS_COUNT = "Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  The annotation must have the same number of arguments as the matching function.";
	public final static String GET_ANNOT_ARGS_IDMISMATCH = "Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  Get function arguments must match the identity properties of the managed entity";
	/**
	 * Arguments: {0} the unsupported function name, {1} the service that declares it.
	 */
	public final static String ILLEGAL_COMMIT_FUNCTION = "The ActionScript Service Wrapper Generator does not support services containing a function named \"{0}\".  Please modify the name of this function in service \"{1}\"";
	/**
	 * Arguments: {0} the fill function, {1} the name of the paging parameter that is missing.
	 */
	public final static String PAGE_ENABLED_FUNC_MISSING_ARGS = "Fill function \"{0}\" with paging enabled does not contain a \"{1}\" parameter.  Signature not modified.";
	/**
	 * Takes only the fill function name, because positional paging needs at least two arguments
	 * rather than a named one.
	 */
	public final static String PAGE_ENABLED_POSPARAM_FUNC_MISSING_ARGS = "Fill function \"{0}\" with paging enabled and positional paging parameters contains less than two arguments.  Signature not modified.";
	/**
	 * Fixed text without placeholders.
	 */
	public final static String UNDERSCORE_MODEL_NAME = "The name \"_model\" is a reserved word in Value Object Generation.  Please modify this name in your entity or view definition.";
	public final static String LCDS_BACKED_ENTITY = "The model may not contain any LCDS backed entities.";
	public final static String LCDS_CUSTOM_BACKED_NEED_DESTINATION = "The ServerProperties.Destination annotation must be set for custom destinations.";
	/**
	 * Argument: {0} the channel set name looked up at model level.
	 */
	public final static String NO_CHANNELSET_ATMODEL_LEVEL = "No channel set with name \"{0}\" is defined at the model level.";
	/**
	 * Arguments: {0} the count function, {1} the fill function, {2} the managing service, {3} the
	 * entity.
	 */
	public final static String COUNT_DOESNOTMATCH_FILL = "Argument types for the count function \"{0}\" specified for fill function \"{1}\" of managing service \"{2}\" of entity \"{3}\" must match that of the fill function.";
	public final static String NAME_KEYWORD_CLASH_ENTITY = "ActionScript generation is not supported for entities whose names clash with ActionScript keywords.  Entity \"{0}\" clashes with an AS keyword.";
	public final static String NAME_TOPLEVEL_CLASH_ENTITY = "ActionScript generation is not supported for entities whose names clash with this top level (no package) ActionScript classes.  Entity \"{0}\" clashes with an AS top level class.";
	/**
	 * {0} appears twice, and both positions receive the same entity name.
	 */
	public final static String NAME_TOPLEVEL_CLASH_ENTITY_WARNING = "Entity \"{0}\" clashes with an ActionScript top level (no package) class. You may encounter problems referencing the actual ActionScript class {0} from code in the same package.";
	/**
	 * Entity keyword messages take {0} the entity and {1} the offending property or method name.
	 */
	public final static String NAME_KEYWORD_CLASH_PROPERTY = "ActionScript generation is not supported for entities containing properties or methods that clash with ActionScript keywords.  Entity \"{0}\" contains illegal property \"{1}\".";
	public final static String NAME_KEYWORD_CLASH_METHOD = "ActionScript generation is not supported for entities containing properties or methods that clash with ActionScript keywords.  Entity \"{0}\" contains illegal method \"{1}\".";
	/**
	 * Service keyword messages take {0} the service and {1} the function, plus {2} the offending
	 * argument in the argument variant.
	 */
	public final static String NAME_KEYWORD_CLASH_FUNCTION = "ActionScript generation is not supported for services containing functions or function arguments that clash with ActionScript keywords.  Service \"{0}\" contains illegal function \"{1}\".";
	public final static String NAME_KEYWORD_CLASH_FUNCTION_ARG = "ActionScript generation is not supported for services containing functions or function arguments that clash with ActionScript keywords.  Service \"{0}\" contains function \"{1}\" with illegal argument \"{2}\".";
	public static final String SERVICETYPE_ANNOT_NEEDED = "\"ServiceControl\" annotation must be set when \"ServiceType\" is set to \"AbstractServiceExtension\"";
	/**
	 * Argument: {0} the name shared by the service and the entity.
	 */
	public static final String CASE_INSENSITIVE_COLLISION = "The ActionScript Generator does not support models where an entity and service have case-insensitive identical names.  The model contains a service and an entity called \"{0}\"";
	public static final String INVALID_VAR_ARGS_SIGNATURE = "The last parameter of a function or method must be a collection in order to support variable length arguments.";
	/**
	 * The doubled single quotes become single quotes when the text is used as a
	 * java.text.MessageFormat pattern; unformatted, they stay doubled.
	 */
	public static final String MORE_THAN_ONE_ASYNC_FUNCTION = "Unsupported asynchronous service function call in derived property \"{0}\". All functions must have the ''ActionScript function return type is Asynchronous'' property turned off or there must be only one service function called.";
}
