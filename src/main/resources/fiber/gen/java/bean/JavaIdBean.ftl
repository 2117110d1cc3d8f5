<#-- The id class of an entity with a composite id: one property per id property, equals and
     hashCode over them. -->
<#assign className = util.getIdClassName(type)>
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
/** The composite id of ${type.name}. */
public class ${className} implements ${typeHelper.addImport("java.io.Serializable", false)} {
    private static final long serialVersionUID = 1L;
<#list type.idProperties as p>
    private ${typeHelper.format(p.type)} ${util.formatMemberVariable(p.name)};
</#list>
<#list type.idProperties as p>

    public ${typeHelper.format(p.type)} get${p.name?cap_first}() {
        return ${util.formatMemberVariable(p.name)};
    }

    public void set${p.name?cap_first}(${typeHelper.format(p.type)} ${p.name}) {
        ${util.formatMemberVariable(p.name)} = ${p.name};
    }
</#list>

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ${className})) {
            return false;
        }
        ${className} that = (${className}) other;
        return <#list type.idProperties as p>${typeHelper.addImport("java.util.Objects", false)}.equals(${util.formatMemberVariable(p.name)}, that.${util.formatMemberVariable(p.name)})<#sep>
            && </#list>;
    }

    @Override
    public int hashCode() {
        return ${typeHelper.addImport("java.util.Objects", false)}.hash(<#list type.idProperties as p>${util.formatMemberVariable(p.name)}<#sep>, </#list>);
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
