/*
 * Extends the base DTO builder to add JAXB annotations to generated XML classes. The class gets
 * field access, an XmlType with its fields' order and, for root elements, an XmlRootElement. Each
 * field gets a nullability annotation, an XmlElement when needed, and for LocalDate and
 * LocalDateTime an XmlJavaTypeAdapter pointing at the class generated under the matching adapter
 * type of code.
 */
package pl.velmerel.codegen.java.jaxb

import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.builders.BaseDtoBuilder
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.spring.SpringSoapParams
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.XmlDataType
import pl.velmerel.model.data.XmlObjectType

class XmlDtoBuilder : BaseDtoBuilder<XmlObjectType>() {

    private val jaxbPkg get() = params[SpringSoapParams::class].jaxbPackageBase

    override fun makeImplementation() {
        super.makeImplementation()
        // FIELD access makes JAXB bind through the fields, which is where addField puts the
        // element and adapter annotations.
        addAnnotation(AnnotationCm("$jaxbPkg.bind.annotation.XmlAccessorType", ValueCm.staticRef("$jaxbPkg.bind.annotation.XmlAccessType.FIELD")))
        addAnnotation(prepareXmlTypeAnnotation(model))
        if (model.isRootElement) {
            addAnnotation(prepareXmlRootElementAnnotation(model))
        }
    }

    override fun addField(schema: DataSchema) {
        // Enum schemas resolve through the ENUM key; every other schema, whatever its type,
        // resolves through the DTO key.
        val typeOfCode = if (schema.isEnumOrItemEnum()) JaxbTypeOfCode.ENUM else JaxbTypeOfCode.DTO
        val classCd = getClass(typeOfCode, schema.dataType)
        fields.add(getFieldName(schema), classCd) {
            description = schema.description
            annotations = getFieldAnnotations(schema, classCd)
        }
    }

    private fun getFieldAnnotations(schema: DataSchema, classCd: ClassCd): List<AnnotationCm> {
        val result = mutableListOf<AnnotationCm>()
        // nillable is nullable, so only an explicit true counts: required with nillable null gives
        // Nonnull, while required with nillable true gives Nullable.
        result.add(if (schema.required && schema.nillable != true) Java.nonnull() else Java.nullable())
        addXmlElementAnnotation(result, schema)
        if (classCd.canonicalName == "java.time.LocalDate") {
            addXmlJavaTypeAdapterAnnotation(result, JaxbTypeOfCode.LOCAL_DATE_ADAPTER)
        }
        if (classCd.canonicalName == "java.time.LocalDateTime") {
            addXmlJavaTypeAdapterAnnotation(result, JaxbTypeOfCode.LOCAL_DATE_TIME_ADAPTER)
        }
        return result
    }

    private fun addXmlElementAnnotation(annotations: MutableList<AnnotationCm>, schema: DataSchema) {
        val xmlElementAttributes = mutableMapOf<String, ValueCm>()
        if (schema.required) {
            xmlElementAttributes["required"] = ValueCm.value("true")
        }
        if (schema.nillable == true) {
            xmlElementAttributes["nillable"] = ValueCm.value("true")
        }
        // name is set only when the Java field name differs from the schema code, so the XML
        // element keeps the code as its name.
        if (getFieldName(schema) != schema.code) {
            xmlElementAttributes["name"] = ValueCm.escaped(schema.code)
        }
        // Fields that are optional, not nillable and named as in XML get no XmlElement at all.
        if (xmlElementAttributes.isNotEmpty()) {
            annotations.add(AnnotationCm("$jaxbPkg.bind.annotation.XmlElement", xmlElementAttributes))
        }
    }

    private fun addXmlJavaTypeAdapterAnnotation(annotations: MutableList<AnnotationCm>, adapterClassType: Any): Boolean {
        return annotations.add(
            AnnotationCm(
                "$jaxbPkg.bind.annotation.adapters.XmlJavaTypeAdapter",
                getClass(adapterClassType).classRef()
            )
        )
    }

    private fun prepareXmlTypeAnnotation(model: XmlObjectType): AnnotationCm {
        val params = mutableMapOf<String, ValueCm>()
        if (model.isRootElement) {
            // Root elements get an anonymous type with an empty name and no namespace here; their
            // name and namespace go on XmlRootElement instead.
            params["name"] = ValueCm.escaped("")
        } else {
            params["name"] = ValueCm.escaped(model.code)
            addNamespaceParam(model, params)
        }
        // propOrder runs getFieldName over model.fields, giving the same names addField gives the
        // fields, so the listed order matches the generated fields.
        params["propOrder"] = ValueCm.escapedArray(model.fields.map { getFieldName(it) }, true)
        return AnnotationCm("$jaxbPkg.bind.annotation.XmlType", params)
    }

    private fun prepareXmlRootElementAnnotation(model: XmlObjectType): AnnotationCm {
        val params = linkedMapOf("name" to ValueCm.escaped(model.code))
        addNamespaceParam(model, params)
        return AnnotationCm("$jaxbPkg.bind.annotation.XmlRootElement", params)
    }

    private fun addNamespaceParam(model: XmlDataType, params: MutableMap<String, ValueCm>) {
        if (!context.params[SpringSoapParams::class].namespace2Package.contains(model.namespace)) {
            params["namespace"] = ValueCm.escaped(model.namespace)
        }
    }
}
