package fiber.tools.annotations;

import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.impl.AbstractAnnotationValidator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An entity validator that checks to ensure all
 * LiveCycle ES annotation values are set properly.
 */
public class LCESAnnotationValidator extends AbstractAnnotationValidator {
	
	/**
	 * The id of the validator.
	 */
	public static final String ID = "LIVECYCLE_ES_ANNOTATION_VALIDATOR";
	
	/** The valid LCES annotations. */
	private static Set<String> validModelLCESAnnotations;
	/**
	 * Built on first use by the getters below, so read it through them, not directly.
	 */
	private static Set<String> validEntityLCESAnnotations;
	private static Set<String> validDbUpdateModes;

	@Override
	public String getId() {
		return LCESAnnotationValidator.ID;
	}
	
	@Override
	public boolean visitEntity(Entity entity) {
		// A null group means the entity has no LCES annotations, which is always valid.
		Map<String, String> lcesGroup = entity.getAnnotationGroup(LCESAnnotationConstants.ANNOTATION_GROUP_LCES);
		if(lcesGroup == null)
			return true;
		
		// valid &= runs every check even after one fails, so all errors get reported rather than
		// just the first.
		boolean valid = true;

		// check that booleans have boolean values.  Note that
		// we allow flags that aren't specified.
		valid &= validateValueIsBoolean(lcesGroup, LCESAnnotationConstants.ANNOTATION_ITEM_GENERATE_SERVICE, entity.getLocation());
		valid &= validateValueIsBoolean(lcesGroup, LCESAnnotationConstants.ANNOTATION_ITEM_GENERATE_TYPE, entity.getLocation());
		
		// check for unrecognized flags
		Set<String> invalidKeys = new HashSet<String>(lcesGroup.keySet());
		// Checked against the entity allow-list only, so a model-level item such as db_update_mode
		// is reported as unrecognized on an entity.
		invalidKeys.removeAll(getValidEntityAnnotations());
		if(invalidKeys.size() != 0) {
			buildContext.error(entity.getLocation(), LCESAnnotationValidationMessages.UNRECOGNIZED_ANNOTATIONS, invalidKeys, getValidEntityAnnotations());
			valid = false;
		}
		
		return valid;
	}
	
	@Override
	public boolean visitModel(Model model) {
		Map<String, String> lcesGroup = model.getAnnotationGroup(LCESAnnotationConstants.ANNOTATION_GROUP_LCES);
		if(lcesGroup == null)
			return true;

		boolean valid = true;

		// check that booleans have boolean values.  Note that
		// we allow flags that aren't specified.
		valid &= validateValueIsBoolean(lcesGroup, LCESAnnotationConstants.ANNOTATION_ITEM_DEPLOY_TO_LCDS, model.getLocation());
		valid &= validateValueIsBoolean(lcesGroup, LCESAnnotationConstants.ANNOTATION_ITEM_GENERATE_LC_COMPONENT, model.getLocation());
		valid &= validateValueIsBoolean(lcesGroup, LCESAnnotationConstants.ANNOTATION_ITEM_HIBERNATE_FORCE_EAGER_FETCH, model.getLocation());

		// check that data_type_id, data_type_title, and service_name values are unique across all entities
		valid &= validateValueIsUnique(model, LCESAnnotationConstants.ANNOTATION_GROUP_LCES, LCESAnnotationConstants.ANNOTATION_ITEM_DATA_TYPE_ID, false);
		valid &= validateValueIsUnique(model, LCESAnnotationConstants.ANNOTATION_GROUP_LCES, LCESAnnotationConstants.ANNOTATION_ITEM_DATA_TYPE_TITLE, false);
		// service_name is compared case-insensitively, while data_type_id and data_type_title are
		// case-sensitive.
		valid &= validateValueIsUnique(model, LCESAnnotationConstants.ANNOTATION_GROUP_LCES, LCESAnnotationConstants.ANNOTATION_ITEM_SERVICE_NAME, true);
		
		// check that the value of db_update_mode is a valid one
		String dbUpdateMode = lcesGroup.get(LCESAnnotationConstants.ANNOTATION_ITEM_DB_UPDATE_MODE);
		if(dbUpdateMode != null) {
			// Surrounding whitespace and case are ignored, so " update " is accepted as UPDATE.
			dbUpdateMode = dbUpdateMode.trim().toUpperCase();
			if(!getValidDbUpdateModes().contains(dbUpdateMode)) {
				buildContext.error(model.getLocation(), LCESAnnotationValidationMessages.MUST_BE_ONE_OF, LCESAnnotationConstants.ANNOTATION_ITEM_DB_UPDATE_MODE, getValidDbUpdateModes());
				valid = false;
			}
		}
		
		// check for unrecognized flags
		Set<String> invalidKeys = new HashSet<String>(lcesGroup.keySet());
		invalidKeys.removeAll(getValidModelAnnotations());
		if(invalidKeys.size() != 0) {
			buildContext.error(model.getLocation(), LCESAnnotationValidationMessages.UNRECOGNIZED_ANNOTATIONS, invalidKeys, getValidModelAnnotations());
			valid = false;
		}
		
		return valid;
	}
	
	/**
	 * Ensure that every entity has a unique value for the specified model annotation.
	 * @param model        The model.
	 * @param annotationGroupName The name of the annotation group to use for looking up the annotation
	 * @param annotation   The annotation to check for uniqueness.
	 * @param caseInsensitive Set to true if the uniqueness check should be case-insensitive
	 * @return true if all entities have unique values.
	 */
	protected boolean validateValueIsUnique(Model model, String annotationGroupName, String annotation, boolean caseInsensitive) {
		boolean valid = true;
		// An error is raised at every repeat after the first occurrence. Three entities with the
		// value "A" produce two errors, and the first entity is not flagged.
		Set<String> usedValues = new HashSet<String>();
		
		for (Entity entity : model.getEntities()) {
			Map<String, String> annotationGroup = entity.getAnnotationGroup(annotationGroupName);
			// Entities without the group or the item are skipped, so leaving the item out never
			// conflicts.
			if(annotationGroup == null) continue;
			String annotationValue = annotationGroup.get(annotation);
			if(annotationValue == null) continue;
			if(caseInsensitive == true) {
				annotationValue = annotationValue.toLowerCase();
			}
			if(usedValues.contains(annotationValue)) {
				buildContext.error(entity.getLocation(), LCESAnnotationValidationMessages.MUST_BE_UNIQUE, annotation);
				valid = false;
			}
			usedValues.add(annotationValue);
		}
		
		return valid;
	}


	/**
	 * Checks that the specified LCES flag annotation value is a boolean value.
	 * @param annotationGroup  annotation group
	 * @param annotation The annotation to check.
	 * @param location   The entity or model location containing the flag.
	 * @return true if the flag value is valid.
	 */
	protected boolean validateValueIsBoolean(Map<String, String> annotationGroup, String annotation, Location location) {
		String value = annotationGroup.get(annotation);
		// Only "true" or "false" in any case is accepted. A missing item passes, but "" fails.
		boolean valid = (value == null || Boolean.TRUE.toString().equalsIgnoreCase(value) ||
				Boolean.FALSE.toString().equalsIgnoreCase(value));
		if(!valid)
			buildContext.error(location, LCESAnnotationValidationMessages.MUST_BE_BOOLEAN, annotation);
		return valid;
	}
	
	/**
	 * @return The valid LCES model annotation keys.
	 */
	protected static Set<String> getValidModelAnnotations() {
		// Unmodifiable, because the same instance is passed into error messages and reused on
		// every later call.
		if(validModelLCESAnnotations == null)
			validModelLCESAnnotations = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
					LCESAnnotationConstants.ANNOTATION_ITEM_DEPLOY_TO_LCDS,
					LCESAnnotationConstants.ANNOTATION_ITEM_DB_UPDATE_MODE,
					LCESAnnotationConstants.ANNOTATION_ITEM_GENERATE_LC_COMPONENT,
					LCESAnnotationConstants.ANNOTATION_ITEM_COMPONENT_ID,
					LCESAnnotationConstants.ANNOTATION_ITEM_BEAN_TRANSFORMER,
					LCESAnnotationConstants.ANNOTATION_ITEM_HIBERNATE_FORCE_EAGER_FETCH
					)));
		return validModelLCESAnnotations;
	}
	
	/**
	 * @return The valid LCES entity annotation keys.
	 */
	protected static Set<String> getValidEntityAnnotations() {
		if(validEntityLCESAnnotations == null)
			validEntityLCESAnnotations = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
					LCESAnnotationConstants.ANNOTATION_ITEM_GENERATE_TYPE,
					LCESAnnotationConstants.ANNOTATION_ITEM_GENERATE_SERVICE,
					LCESAnnotationConstants.ANNOTATION_ITEM_DATA_TYPE_ID,
					LCESAnnotationConstants.ANNOTATION_ITEM_DATA_TYPE_TITLE,
					LCESAnnotationConstants.ANNOTATION_ITEM_SERVICE_NAME
					)));
		return validEntityLCESAnnotations;
	}  
	
	/**
	 * @return The valid LCES database update modes.
	 */
	protected static Set<String> getValidDbUpdateModes() {
		if(validDbUpdateModes == null)
			validDbUpdateModes = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
					LCESAnnotationConstants.DB_UPDATE_MODE_NONE,
					LCESAnnotationConstants.DB_UPDATE_MODE_RECREATE,
					LCESAnnotationConstants.DB_UPDATE_MODE_UPDATE
					)));
		return validDbUpdateModes;
	}
	
}
