package pl.velmerel.codegen.java.spring

/**
 * Parameters of the generated SOAP and JAXB code.
 */
class SpringSoapParams {
    /**
     * The package of the JAXB API: `jakarta.xml` or `javax.xml`.
     */
    var jaxbPackageBase: String = "jakarta.xml"
}
