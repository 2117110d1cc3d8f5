// Stand-in for the absent fiber.core model library: hands out model file loaders.
package fiber.core.impl;

import fiber.core.impl.xml.FmlModelLoader;

public class FmlModelPersistenceFactory {
    public FmlModelLoader newModelLoader() {
        return new FmlModelLoader();
    }
}
