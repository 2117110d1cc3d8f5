/*
 * Holds message templates for errors about entities named in a service's
 * JavaGeneration.AdditionalEntities annotation, with {0} for the service name and {1} for the
 * entity name.
 */
package fiber.gen.java.utils;

public class JavaGenerationErrorMessage {
public static final String ADDITIONAL_ENTITY_NOTEXIST = "Service \"{0}\" references an entity \"{1}\", in the JavaGeneration.AdditionalEntities annotation, not found in model";  
public static final String ADDITIONAL_ENTITY_NOTPERSISTENT = "Service \"{0}\" references an entity \"{1}\", in JavaGeneration.AdditionalEntities annotation, is not a persistent entity";

}
