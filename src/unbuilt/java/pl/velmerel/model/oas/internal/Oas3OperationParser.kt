/*
 * Builds request bodies and response schemas for OpenAPI 3 operations, where each "content" entry
 * is keyed by its media type and parses its own schema. The response path leaves the shared schema
 * untouched.
 */
package pl.velmerel.model.oas.internal

import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.oas.HttpRequestBody
import pl.velmerel.model.oas.HttpResponseSchema

internal class Oas3OperationParser(oas: OpenapiSpec, resolver: DataTypeResolver, parameterParser: ParameterParser, responseParser: ResponseParser)
    : OperationParser(oas, resolver, parameterParser, responseParser) {

    override fun parseRequestBody(operation: OperationSpec): HttpRequestBody? {
        return operation.child("requestBody")
            ?.let { requestBody ->
                val contents = requestBody.childNotNull("content").children()
                    .associate { it.name to parseSchema(it.childNotNull("schema")) }.toMutableMap()
                HttpRequestBody(
                    operation.value("x-codegen-request-body-name") ?: "body",
                    requestBody.value("required") ?: false,
                    requestBody.value("description"),
                    contents
                )
            }
    }

    override fun parseResponseSchema(spec: Spec, operation: OperationSpec): MutableMap<String, DataSchema> {
        // Each content child's name is its media type, so the map gets one entry per declared
        // type, each with its own parsed schema.
        return spec.children("content")
            .associate { it.name to parseSchema(it.childNotNull("schema")) }.toMutableMap()
    }

    /**
     * The shared response schema is returned as is, without the re-keying by produces types that
     * the OAS 2 parser does.
     */
    override fun adoptResponseSchema(commonResponseSchema: HttpResponseSchema, operation: OperationSpec) = commonResponseSchema
}
