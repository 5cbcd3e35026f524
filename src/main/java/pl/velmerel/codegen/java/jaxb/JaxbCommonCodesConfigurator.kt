/*
 * Registers the two JAXB adapter types of code that have no model, giving each a fixed class name
 * and an implementation that extends XmlAdapter with String as the XML-side type. Each adapter
 * gets an unmarshal method that parses the string and a marshal method that calls toString, and
 * both override the parent and declare Exception.
 */
package pl.velmerel.codegen.java.jaxb

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.spring.SpringSoapParams

class JaxbCommonCodesConfigurator : JavaGeneratorBuilder.Delegate() {

    /**
     * Read from SpringSoapParams on each access rather than cached, it is the prefix before
     * .bind.annotation in every JAXB class name built here.
     */
    private val jaxbPkg get() = params[SpringSoapParams::class].jaxbPackageBase

    override fun configure() {
        typeOfCode(JaxbTypeOfCode.LOCAL_DATE_ADAPTER) {
            className.fixed = "LocalDateAdapter"
            onImplementation {
                // The type arguments follow XmlAdapter's order, value type String first and bound
                // type LocalDate second, matching unmarshal's String to LocalDate direction.
                superClass = ClassCd("$jaxbPkg.bind.annotation.adapters.XmlAdapter", Java.string(), Java.localDate())
                methods.add("unmarshal") {
                    resultType = Java.localDate()
                    params.add("val", Java.string())
                    // LocalDate.parse expects ISO-8601 text, the same form toString writes in
                    // marshal, so values round-trip.
                    implBody = "return LocalDate.parse(val);"
                    annotations.add(Java.override())
                    throwExceptions.add(Java.exception())
                }
                methods.add("marshal") {
                    resultType = Java.string()
                    params.add("val", Java.localDate())
                    implBody = "return val.toString();"
                    annotations.add(Java.override())
                    throwExceptions.add(Java.exception())
                }
            }
        }
        typeOfCode(JaxbTypeOfCode.LOCAL_DATE_TIME_ADAPTER) {
            className.fixed = "LocalDateTimeAdapter"
            onImplementation {
                superClass = ClassCd("$jaxbPkg.bind.annotation.adapters.XmlAdapter", Java.string(), Java.localDateTime())
                methods.add("unmarshal") {
                    resultType = Java.localDateTime()
                    params.add("val", Java.string())
                    implBody = "return LocalDateTime.parse(val);"
                    annotations.add(Java.override())
                    throwExceptions.add(Java.exception())
                }
                methods.add("marshal") {
                    resultType = Java.string()
                    params.add("val", Java.localDateTime())
                    implBody = "return val.toString();"
                    annotations.add(Java.override())
                    throwExceptions.add(Java.exception())
                }
            }
        }
    }
}
