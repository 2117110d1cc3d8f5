// Stand-in for the absent SAP service wrapper generator that "-gen sap -s" loads by name: it is
// this project's JavaServiceGenerator under that name.
package com.adobe.livecycle.sap.gen.java.service;

import fiber.gen.java.service.JavaServiceGenerator;

public class SapServiceWrapperGenerator extends JavaServiceGenerator {
}
