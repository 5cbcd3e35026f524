/*
 * Builds request bodies and response schemas for OpenAPI 2 operations, where each schema is
 * attached to the media types the operation consumes or produces. A request body comes from the
 * single parameter with in "body", or else from all "formData" parameters merged into one object
 * schema. Consumes is read from the operation, then the spec root, then defaults to JSON for
 * methods that have a body. Produces is read from the operation, then the root, then defaults to
 * empty.
 */
package pl.velmerel.model.oas.internal

import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.oas.HttpRequestBody
import pl.velmerel.model.oas.HttpResponseSchema

internal class Oas2OperationParser(oas: OpenapiSpec, resolver: DataTypeResolver, parameterParser: ParameterParser, responseParser: ResponseParser)
    : OperationParser(oas, resolver, parameterParser, responseParser) {
    /**
     * A "body" parameter takes precedence, so formData parameters are only read when no body
     * parameter exists.
     */
    override fun parseRequestBody(operation: OperationSpec): HttpRequestBody? =
        parseBodyParam(operation) ?: parseFormDataParams(operation)

    override fun parseResponseSchema(spec: Spec, operation: OperationSpec): MutableMap<String, DataSchema> {
        return spec.child("schema")?.let {
            // The one parsed schema is shared by every produces type: produces
            // ["application/json","text/xml"] gives two entries holding the same DataSchema, while
            // an empty produces list gives an empty map even when a schema exists.
            parseSchema(it).let { dataSchema -> getOperationProduces(operation).associateWith { dataSchema } }.toMutableMap()
        } ?: mutableMapOf()
    }

    /**
     * Re-keys the first content entry of the shared response under this operation's produces
     * types, so commonResponseSchema.contents must not be empty or first() throws.
     */
    override fun adoptResponseSchema(commonResponseSchema: HttpResponseSchema, operation: OperationSpec): HttpResponseSchema {
        return HttpResponseSchema(
            commonResponseSchema.code,
            commonResponseSchema.description,
            commonResponseSchema.headers,
            getOperationProduces(operation).associateWith { commonResponseSchema.contents.values.first() }.toMutableMap())
    }

    private fun parseBodyParam(operation: OperationSpec): HttpRequestBody? {
        return operation.parameters
            .filter { it.value<String>("in") == "body" }
            .map {
                val bodySchema = it.child("schema")?.let { schema -> parseSchema(schema) }
                HttpRequestBody(
                    it.valueNotNull("name"),
                    it.value<Boolean>("required") ?: false,
                    it.value("description"),
                    getOperationConsumes(operation).associateWith { bodySchema!! }.toMutableMap()
                )
            }
            .firstOrNull()
    }

    // 'formData' parameters are combined into a single object schema used as the request body
    private fun parseFormDataParams(operation: OperationSpec): HttpRequestBody? {
        val formDataParams = operation.parameters.filter { it.value<String>("in") == "formData" }
        if (formDataParams.isEmpty()) return null
        // Only form media types are kept, so consumes ["application/json"] with formData
        // parameters raises an error.
        val consumes = getOperationConsumes(operation).filter { formContentTypes.contains(it) }
        if (consumes.isEmpty()) {
            error("Operation with 'formData' parameters should consumes one of content type: $formContentTypes")
        }
        // Each property copies only the listed keys of its parameter, and when two parameters
        // share a name the later one wins.
        val properties = formDataParams
            .associateBy({ it.value<String>("name") }, { param ->
                param.values.filterKeys { it in listOf("type", "format", "items", "enum", "description") }
            })
        val requiredProperties = formDataParams.filter { it.value<Boolean>("required") == true }.map { it.value<String>("name") }
        val bodySchemaSpec = Spec(
            mapOf(
                "type" to "object",
                "required" to requiredProperties,
                "properties" to properties
            ),
            operation.path
        )
        val bodySchema = parseSchema(bodySchemaSpec, "requestBody")
        // The merged body is always named "requestBody" and marked required, whatever the
        // individual parameters say.
        return HttpRequestBody(
            "requestBody",
            true,
            null,
            consumes.associateWith { bodySchema }.toMutableMap()
        )
    }

    private fun getOperationConsumes(operation: OperationSpec): List<String> {
        return if (operation.contains("consumes"))   operation.valueNotNull("consumes")
            else if (oas.contains("consumes"))  oas.valueNotNull("consumes")
            else if (operation.httpMethod.hasBody()) listOf("application/json")
            else listOf()
    }

    private fun getOperationProduces(operation: OperationSpec): List<String> {
        // A produces list on the operation fully replaces the root list rather than merging with
        // it.
        return operation.value("produces") ?: oas.value("produces") ?: listOf()
    }

}

private val formContentTypes = listOf("multipart/form-data", "application/x-www-form-urlencoded")
