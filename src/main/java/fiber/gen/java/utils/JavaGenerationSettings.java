/*
 * Mutable holder for the global Java generation flags and the message broker id, each read and
 * written through its own getter and setter pair. The boolean flags start as false and
 * messageBrokerId as null until a setter is called.
 */
package fiber.gen.java.utils;

/**
 * This class stores several global flags for generating Java classes
 * 
 */
public class JavaGenerationSettings {
   
		    /**
		     * The fields have package access, so code in this package can read or write them
		     * without going through the accessors.
		     */
		    boolean excludePersistenceAnnotations;
		    
		    boolean generateDerivedProperties;
		   
		    boolean useFireLookups;
		    
		    boolean addConstraintValidationProperty;

		    /**
		     * Stays null until setMessageBrokerId is called, so readers must allow for a missing
		     * id.
		     */
		    String messageBrokerId;

		     // name of the top level group holding the generation settings
		     public final static String GENERATION_SETTINGS_KEY = "genSettings";
		      
			public boolean isGenerateDerivedProperties() {
				return generateDerivedProperties;
			}

			public void setGenerateDerivedProperties(boolean generateDerivedProperties) {
				this.generateDerivedProperties = generateDerivedProperties;
			}

			public boolean isUseFireLookups() {
				return useFireLookups;
			}

			public void setUseFireLookups(boolean useFireLookups) {
				this.useFireLookups = useFireLookups;
			}

		

			public boolean isAddConstraintValidationProperty() {
				return addConstraintValidationProperty;
			}

			public void setAddConstraintValidationProperty(
					boolean addConstraintValidationProperty) {
				this.addConstraintValidationProperty = addConstraintValidationProperty;
			}

			public String getMessageBrokerId() {
				return messageBrokerId;
			}

			public void setMessageBrokerId(String messageBrokerId) {
				this.messageBrokerId = messageBrokerId;
			}

			public boolean isExcludePersistenceAnnotations() {
				return excludePersistenceAnnotations;
			}

			public void setExcludePersistenceAnnotations(
					boolean excludePersistenceAnnotations) {
				this.excludePersistenceAnnotations = excludePersistenceAnnotations;
			}
		   
}
