<#-- The generated part of a view bean: one field, getter and setter per view property, and
     constructors. -->
<#assign className = util.formatSuperName(type.name)>
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
/** Generated from the model and rewritten on every run. */
<#assign ctorProps = util.getConstructorProperties(type)>
public class ${className} implements ${typeHelper.addImport("java.io.Serializable", false)} {
    private static final long serialVersionUID = 1L;
<#list type.sourceProperties as p>
    private ${typeHelper.format(p.type)} ${util.formatMemberVariable(p.name)};
</#list>

    public ${className}() {
    }
<#if ctorProps?has_content>

    public ${className}(<#list ctorProps as p>${typeHelper.format(p.type)} ${p.name}<#sep>, </#list>) {
<#list ctorProps as p>
        ${util.formatMemberVariable(p.name)} = ${p.name};
</#list>
    }
</#if>
<#list type.sourceProperties as p>

    public ${typeHelper.format(p.type)} get${p.name?cap_first}() {
        return ${util.formatMemberVariable(p.name)};
    }

    public void set${p.name?cap_first}(${typeHelper.format(p.type)} ${p.name}) {
        ${util.formatMemberVariable(p.name)} = ${p.name};
    }
</#list>
}
</#assign>
package ${typeHelper.homePackage};

<#list typeHelper.imports?filter(i -> i?keep_before_last(".") != "java.lang")>
<#items as i>
import ${i};
</#items>

</#list>
${body}
