/*
 * Extends the enum builder to mark generated enums with XmlEnum and an XmlType named after the
 * model code, adding the namespace only when it is not in namespace2Package.
 */
package pl.velmerel.codegen.java.jaxb

import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.EnumItemCm
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.builders.EnumBuilder
import pl.velmerel.codegen.java.spring.SpringSoapParams
import pl.velmerel.model.data.XmlEnumType

class XmlEnumBuilder : EnumBuilder<XmlEnumType>() {

    private val jaxbPkg get() = params[SpringSoapParams::class].jaxbPackageBase

    override fun makeImplementation() {
        super.makeImplementation()
        addAnnotation(AnnotationCm("$jaxbPkg.bind.annotation.XmlEnum"))
        val xmlTypeParams = linkedMapOf("name" to ValueCm.escaped(model.code))
        if (!context.params[SpringSoapParams::class].namespace2Package.contains(model.namespace)) {
            xmlTypeParams["namespace"] = ValueCm.escaped(model.namespace)
        }
        addAnnotation(AnnotationCm("$jaxbPkg.bind.annotation.XmlType", xmlTypeParams))
    }

    override fun addEnumItem(value: String): EnumItemCm {
        val item = super.addEnumItem(value)
        // XmlEnumValue is added only when the constant name built by the base builder differs from
        // the raw value, so marshalling still writes the original string.
        if (value != item.name) {
            item.annotations.add(AnnotationCm("$jaxbPkg.bind.annotation.XmlEnumValue", ValueCm.escaped(value)))
        }
        return item
    }
}
