/*
 * Builds a WsdlApi model from a WSDL that defines exactly one service, using Apache CXF to read
 * the definition and its XML schemas. parse must run first: it sets the lateinit definition,
 * serviceInfo and api that every other method reads, and hands the API location to enum parsers.
 * Next, every schema item is collected into allSchemas, keyed by its QName string, while object
 * and enum types are also published in api.schemas. Type references that could not yet be found
 * are then resolved. Last, each interface operation becomes a WsdlOperation whose request and
 * response schemas are looked up from its single-part messages.
 */
package pl.velmerel.model.wsdl.parser

import javax.wsdl.Definition
import javax.wsdl.Part
import javax.xml.namespace.QName
import org.apache.cxf.BusFactory
import org.apache.cxf.service.model.ServiceInfo
import org.apache.cxf.tools.wsdlto.core.WSDLDefinitionBuilder
import org.apache.cxf.wsdl11.WSDLServiceBuilder
import org.apache.ws.commons.schema.XmlSchemaComplexContent
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension
import org.apache.ws.commons.schema.XmlSchemaComplexType
import org.apache.ws.commons.schema.XmlSchemaElement
import org.apache.ws.commons.schema.XmlSchemaImport
import org.apache.ws.commons.schema.XmlSchemaSequence
import org.apache.ws.commons.schema.XmlSchemaSimpleType
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.DataType
import pl.velmerel.model.data.NamedDataType
import pl.velmerel.model.data.ObjectType
import pl.velmerel.model.data.XmlObjectType
import pl.velmerel.model.wsdl.WsdlApi
import pl.velmerel.model.wsdl.WsdlOperation

class WsdlParser(private val config: WsdlParserConfig) {
    private lateinit var api: WsdlApi
    private lateinit var definition: Definition
    private lateinit var serviceInfo: ServiceInfo
    private val allSchemas = mutableMapOf<String, DataSchema>()
    /**
     * Reads api, so it only works once parse has assigned api.
     */
    private val location get() = api.location

    fun parse(wsdlLocation: String): WsdlApi {
        try {
            val bus = BusFactory.getDefaultBus()
            definition = WSDLDefinitionBuilder(bus).build(wsdlLocation)
            // Any service count other than one is rejected before CXF builds service models.
            if (definition.services.size != 1) {
                throw IllegalStateException("WSDL should contains definition for exactly one service")
            }
            val services: List<ServiceInfo> = WSDLServiceBuilder(bus).buildServices(definition)
            // Only the first ServiceInfo is used; its first endpoint address becomes the API
            // address.
            serviceInfo = services[0]
            api = WsdlApi(
                wsdlLocation,
                config.serviceNameMapper(serviceInfo.name.localPart),
                serviceInfo.endpoints.first().address,
            )
            // Enum parsers receive the location before parseDataSchemas, because collecting simple
            // types invokes them.
            config.simpleTypeParsers.forEach {
                if (it is SimpleTypeEnumParser) {
                    it.setApiLocation(location)
                }
            }
            parseDataSchemas()
            parseOperations()
        } catch (e: Throwable) {
            // Every failure, including the service-count check, is rethrown with the WSDL location
            // attached.
            throw IllegalStateException("Exception parsing WSDL API - $wsdlLocation", e)
        }
        return api
    }

    private fun parseOperations() {
        serviceInfo.`interface`.operations.forEach {
            val name = it.name.localPart
            // Input and output are message names, resolved through the WSDL definition by
            // getRootDataSchema.
            val input = it.input.name
            val output = it.output.name
            api.operations.add(
                WsdlOperation(
                    name = name,
                    requestDataSchema = getRootDataSchema(input),
                    responseDataSchema = getRootDataSchema(output),
                    onSoap12 = isSoap12(it.name)
                )
            )
        }
    }

    /**
     * True when some binding with the SOAP 1.2 binding id declares an operation of this name.
     */
    private fun isSoap12(operationName: QName): Boolean {
        return serviceInfo.bindings.any {
            it.bindingId == "http://schemas.xmlsoap.org/wsdl/soap12/"
                    && it.operations.any { it.name == operationName }
        }
    }

    private fun parseDataSchemas() {
        // Schemas for the XML Schema namespace itself are skipped; built-in xs types come from
        // config.xsTypeParser instead.
        serviceInfo.xmlSchemaCollection.xmlSchemas
            .filterNot { it.targetNamespace == "http://www.w3.org/2001/XMLSchema" }
            .forEach { schema ->
                if (schema.targetNamespace != null) {
                    // elementFormDefault is recorded per target namespace; schemas with no target
                    // namespace contribute nothing.
                    api.namespaceElementFormDefault[schema.targetNamespace!!] = schema.elementFormDefault.toString()
                }
                schema.items.filterNot { it is XmlSchemaImport }
                    .forEach {
                        when (it) {
                            is XmlSchemaComplexType -> collect(it)
                            is XmlSchemaElement -> collect(it)
                            is XmlSchemaSimpleType -> collect(it)
                            else -> TODO("handle element: $it")
                        }
                    }
            }
        // Resolution runs only after every schema is collected, since a field may name a type
        // declared later or in another schema.
        resolveUnknownDataTypes(allSchemas.values, mutableSetOf())
    }

    private fun resolveUnknownDataTypes(dataSchemas: Collection<DataSchema>, resolved: MutableSet<ObjectType>) {
        dataSchemas.forEach { resolveUnknownDataType(it, resolved) }
    }

    private fun resolveUnknownDataType(dataSchema: DataSchema, resolved: MutableSet<ObjectType>) {
        // Placeholders are swapped for the collected type via getDataType, which throws if the
        // name is still unknown.
        if (dataSchema.dataType is UnknownDataType) {
            dataSchema.dataType = getDataType((dataSchema.dataType as UnknownDataType).qname)
        }
        // The resolved set stops infinite recursion when object types refer to each other or to
        // themselves.
        if (dataSchema.isObject && !resolved.contains(dataSchema.objectType)) {
            resolved += dataSchema.objectType
            resolveUnknownDataTypes(dataSchema.objectType.fields, resolved)
            resolveObjectTypeRefs(dataSchema.objectType.allOf)
        }
        if (dataSchema.isArray) {
            resolveUnknownDataType(dataSchema.arrayType.itemsSchema, resolved)
        }
    }

    private fun resolveObjectTypeRefs(list: MutableList<NamedDataType>) {
        list.replaceAll {
            // Each base-type reference added for a complex-content extension is replaced with the
            // object type collected under that name.
            if (it is ObjectTypeRef) getDataType(it.qname).objectType else it
        }
    }

    fun collect(type: XmlSchemaComplexType) {
        collect(type, type.qName)
    }

    /**
     * The explicit name lets an anonymous complex type be registered under its enclosing element's
     * name.
     */
    fun collect(type: XmlSchemaComplexType, name: QName) {
        when {
            type.particle is XmlSchemaSequence -> {
                register(name, type.particle as XmlSchemaSequence)
            }
            type.contentModel is XmlSchemaComplexContent -> {
                val content = (type.contentModel as XmlSchemaComplexContent).content
                // Only extensions with a sequence are handled: the extension's own fields form the
                // object, and the base type is kept as a reference in allOf.
                if (content is XmlSchemaComplexContentExtension && content.particle is XmlSchemaSequence) {
                    register(name, content.particle as XmlSchemaSequence).also {
                        it.allOf.add(ObjectTypeRef(content.baseTypeName, location))
                    }
                } else {
                    TODO("handle XmlSchemaComplexContent: $content")
                }
            }
            type.particle == null && type.contentModel == null -> {
                // complex type without any content: registered as an empty object
                register(name, XmlObjectType(location, name.localPart, name.namespaceURI))
            }
            else -> {
                TODO("handle XmlSchemaComplexType: $name")
            }
        }
    }

    fun collect(element: XmlSchemaElement) {
        // A complex type named by schemaTypeName makes the element an alias in allSchemas only,
        // not in api.schemas; an anonymous one is registered as an object under the element's
        // name.
        if (element.schemaType is XmlSchemaComplexType) {
            if (element.schemaTypeName != null) {
                addSchema(element.qName, toDataType(element.schemaTypeName!!, element.qName.namespaceURI))
            } else {
                collect(element.schemaType as XmlSchemaComplexType, element.qName)
            }
        } else {
            TODO("handle XmlSchemaElement: ${element.qName}")
        }
    }

    fun collect(type: XmlSchemaSimpleType) {
        // The first configured parser returning non-null wins; if none does, parsing fails.
        val dataType = config.simpleTypeParsers
            .firstNotNullOfOrNull { it.parse(type) }
            ?: throw IllegalStateException("Can't handle $type")
        // Enums are published in api.schemas; other simple types are stored only in allSchemas for
        // lookups.
        if (dataType.isEnum) {
            register(type.qName, dataType)
        } else {
            addSchema(type.qName, dataType)
        }
    }

    private fun register(name: QName, sequence: XmlSchemaSequence): XmlObjectType {
        val dataType = XmlObjectType(location, name.localPart, name.namespaceURI, toFields(sequence))
        register(name, dataType)
        return dataType
    }

    private fun register(name: QName, dataType: DataType) {
        // Publishes the schema under the same QName string key used in allSchemas.
        api.schemas[name.toString()] = addSchema(name, dataType)
    }

    private fun addSchema(name: QName, dataType: DataType) =
        dataType.asSchema(name = name.localPart) { namespace = name.namespaceURI }
            .also { allSchemas[name.toString()] = it }

    /**
     * Built-in xs types take precedence; otherwise the name is looked up among collected schemas.
     */
    private fun toDataType(qName: QName, parentNamespace: String, required: Boolean = false): DataType {
        return config.xsTypeParser.parse(qName)
            ?: findDataType(qName, parentNamespace, required)
    }

    private fun getDataType(qname: QName): DataType {
        return findDataType(qname, qname.namespaceURI, true)
    }

    /**
     * With required false, a missing unqualified name becomes a placeholder in the parent
     * namespace, e.g. local name Foo with parent urn:a becomes {urn:a}Foo.
     */
    private fun findDataType(qname: QName, parentNamespace: String, required: Boolean = false): DataType {
        val dataType = allSchemas[qname.toString()]?.dataType
        if (dataType != null) {
            return dataType
        }
        if (required)
            throw IllegalStateException("Unknown data type: $qname")
        // unresolved types are kept as placeholders and resolved after all schemas are collected
        return UnknownDataType(if (qname.namespaceURI.isNullOrEmpty()) QName(parentNamespace, qname.localPart) else qname)
    }


    private fun toFields(sequence: XmlSchemaSequence): MutableList<DataSchema> {
        // Every sequence item must be an element with a named type; the non-null assertion fails
        // on anonymous element types.
        return sequence.items.map { item ->
            if (item is XmlSchemaElement) {
                val dataType = toDataType(item.schemaTypeName!!, item.qName.namespaceURI)
                // Repeating elements become arrays; for minOccurs 0 and maxOccurs 5 this gives
                // minItems 0 and maxItems 5, while unbounded (Long.MAX_VALUE) leaves maxItems
                // null.
                if (item.maxOccurs > 1) {
                    dataType.asArray {
                        minItems = item.minOccurs.toInt()
                        maxItems = if (item.maxOccurs == Long.MAX_VALUE) null else item.maxOccurs.toInt()
                    }.asSchema(name = item.name) { isNillable = item.isNillable }
                } else {
                    dataType.asSchema(name = item.name) {
                        namespace = item.qName.namespaceURI
                        // An element is required only when minOccurs is at least 1.
                        isRequired = item.minOccurs > 0
                        isNillable = item.isNillable
                    }
                }
            } else {
                TODO("Handle $item")
            }
        }.toMutableList()
    }

    private fun getRootDataSchema(name: QName): DataSchema {
        // Each operation message must carry exactly one part, whose element name identifies the
        // root type.
        val msg = definition.getMessage(name)
        if (msg.parts.size != 1) {
            throw IllegalStateException("[$name] message should has only one part")
        }
        val dataTypeName = (msg.parts.values.first() as Part).elementName
        val dataTypeNamespace = dataTypeName.namespaceURI
        // required true makes an unknown root element fail at once instead of yielding a
        // placeholder.
        return toDataType(dataTypeName, dataTypeNamespace, true)
            .asSchema(dataTypeName.localPart) {
                // Root object types get the message element's namespace and are flagged as root
                // elements.
                if (dataType is XmlObjectType) {
                    (dataType as XmlObjectType).namespace = dataTypeName.namespaceURI
                    (dataType as XmlObjectType).rootElement = true
                }
            }
    }

}
