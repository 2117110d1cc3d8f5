/*
 * Adds to ModelGenerator a setter for the Service that the generator works on.
 */
package fiber.gen.api;

import fiber.core.api.service.Service;

public interface ServiceGenerator extends ModelGenerator {
    String AdobePatentID_B1086 = "ExampleCorpPatentID=\"B1086\"";

    void setService(Service service);
}
