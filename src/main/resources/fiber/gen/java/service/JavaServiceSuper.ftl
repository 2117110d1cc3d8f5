<#-- The generated part of a service: one abstract method per function. -->
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
/** Generated from the model and rewritten on every run; implement the functions in ${service.name}. */
public abstract class ${util.formatSuperName(service.name)} {
<#list service.functions as fn>

    public abstract ${typeHelper.format(fn.signature.returnType)} ${fn.name}${typeHelper.format(fn.signature)};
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
