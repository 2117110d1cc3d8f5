package fiber.gen.util;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the database mapping of properties and associations from their "DMS" annotation items
 * (ColumnName, JoinColumns, JoinTable, FKConstraintName, lazy, ...).
 */
public class IdPropertyUtil {

    private static final String DMS = "DMS";

    private IdPropertyUtil() {
    }

    /**
     * Splits a comma separated list and trims the names, e.g. "a, b" gives [a, b]. Null or blank
     * input gives an empty list.
     */
    public static List<String> getNamesFromString(String names) {
        List<String> result = new ArrayList<String>();
        if (names != null) {
            for (String name : names.split(",")) {
                if (name.trim().length() > 0) {
                    result.add(name.trim());
                }
            }
        }
        return result;
    }

    /**
     * True when the association is annotated lazy="true"; associations are fetched eagerly
     * otherwise.
     */
    public static boolean useLazyFetch(DataProperty dataProperty) {
        return Boolean.parseBoolean(dataProperty.getAnnotationItem(DMS, "lazy"));
    }

    /**
     * The join columns of an association: the JoinColumns list, else the single ColumnName, else
     * none.
     */
    public static List<String> prepareJoinColumns(DataProperty dataProperty, Entity entity) {
        return getJoinColumns(dataProperty);
    }

    /**
     * Same as prepareJoinColumns, for an id property whose type is an entity.
     */
    public static List<String> getJoinColumnsBasedOnAnnotations(IdProperty idProperty) {
        return getJoinColumns(idProperty);
    }

    /** The columns referenced by the join columns, in the same order; may be empty. */
    public static List<String> prepareJoinColumnReferences(DataProperty dataProperty) {
        return getNamesFromString(dataProperty.getAnnotationItem(DMS, "JoinColumnReferencedNames"));
    }

    /** The inverse join columns of a join table; may be empty. */
    public static List<String> prepareInverseJoinColumns(DataProperty dataProperty) {
        return getNamesFromString(dataProperty.getAnnotationItem(DMS, "InverseJoinColumns"));
    }

    /** The columns referenced by the inverse join columns; may be empty. */
    public static List<String> prepareInverseJoinColumnReferences(DataProperty dataProperty) {
        return getNamesFromString(dataProperty.getAnnotationItem(DMS, "InverseJoinColumnReferencedNames"));
    }

    /**
     * The JoinTable of the association, or null when it is mapped without a join table.
     */
    public static String getJoinTableName(DataProperty dataProperty, Entity entity) {
        return dataProperty.getAnnotationItem(DMS, "JoinTable");
    }

    /**
     * The FKConstraintName of the association, else "FK_" + entity + "_" + property.
     */
    public static String generateForeignKeyName(Entity entity, DataProperty dataProperty) {
        String name = dataProperty.getAnnotationItem(DMS, "FKConstraintName");
        return (name != null) ? name : "FK_" + entity.getName() + "_" + dataProperty.getName();
    }

    /**
     * The InverseFKConstraintName of a join table association, else "FK_" + entity + "_" + property
     * + "_INV".
     */
    public static String generateInverseForeignKeyName(Entity entity, DataProperty dataProperty) {
        String name = dataProperty.getAnnotationItem(DMS, "InverseFKConstraintName");
        return (name != null) ? name : "FK_" + entity.getName() + "_" + dataProperty.getName() + "_INV";
    }

    private static List<String> getJoinColumns(DataProperty dataProperty) {
        List<String> columns = getNamesFromString(dataProperty.getAnnotationItem(DMS, "JoinColumns"));
        if (columns.isEmpty()) {
            columns = getNamesFromString(dataProperty.getAnnotationItem(DMS, "ColumnName"));
        }
        return columns;
    }
}
