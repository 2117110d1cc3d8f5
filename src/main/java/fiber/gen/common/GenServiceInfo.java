package fiber.gen.common;

import fiber.core.api.entity.Entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds information pertaining to a service for gen templates.
 */
public class GenServiceInfo {

	/** A set of entities managed by a service */
	private Set<Entity> managedEntities;

	/** Function info map */
	private Map<String,GenFunctionInformation> functionInfoMap;

	/**
	 * Both collections start empty, so they are null only if a setter is given null.
	 */
	public GenServiceInfo() {
		this.managedEntities = new HashSet<Entity>();
		this.functionInfoMap = new HashMap<String,GenFunctionInformation>();
	}

	public Set<Entity> getManagedEntities() {
		return managedEntities;
	}

	/**
	 * Keeps the caller's set itself, so later changes to that set are seen here.
	 */
	public void setManagedEntities(Set<Entity> managedEntities) {
		this.managedEntities = managedEntities;
	}

	public Map<String, GenFunctionInformation> getFunctionInfoMap() {
		return functionInfoMap;
	}

	public void setFunctionInfoMap(
			Map<String, GenFunctionInformation> functionInfoMap) {
		// Keeps the caller's map itself rather than copying it.
		this.functionInfoMap = functionInfoMap;
	}

}// end class
