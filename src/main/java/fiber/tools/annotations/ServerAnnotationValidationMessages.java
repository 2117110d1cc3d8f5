/*
 * Holds the fixed texts of server-side validation errors and warnings as compile-time String
 * constants. Numbered placeholders such as {0} and {1} mark positional arguments, filled the same
 * way ViewValidator fills its inline texts through buildContext.error with an Object[] of names.
 * Several texts quote annotation literals from ServerAnnotationConstants, so a renamed key needs
 * its message updated too.
 */
package fiber.tools.annotations;

/**
 * Message texts for messages produced by server side validation code in this package.
 */
public class ServerAnnotationValidationMessages
{
   /**
    * Takes no arguments; the quoted "datasource" matches ANNOT_DATASOURCE, and the text allows the
    * setting at either model or entity level.
    */
   public final static String MUST_SET_DATASOURCE =
      "The annotation \"datasource\" must be set either on the model or individual entity for deployment.";
   
   public final static String MUST_BE_PERSISTENT =
      "The entity \"{0}\" can not be managed by Data Services as it is not a persistent entity";
   
   public final static String DEPENDS_NON_LCDS =
      "The entity \"{0}\" depends on the following non-Data Service managed entities: {1}";
   
   /**
    * The list of entities goes into the single {1} slot, so callers must pass it already joined as
    * one argument.
    */
   public final static String DEPENDS_DATASOURCE_NOTMATCH =
      "The entity \"{0}\" depends on the the following entities: {1}, which do not have the exact same data source annotations.";
   
   public final static String DEPENDS_CUSTOM_INTROSPECTED_ENTITY =
      "The entity \"{0}\" depends on the the following entities: {1}, which are introspected entities from custom assemblers.";
   
   public final static String DEPENDS_NON_PERSISTENT =
      "The entity \"{0}\" depends on the following non-persistent entities: {1}";
         
   /**
    * Unlike the other DEPENDS texts, this one wraps {1} in quotes.
    */
   public final static String DEPENDS_NON_INTROSPECTED_ENTITY =
      "The introspected entity \"{0}\" depends on the following non-introspected entities: \"{1}\"";
   
   public final static String INTROSPECTED_ENTITY_MUST_BE_LCDS_MANAGED =
      "The introspected entity \"{0}\" must be a Data Service managed entity";
   
   /**
    * Three arguments in order: entity name, Destination value, then RemoteClass value.
    */
   public final static String INTROSPECTED_ENTITY_DESTINATION_REMOTECLASS_NOTMATCH =
      "The introspected entity \"{0}\" destination annotation value \"{1}\" does not match remote class annotation value \"{2}\"";
   
   public final static String INTROSPECTION_FROM_THE_SAME_MODEL =
      "The introspected entity \"{0}\" was introspected from the same model \"{1}\"";

   public final static String UNSUPPORTED_OPAQUE =
      "The entity \"{0}\" has a property ({1}) of type opaque, which is not supported";
   
   // Annotation validation   
   public static final String UNKNOWN_MODEL_ANNOT =
      "Unknown annotation \"{0}\" included in the \"{1}\" annotation group for the model.";
   
   public static final String UNKNOWN_ENTITY_ANNOT =
      "Unknown annotation \"{0}\" on entity, \"{1}\", included in the \"{2}\" annotation group."; 
   
   /**
    * Four arguments; for example, ("foo", "name", "Person", "DMS") gives: Unknown annotation "foo"
    * for the property "name" on the "Person" entity included in the annotation group "DMS".
    */
   public static final String UNKNOWN_PROPERTY_ANNOT =
      "Unknown annotation \"{0}\" for the property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\".";

   /**
    * Five positional arguments: the rejected value first, then the annotation key, property,
    * entity and group.
    */
   public static final String UNKNOWN_PROPERTY_ANNOT_VALUE =
      "Unknown annotation value \"{0}\" specified for annotation \"{1}\" for the property \"{2}\" on the \"{3}\" entity included in the annotation group \"{4}\".";
  
   public static final String UNKNOWN_ENTITY_ANNOT_VALUE =
      "Unknown annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\".";
   
   /**
    * The quoted "cluster-ref" and "shared-backend" are the CLUSTER_REF and SHARED_BACKEND keys.
    */
   public static final String CLUSTER_REF_REQUIRED =
      "The entity \"{0}\" requires \"cluster-ref\" when specifying \"shared-backend\".";

   /**
    * The text requires the filter to begin with the literal prefix "jpql:".
    */
   public static final String FILTER_USE_JPQL =
      "The filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".";
   
   public static final String FILTER_MISSING_QUERY =
      "The filter \"{0}\" specified for entity \"{1}\" must include a query attribute.";
   
   public static final String FILTER_COUNT_USE_JPQL =
      "The count query for filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".";
   
   /**
    * Three literals joined with +, which Java folds into one constant at compile time;
    * "CountQuery" is the COUNT_QUERY key and dynamic-sizing the DYNAMIC_SIZING key.
    */
   public static final String FILTER_COUNT_REQUIRED =
      "The query for filter \"{0}\" specified for entity \"{1}\" uses an order by clause. " +
      "A separate count query must be specified in the \"CountQuery\" annotation " +
      "in order to support paging with dynamic-sizing turned off.";

   /**
    * Five arguments, with {4} being the id property name that the annotation value collides with.
    */
   public static final String CONFLICT_IDPROPERTY_ANNOT_VALUE =
      "Annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\". conflicts with IdProperty name: \"{4}\".";
   
   public static final String INVALID_ANNOTATION_ASSOC_COLLECTION =
      "Annotation \"{0}\" for property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\" is only allowed for properties that are collections of persistent entities and not mapped by another property";
  
   /**
    * A warning text with a single argument, the property name.
    */
   public static final String WARN_CAPITAL_PROPERTY_NAME =
      "Property \"{0}\" starts with a capital letter and may cause errors when used in JPQL queries on the back-end.";

   public static final String DEPENDS_BAD_DEPLOYMENT_HANDLER =
      "The entity \"{0}\" has associations with the following entities which use a different deployment handler (backing store): {1}";

   public static final String VIEW_SERVER_TYPE_DOES_NOT_MATCH_SOURCE =
      "The server type for the view \"{0}\" does not match the server type for the source \"{1}\"";
   
   /**
    * {0} is the method name that clashes with a helper generated into the Java code.
    */
   public static final String METHOD_WILL_BE_GENERATED =
      "A helper method named \"{0}\" will already exist in the generated java code.  Rename this method to avoid the conflict.";
}
