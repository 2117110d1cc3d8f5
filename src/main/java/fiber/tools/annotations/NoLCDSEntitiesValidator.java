/*
 * Rejects each entity whose ServerProperties ServerType annotation is exactly "LCDS" or
 * "LCDS-introspected", reporting one error at that entity's location; entities with any other
 * value or none pass.
 */
package fiber.tools.annotations;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.entity.Entity;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.BuildContextImpl;

/**
 * Validator to ensure that there are no LCDS entities.
 */
public class NoLCDSEntitiesValidator extends AbstractAnnotationValidator
                                     implements AnnotationValidator
{
    public static final String ID = "fiber.tools.annotations.NoLCDSEntitiesValidator";

    public NoLCDSEntitiesValidator()
    {
        // Assigns a new BuildContextImpl to the inherited buildContext, which visitEntity pushes,
        // reports to and pops.
        buildContext = new BuildContextImpl();
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public boolean visitEntity(Entity entity)
    {
        buildContext.pushErrorCount();

        String serverType = entity.getAnnotationItem("ServerProperties", "ServerType");
    
        // Both comparisons are exact and case-sensitive, and a null ServerType matches neither.
        if ("LCDS".equals(serverType) || "LCDS-introspected".equals(serverType))
        {
            buildContext.error(entity.getLocation(), "The model may not contain any LCDS backed entities.",
                    new Object[0]);
        }
        
        boolean success = buildContext.popErrorCount() == 0;

        return success;
    }

}
