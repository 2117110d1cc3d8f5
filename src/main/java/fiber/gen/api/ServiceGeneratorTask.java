/*
 * Adds to ModelGeneratorTask a setter for the Service that the task generates from.
 */
package fiber.gen.api;

import fiber.core.api.service.Service;

public interface ServiceGeneratorTask extends ModelGeneratorTask {
    String AdobePatentID_B1086 = "ExampleCorpPatentID=\"B1086\"";

    void setService(Service service);
}
