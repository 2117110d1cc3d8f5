package fiber.tools.annotations;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;

/**
 * Class for finding and adding DataSource model
 * annotations to an entity.
 */
public class DataSourceAnnotationsUtil {

	/**
	 * Add DataSource annotations from the specified model and entity to the target entity.  Model level
	 * DataSource annotations are added if they exist in the model and do not exist in the entity.
	 * @param originalModel
	 * @param originalType
	 * @param targetType
	 */
	public static void addDataSourceAnnotationToType(
			Model originalModel, StructuredType originalType,
			StructuredType targetType) {
		// The entity's own data source annotations win; the model's are read only when the entity
		// yields no identifier, so the two sets are never merged.
		DataSourceAnnotationInfo dataSourceAnnotationInfo = getDataSourceAnnotationInfo(originalType);
		
		String dataSourceIdentifier = dataSourceAnnotationInfo.getDataSourceIdentifier();
		
		if (dataSourceIdentifier==null) {
			dataSourceAnnotationInfo = getDataSourceAnnotationInfo(originalModel);
		}
		// Read again because the info may now come from the model. Null here means neither the
		// entity nor the model names a data source.
		dataSourceIdentifier = dataSourceAnnotationInfo.getDataSourceIdentifier();
			
		// Only copy the annotations if a data source identifier was found
		if (dataSourceIdentifier!=null) {
			addDataSourceAnnotationInEntity(dataSourceAnnotationInfo, targetType);
		}
	}
	/**
	 * Each of the four DMS items is copied on its own, and an item that is null or "" in the
	 * source is skipped. The driver class is copied too, even though it never counts as an
	 * identifier.
	 */
	private static void addDataSourceAnnotationInEntity(
			DataSourceAnnotationInfo dataSourceAnnotationInfo, StructuredType targetType) {

		// Add any of the data source annotations which aren't null or the empty string
		if (!DataSourceAnnotationInfo.isEmpty(dataSourceAnnotationInfo.dataSourceValue)) {
			targetType.setAnnotationItem("DMS", "datasource", dataSourceAnnotationInfo.dataSourceValue);
		}
		if (!DataSourceAnnotationInfo.isEmpty(dataSourceAnnotationInfo.hibernateDataSourceValue)) {
			targetType.setAnnotationItem("DMS", "hibernate.connection.datasource", dataSourceAnnotationInfo.hibernateDataSourceValue);
		}
		if (!DataSourceAnnotationInfo.isEmpty(dataSourceAnnotationInfo.hibernateUrlValue)) {
			targetType.setAnnotationItem("DMS", "hibernate.connection.url", dataSourceAnnotationInfo.hibernateUrlValue);
		}
		if (!DataSourceAnnotationInfo.isEmpty(dataSourceAnnotationInfo.hibernateDriverClassValue)) {
			targetType.setAnnotationItem("DMS", "hibernate.connection.driver_class", dataSourceAnnotationInfo.hibernateDriverClassValue);
		}
	}
	/**
	 * Check  whether the DataSource model annotations for a particular entity in a model match the DataSource
	 * annotations of another entity in the model.
	 * @param model
	 * @param entity
	 * @param entityToCompare
	 * @return true if the DataSource model annotations match exactly
	 */
	public static boolean matchDataSourceAnnotations(Model model, Entity entity, Entity entityToCompare) {
		// Each side uses the entity-then-model fallback, so two entities with no data source
		// annotations of their own match when both fall back to the model's values.
		DataSourceAnnotationInfo thisDataSourceAnnotationInfo = getDataSourceAnnotationInfo(model, entity);

		DataSourceAnnotationInfo thatDataSourceAnnotationInfo = getDataSourceAnnotationInfo(model, entityToCompare);
		// Fields are compared with null and "" treated alike (see isStringEqual).
		return  (thisDataSourceAnnotationInfo.equals(thatDataSourceAnnotationInfo));
	}

	/**
	 * Get the first non-null data source identifier this is found in the specified entity.
	 * @param type
	 * @return data source identifier or null if one is not found
	 */
	public static String getDataSourceIdentifier(StructuredType type) {
		DataSourceAnnotationInfo dataSourceAnnotationInfo = getDataSourceAnnotationInfo(type);
		return dataSourceAnnotationInfo.getDataSourceIdentifier();
	}

	/**
	 * Get the first non-null data source identifier this is found in the specified model.
	 * @param model
	 * @return data source identifier or null if one is not found
	 */
	public static String getDataSourceIdentifier(Model model) {
		DataSourceAnnotationInfo dataSourceAnnotationInfo = getDataSourceAnnotationInfo(model);
		return dataSourceAnnotationInfo.getDataSourceIdentifier();
	}
	/**
	 * Get the first non-null data source identifier this is found in the model and entity.
	 * If it's not found in the entity, then return the data source found in the model. 
	 * @param model
	 * @param type
	 * @return data source identifier or null if one is not found
	 */
	public static String getDataSourceIdentifier(Model model, StructuredType type) {
		// Same precedence as getDataSourceAnnotationInfo(Model, StructuredType): the entity first,
		// then the model.
		String datasourceIdentifier = getDataSourceIdentifier(type);
		if (datasourceIdentifier!=null) {
			return datasourceIdentifier;
		} else {
			return getDataSourceIdentifier(model);
		}
	}
	
	/**
	 * Return the table name for an entity.  The Table annotation is
	 * checked first if it exists, then the entity name is returned.
	 * @param type
	 * @return the name of the table in the database corresponding to the entity
	 */
	public static String getDatabaseTableName(StructuredType type) {
		// A Table value of "" counts as absent, and the entity name is used instead.
		String databaseTableName = type.getAnnotationItem("DMS", "Table");
		if (databaseTableName==null || databaseTableName.equals("")) {
			return type.getName();
		}
		return databaseTableName;
	}

	/**
	 * The fallback swaps the whole set. For example, an entity holding only
	 * hibernate.connection.driver_class has no identifier, so its driver class is dropped and all
	 * four of the model's values are used.
	 */
	private static DataSourceAnnotationInfo getDataSourceAnnotationInfo(Model m, StructuredType t) {
		// Use the entity's data source annotations if they contain an identifier,
		// otherwise fall back to the model's.
		DataSourceAnnotationInfo dataSourceAnnotationInfo = getDataSourceAnnotationInfo(t);
		
		String dataSourceIdentifier = dataSourceAnnotationInfo.getDataSourceIdentifier();
		if (dataSourceIdentifier==null) {
			dataSourceAnnotationInfo = getDataSourceAnnotationInfo(m);
		}
		return 	dataSourceAnnotationInfo;
	}
	private static DataSourceAnnotationInfo getDataSourceAnnotationInfo(Model m) {
		DataSourceAnnotationInfo dataSourceAnnotationInfo = new DataSourceAnnotationInfo();
		dataSourceAnnotationInfo.dataSourceValue = m.getAnnotationItem("DMS", "datasource");
		dataSourceAnnotationInfo.hibernateDataSourceValue = m.getAnnotationItem("DMS","hibernate.connection.datasource");
		dataSourceAnnotationInfo.hibernateUrlValue = m.getAnnotationItem("DMS", "hibernate.connection.url");
		dataSourceAnnotationInfo.hibernateDriverClassValue = m.getAnnotationItem("DMS", "hibernate.connection.driver_class");

		return dataSourceAnnotationInfo;
	}

	private static DataSourceAnnotationInfo getDataSourceAnnotationInfo(StructuredType t) {
		DataSourceAnnotationInfo dataSourceAnnotationInfo = new DataSourceAnnotationInfo();
		dataSourceAnnotationInfo.dataSourceValue = t.getAnnotationItem("DMS", "datasource");
		dataSourceAnnotationInfo.hibernateDataSourceValue = t.getAnnotationItem("DMS","hibernate.connection.datasource");
		dataSourceAnnotationInfo.hibernateUrlValue = t.getAnnotationItem("DMS", "hibernate.connection.url");
		dataSourceAnnotationInfo.hibernateDriverClassValue = t.getAnnotationItem("DMS", "hibernate.connection.driver_class");

		return dataSourceAnnotationInfo;
	}
	/**
	 * Private class for holding the values of the DataSource model annotations from
	 * a particular entity in a model.
	 */
	private static class DataSourceAnnotationInfo {
		public String dataSourceValue;
		public String hibernateDataSourceValue;
		public String hibernateUrlValue;
		public String hibernateDriverClassValue;

		@Override
		public boolean equals(Object o) {
			if(!( o instanceof DataSourceAnnotationInfo)) {
				return false;
			}
			DataSourceAnnotationInfo theOther = (DataSourceAnnotationInfo) o;
			// Each field is compared with null and "" treated alike, so datasource=null equals
			// datasource="".
			return (	isStringEqual(dataSourceValue, theOther.dataSourceValue) &&
						isStringEqual(hibernateDataSourceValue, theOther.hibernateDataSourceValue) &&
						isStringEqual(hibernateUrlValue, theOther.hibernateUrlValue) &&
						isStringEqual(hibernateDriverClassValue, theOther.hibernateDriverClassValue)) ;
		}
		@Override
		public int hashCode() {
			int result = (dataSourceValue != null ? dataSourceValue.hashCode() : 0);
			result = 31 * result + (hibernateDataSourceValue != null ? hibernateDataSourceValue.hashCode() : 0);
			result = 31 * result + (hibernateUrlValue != null ? hibernateUrlValue.hashCode() : 0);
			result = 31 * result + (hibernateDriverClassValue != null ? hibernateDriverClassValue.hashCode() : 0);
			return result;
		}
		/**
		 * Get the first non-null data source identifier this is found in the specified
		 * data source annotation info object.
		 * @return data source identifier or null if one is not found
		 */
		private String getDataSourceIdentifier() {

			// The order of priority is datasource, then hibernate.connection.datasource, then
			// hibernate.connection.url. A set holding only a driver class therefore yields null.
			if (!isEmpty(dataSourceValue)) {
				return dataSourceValue;
			}

			if (!isEmpty(hibernateDataSourceValue)) {
				return hibernateDataSourceValue;
			}

			if (!isEmpty(hibernateUrlValue)) {
				return hibernateUrlValue;
			}
			return null;

		}
		/**
		 * Return True if value is null or the empty value.
		 * @param value
		 * @return True if value is null or the empty value
		 */
		private static boolean isEmpty(String value) {
			return (value==null || value.equals(""));
		}
		/**
		 * Return True if the two strings match or if they are both null or the empty value.
		 * @param value1
		 * @param value2
		 * @return True if the two strings match or if they are both null or the empty value
		 */
		private static boolean isStringEqual(String value1, String value2) {
			// An empty value1 matches only an empty value2; otherwise the match must be exact and
			// case-sensitive.
			return (isEmpty(value1) ? isEmpty(value2) : value1.equals(value2) );
		}
	}
}
