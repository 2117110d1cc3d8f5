package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Service;
import fiber.gen.api.ServiceGenerator;

import java.util.Map;

/**
 * FreeMarker generator for one service, passed to the template as "service".
 */
public abstract class FreemarkerServiceGenerator extends FreemarkerGenerator implements ServiceGenerator {

    /** The service being generated. */
    protected Service service;

    /**
     * @param buildContext the build context, or null for a new BuildContextImpl
     */
    public FreemarkerServiceGenerator(BuildContext buildContext) {
        super(buildContext);
    }

    public void setService(Service service) {
        this.service = service;
    }

    @Override
    protected void populateDataModel(Map<String, Object> data) {
        super.populateDataModel(data);
        data.put("service", service);
    }
}
