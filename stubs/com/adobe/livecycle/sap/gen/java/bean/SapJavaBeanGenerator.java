// Stand-in for the absent SAP bean generator that "-gen sap -e" loads by name: it is this
// project's JavaBeanGenerator under that name.
package com.adobe.livecycle.sap.gen.java.bean;

import fiber.gen.java.bean.JavaBeanGenerator;

public class SapJavaBeanGenerator extends JavaBeanGenerator {
}
