/*
 * Models one REST operation and derives from it the request shapes and parameter lists used
 * elsewhere. Two inner holders build the request schemas, one with security parameters and one
 * without, and a third resolves security parameters from the API's security schemas. Each holder
 * extends SyntheticObject, overrides makeObject to build its value and makeMarkers to list the
 * inputs that value is derived from, and is read through value. getAllParameters puts security
 * parameters ahead of declared ones, and most parameter queries read from that merged list.
 */
package pl.velmerel.model.oas

import pl.velmerel.codegen.NEW_LINE
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.DataType
import pl.velmerel.model.data.ObjectType

class Operation(
    val api: RestApi,
    var group: String,
    var code: String,
    var path: String,
    var method: HttpMethod,
    var requestBody: HttpRequestBody?,
    val parameters: List<Parameter>,
    val responses: List<HttpResponse>,
    val security: List<SecurityConstraint>,
    val additives: Map<String, Any>,
    val apiSpecLocation: String
) {

    private val _requestSchemasHolder = RequestSchemasHolder(true)
    private val _requestSchemasWithoutSecurityHolder = RequestSchemasHolder(false)

    fun getRequestSchemas(withSecurityParams: Boolean): List<HttpRequestSchema> {
        return if (withSecurityParams) _requestSchemasHolder.value
        else _requestSchemasWithoutSecurityHolder.value
    }

    /**
     * Throws NoSuchElementException on an empty list, which happens when a request body exists but
     * has no contents.
     */
    fun getRequestSchema(withSecurityParams: Boolean): HttpRequestSchema = getRequestSchemas(withSecurityParams).first()

    private inner class RequestSchemasHolder(private val includeSecurityParams: Boolean) :
        SyntheticObject<List<HttpRequestSchema>>() {

        override fun makeObject(): List<HttpRequestSchema> {
            // Mutates the body schema in place, copying the body's code, required flag and
            // description onto it.
            fun fixBy(dataSchema: DataSchema, req: HttpRequestBody): DataSchema {
                dataSchema.code = req.code
                dataSchema.required = req.required
                dataSchema.setAdditive("description", req.description)
                return dataSchema
            }

            val result = ArrayList<HttpRequestSchema>()
            // Without a body there is exactly one schema: parameters only, an empty content-type
            // list, an empty label and no body schema.
            if (this@Operation.requestBody == null) {
                result.add(HttpRequestSchema(ArrayList(), makeBaseRequestSchema(), "", null, this@Operation))
            }
            requestBody?.contents?.forEach { (contentType, bodySchema) ->
                val found = result.firstOrNull { it.bodySchema?.dataType == bodySchema.dataType }
                if (found != null) {
                    found.contentTypes.add(contentType)
                } else {
                    val schema = makeBaseRequestSchema()
                    // An unnamed object sent as multipart/form-data is flattened so each of its
                    // fields becomes a FORMDATA parameter instead of one body field.
                    if (bodySchema.isObject && !bodySchema.objectType.isNamed && contentType == MULTIPART_FORM_DATA) {
                        bodySchema.objectType.fields.forEach {
                            schema.fields.add(ParamLocation.FORMDATA.asParam(it))
                        }
                    } else {
                        // The non-null assertion holds because this runs only inside
                        // requestBody?.contents.
                        schema.fields.add(fixBy(bodySchema, this@Operation.requestBody!!))
                    }
                    // The label is the named object's code when there is one, otherwise the
                    // content type.
                    result.add(
                        HttpRequestSchema(
                            mutableListOf(contentType),
                            schema,
                            if (bodySchema.isObject && bodySchema.objectType.isNamed) bodySchema.objectType.code else contentType,
                            bodySchema,
                            this@Operation
                        )
                    )
                }
            }
            return result
        }

        private fun makeBaseRequestSchema(): ObjectType {
            val type = ObjectType(this@Operation.apiSpecLocation + "<request>")
            // Only vendor-extension additives, those whose keys start with "x-", are copied onto
            // the request type.
            type.additives.putAll(additives.filter { it.key.startsWith("x-") })
            if (includeSecurityParams) {
                type.fields.addAll(this@Operation.getAllParameters())
            } else {
                type.fields.addAll(this@Operation.parameters)
            }
            return type
        }

        override fun makeMarkers(result: MutableList<Any>) {
            if (includeSecurityParams) result.add(this@Operation.getSecurityParameters())
            result.addAll(this@Operation.parameters)
            // Uses 0 as the marker when there is no request body.
            result.add(requestBody?.hashCode() ?: 0)
            requestBody?.contents?.forEach { (contentType, bodySchema) ->
                result.add(contentType)
                result.add(bodySchema.dataType)
            }
        }

    }

    private val _securityParametersHolder = object : SyntheticObject<Set<Parameter>>() {
        override fun makeObject(): Set<Parameter> {
            val result = mutableSetOf<Parameter>()
            // Constraints naming no known security schema are skipped; otherwise a declared
            // parameter with the schema's parameter name is reused, or a TEXT parameter is created
            // at the schema's location.
            this@Operation.security.forEach { c ->
                api.securitySchemas.firstOrNull { it.code == c.schema }?.also { schema ->
                    result.add(parameters.firstOrNull { it.name == schema.paramName }
                        ?: schema.paramLocation.asParam(schema.paramName, DataType.TEXT))
                }
            }
            // Only a single synthesized parameter is forced to required; reused declared
            // parameters keep their own flag.
            if (result.size == 1 && !parameters.contains(result.first())) {
                result.first().required = true
            }
            return result
        }

        override fun makeMarkers(result: MutableList<Any>) {
            result.addAll(this@Operation.security)
            result.addAll(api.securitySchemas)
            result.addAll(parameters)
        }
    }

    fun getSecurityParameters(): Set<Parameter> = _securityParametersHolder.value

    override fun toString() = "$code[$method $path]"

    fun getMultipartFormDataRequestBody(): ObjectType? = requestBody?.contents?.get(MULTIPART_FORM_DATA)?.objectType

    fun getRequestBodySchema(): DataSchema? = getRequestSchema(true).bodySchema

    @get:JvmName("hasManyRequestSchemas")
    val hasManyRequestSchemas: Boolean
        get() = getRequestSchemas(true).size > 1

    /**
     * Joins summary then description with NEW_LINE, skipping whichever is absent, so neither gives
     * an empty string.
     */
    fun getDescription(): String = listOf("summary", "description")
        .mapNotNull { additives.get(it) }
        .joinToString(NEW_LINE)

    fun getDefaultResponse(): HttpResponse? = responses.firstOrNull { it.isDefault }

    fun getSuccessResponse(): HttpResponse? = responses.firstOrNull { it.isSuccessResponse }

    fun getSuccessResponses() = responses.filter { it.isSuccessResponse }

    fun getSuccessResponseSchema(): DataSchema? = getSuccessResponse()?.schema

    fun getSuccessResponseHeaders(): MutableCollection<String>? = getSuccessResponse()?.headers

    fun getErrorResponses(): Collection<HttpResponse> {
        // A response counts as an error only if it also has a schema; status 400 and above or the
        // default response qualify.
        return responses.filter { (it.isDefault || it.status >= 400) && it.schema != null }
    }

    fun isMultipart(): Boolean = getParameters(ParamLocation.FORMDATA).isNotEmpty() || getMultipartFormDataRequestBody() != null

    fun isConsumeJson(): Boolean = requestBody?.isJsonAllowed ?: false

    fun getConsumes(): List<String> = requestBody?.contents?.keys?.toList() ?: listOf()

    /**
     * Collects content types across all responses; set union drops duplicates and keeps first-seen
     * order.
     */
    fun getProduces(): List<String> = responses.fold(setOf<String>()) { acc, e -> acc + e.contents.keys }.toList()

    fun isBodySchema(schema: DataSchema): Boolean = getRequestSchemas(true).any { it.isSchemaForBody(schema) }

    fun getParameters(location: ParamLocation): List<Parameter> = getAllParameters().filter { it.location === location }

    /**
     * Throws NoSuchElementException if no security schema uses this parameter's name or no
     * constraint references that schema.
     */
    fun getSecurity(parameter: Parameter): SecurityConstraint {
        val schemaCode = api.securitySchemas.first { it.paramName == parameter.name }.code
        return security.first { it.schema == schemaCode }
    }

    /**
     * Security parameters come first; distinct drops a declared parameter already reused as a
     * security parameter.
     */
    private fun getAllParameters(): List<Parameter> = (getSecurityParameters().toList() + parameters).distinct()

}

private const val MULTIPART_FORM_DATA = "multipart/form-data"
