<#-- The generated part of a managed-remoting service: the destination annotation, and per
     function its operation annotation and a body that prepares the operation's arguments. -->
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
/** Generated from the model and rewritten on every run; add your own code to ${service.name}. */
${util.generateManagedRemotingClassAnnotation(model, service, packageMap)}
public class ${util.formatSuperName(service.name)} {
<#list service.functions as fn>
<#assign operation = util.getManagedRemotingOperation(fn)!"">
<#assign annotation = util.generateManagedRemotingMethodAnnotation(fn)>
<#assign returnType = typeHelper.format(fn.signature.returnType)>

<#if annotation?has_content>
    ${annotation}
</#if>
    public ${returnType} ${fn.name}${typeHelper.format(fn.signature)} {
<#if operation == "Fill" && util.getFilterForFunction(fn)?has_content>
        ${util.generateFilterFillBody(fn, "fillArgs", "        ")?trim}
        // TODO: fill the result from fillArgs
<#elseif operation == "Get" || operation == "FillAssociation">
        ${typeHelper.addImport("java.util.Map", false)}<String, Object> ids = new ${typeHelper.addImport("java.util.HashMap", false)}<String, Object>();
        ${util.generateManagedRemotingIdToParamMap(model, fn, "ids", "        ")}
        // TODO: look up the result by ids
<#elseif operation == "Update">
<#-- Empty when a parameter is an entity: the update is then managed for you. -->
<#assign updateBody = util.generateManagedRemotingEmptyUpdateBody(model, service, fn, "        ")>
<#if updateBody?has_content>
        ${updateBody}
</#if>
<#else>
        // TODO: implement ${fn.name}
</#if>
<#if returnType != "void">
        return ${typeHelper.formatDefaultValue(fn.signature.returnType)};
</#if>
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
