<#-- The view bean, with the constructors of its super class. -->
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
<#assign ctorProps = util.getConstructorProperties(type)>
public class ${type.name} extends ${util.formatSuperName(type.name)} {
    private static final long serialVersionUID = 1L;

    public ${type.name}() {
    }
<#if ctorProps?has_content>

    public ${type.name}(<#list ctorProps as p>${typeHelper.format(p.type)} ${p.name}<#sep>, </#list>) {
        super(<#list ctorProps as p>${p.name}<#sep>, </#list>);
    }
</#if>
}
</#assign>
package ${typeHelper.homePackage};

<#list typeHelper.imports?filter(i -> i?keep_before_last(".") != "java.lang")>
<#items as i>
import ${i};
</#items>

</#list>
${body}
