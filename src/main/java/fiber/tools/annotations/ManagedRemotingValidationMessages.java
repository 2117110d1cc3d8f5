/*
 * Holds message templates for checks on managed-remoting functions. They cover item-type settings,
 * the mapping of identifiers to arguments, operation types, return types, page size, referenced
 * entities, properties and named fill filters, and generation and deployment settings. Numbered
 * placeholders take function, entity and property names in the order each template shows.
 */
package fiber.tools.annotations;

/**
 * Class for storing message templates for validation messages.
 */
public class ManagedRemotingValidationMessages 
{
	public static final String MISSING_MANAGED_ENTITY = "The item-type \"ManagedEntity\" must be set on the function \"{0}\".";
	/**
	 * {0} is the function and {1} is the entity that has more than one identifier.
	 */
	public static final String MISSING_ID_MAPPING_VALUE = "The item-type \"IdMap\" is missing on the function \"{0}\".  The entity \"{1}\" has more than on identifier";
	public static final String MISMATCH_ID_AND_PARAM = "The identifier \"{0}\"s for entity \"{1}\" does not match the argument type for function \"{2}\"";
	public static final String MISMATCH_IDS_AND_PARAMS = "The identifiers \"{0}\" for entity \"{1}\" do not match the arguments' type for function \"{2}\"";
	/**
	 * Takes three arguments: the IdMap entry, the entity whose identity properties lack it, and
	 * the function.
	 */
	public static final String MISSING_ID_MAPPING_PROPERTY = "The item-type \"IdMap\" entry \"{0}\" is not found in the Identity properties of \"{1}\" on the function \"{2}\".";
	public static final String MISSING_ID_MAPPING_PROPERTY_MULTI_ARGS = "The item-type \"IdMap\" is missing on the function \"{0}\" and there are multiple args, so cannot determine mapping.";
	public static final String MISSING_ID_MAPPING_PARAM = "There are more identifiers for  \"{0}\" than there are params in the function \"{1}\".";
	/**
	 * The accepted operation names are written into the text itself; {0} is the rejected value and
	 * {1} is the function.
	 */
	public static final String MISSING_OPERATION_TYPE = "The value \"{0}\" for item-type \"OperationType\" on the function \"{1}\" must be Create, Update, Delete, Fill, Get, FindItem, FillAssociation, Exclude, Include.";
	public static final String MISSING_ENTITY_PARAM = "The \"{0}\" function  \"{1}\" must have at least one argument that is an entity.";
	public static final String INCORRECT_RETURN_TYPE = "The \"{0}\" function  \"{1}\" must return an entity.";
	public static final String INCORRECT_COLLECTION_RETURN_TYPE = "The \"{0}\" function  \"{1}\" must return a collection of entities.";
	/**
	 * The bounds are written into the text; {0} is the rejected pageSize and {1} is the function.
	 */
	public static final String INVALID_PAGE_SIZE = "The pageSize \"{0}\" for the function  \"{1}\" is not within the range [3,32000].";
	
	public static final String ENTITY_NOT_FOUND = "The managedEntity \"{0}\" for the function  \"{1}\" cannot be found in the current model.";
	/**
	 * Takes three arguments: the first two name what is missing, and the third is the function.
	 */
	public static final String ENTITY_NOT_SPECIFIED = "\"{0}\" \"{1}\" must be specified for the function \"{2}\".";
	public static final String PROPERTY_NOT_FOUND = "The managedEntity \"{0}\" does not have property  \"{1}\" specified on the function  \"{2}\".";
	
	/**
	 * {3} receives the allowed entries, so the message shows the choices beside the rejected entry
	 * {2}.
	 */
	public static final String INVALID_SET_ENTRY = "The Function \"{0}\"s  \"{1}\" entry \"{2}\" must be one of the following: \"{3}\".";
	
	public static final String SERVER_GENERATED_ENTITIES_NOT_ALLOWED = "Server generated entities must be turned off. \"{0}\" in \"{1}\" must be set to false";
	/**
	 * {0} is the setting, found in the {2} of {1}; the text states the value it must take.
	 */
	public static final String MUST_GENERATE_SERVER_SERVICE_JAVA = "Java Service classes must be generated. \"{0}\" in \"{1}\"s \"{2}\" must be set to true";
	
	public static final String DESTINATIONS_CREATED_ON_DEPLOYMENT_NOT_ALLOWED = "ManagedRemoting classes are not created on deployment. \"{0}\" in \"{1}\"s \"{2}\" must be set to false";
	public static final String FILTER_NOT_FOUND = "The @Fill named filter \"{0}\"  on the function \"{1}\" is not found on the entity \"{2}\".";

	/**
	 * Takes only the function name; the operation is fixed as Exclude in the text.
	 */
	public static final String SECURITY_NOT_ALLOWED_ON_EXCLUDED = "Function \"{0}\" has operation \"Exclude\".  Security Constraints are not allowed.";
	
	public static final String DESTINATIONS_MUST_NOT_BE_CREATED_ON_DEPLOY = "Destination for  \"{0}\" must not be created on model deploy.  Ensure create-destination is set to false.";
	
}
