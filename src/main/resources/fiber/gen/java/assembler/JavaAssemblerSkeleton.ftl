<#-- An assembler skeleton for an entity, written once: fill, get, create, update and delete, to be
     completed by hand. -->
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
<#assign item = typeHelper.format(type)>
<#assign list = typeHelper.addImport("java.util.List", false)>
/** The assembler of ${item}, written once: complete its methods. */
public class ${util.formatAssemblerName(type.name)} {

    /**
     * Returns the items of a filter. fillArgs holds the filter name, then a map of its parameters
     * by name.
     */
    public ${list}<${item}> fill(${list}<?> fillArgs) {
        // TODO: run the filter
        return new ${typeHelper.addImport("java.util.ArrayList", false)}<${item}>();
    }

    /** Returns the item with these id values, by id property name, or null. */
    public ${item} getItem(${typeHelper.addImport("java.util.Map", false)}<String, ?> identity) {
        // TODO: look the item up
        return null;
    }

    public void createItem(${item} item) {
        // TODO: store the new item
    }

    /** changes names the properties that differ between the two versions. */
    public void updateItem(${item} newVersion, ${item} previousVersion, ${list}<String> changes) {
        // TODO: store the changes
    }

    public void deleteItem(${item} item) {
        // TODO: remove the item
    }
}
</#assign>
package ${typeHelper.homePackage};

<#list typeHelper.imports?filter(i -> i?keep_before_last(".") != "java.lang")>
<#items as i>
import ${i};
</#items>

</#list>
${body}
