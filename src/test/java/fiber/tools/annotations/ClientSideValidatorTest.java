/*
 * Loads models with ClientSideValidator registered and calls resolve, checking that the example
 * model passes, that a property named with an ActionScript keyword gives exactly one error, and
 * that a data-managed entity gets an implicit service with a fixed function list. Each load
 * registers the validator before resolve, since it can only take part in a resolve that runs after
 * registration.
 */
package fiber.tools.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import fiber.core.api.Model;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.xml.FmlModelLoader;

public class ClientSideValidatorTest {
    /**
     * Loading and resolving share this one context, so getErrorCount() counts messages from both
     * steps.
     */
    private final BuildContextImpl context = new BuildContextImpl();

    private Model load(Reader in) {
        Model model = new FmlModelLoader().loadModel(in, new LocationImpl("m.xml"), context);
        model.registerAnnotationValidator(new ClientSideValidator());
        return model;
    }

    @Test
    public void resolveAcceptsTheExampleModel() throws IOException {
        // The path is relative to the working directory, as in the Gravity job test.
        Model model = load(new FileReader("examples/shop.xml"));

        assertTrue(model.resolve(context, false));
        assertTrue(model.isResolved());
    }

    @Test
    public void resolveReportsAPropertyNamedWithAnActionScriptKeyword() {
        // "function" is reserved in ActionScript, so this otherwise valid entity must fail.
        Model model = load(new StringReader("<model name='m'><entity name='A'><id name='id' type='integer'/>"
                + "<property name='function' type='string'/></entity></model>"));

        assertFalse(model.resolve(context, false));
        assertEquals(1, context.getErrorCount());
    }

    @Test
    public void resolveAddsTheImplicitServiceOfADataManagedEntity() {
        // The LCDS server type marks Item as data managed; its one filter, byId, has a single
        // integer parameter.
        Model model = load(new StringReader("<model name='m'><entity name='Item'>"
                + "<annotation name='ServerProperties'><item name='ServerType'>LCDS</item></annotation>"
                + "<id name='id' type='integer'/><filter name='byId' criteria='id == :id'>"
                + "<parameter name='id' type='integer'/></filter></entity></model>"));

        assertTrue(model.resolve(context, false));
        Service service = model.getService("ItemService");
        List<String> functions = new ArrayList<String>();
        for (Function f : service.getFunctions()) {
            functions.add(f.getName() + f.getSignature().getParameterNames());
        }
        assertTrue(service.isImplicit());
        // The filter comes first, then getAll and create, update and delete taking a parameter
        // named after the entity in lower case, "item".
        assertEquals("[byId[id], getAll[], createItem[item], updateItem[item], deleteItem[item]]", functions.toString());
        // The implicit service is reachable by name through getService but does not appear in
        // getServices.
        assertTrue(model.getServices().isEmpty());
    }
}
