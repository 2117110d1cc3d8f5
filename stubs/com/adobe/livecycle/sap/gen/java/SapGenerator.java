// Stand-in for the absent whole-model SAP generator that "-gen sap" loads by name: it is this
// project's JavaGenerator under that name.
package com.adobe.livecycle.sap.gen.java;

import fiber.gen.java.JavaGenerator;

public class SapGenerator extends JavaGenerator {
}
