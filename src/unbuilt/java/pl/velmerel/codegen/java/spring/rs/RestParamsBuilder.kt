/*
 * Turns an OpenAPI operation into the parameter list and the HTTP mapping annotation of a
 * generated Spring controller method. makeControllerMethod stores the operation and turns on
 * annotation output, then builds the parameters with make(requestSchema) and the mapping
 * annotation with makeMethodAnnotation. make(operation) also stores the operation, but it leaves
 * addControllerAnnotations at its current value. The builder holds mutable state that its calls
 * share, so urlEncoded and useDataAutoconversion must be set before building, and operation must
 * be set before any private helper reads it.
 */
package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.FieldCm
import pl.velmerel.codegen.java.MethodCm
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.base.BuildContext
import pl.velmerel.codegen.java.libs.JakartaBeanValidation
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.spring.SpringRestParams
import pl.velmerel.codegen.java.validation.ValidationParams
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.DataTypeCode
import pl.velmerel.model.oas.HttpRequestSchema
import pl.velmerel.model.oas.Operation
import pl.velmerel.model.oas.ParamLocation
import pl.velmerel.model.oas.Parameter
import pl.velmerel.upperFirstChar

/**
 * Used in place of the schema class for every body field when urlEncoded is set.
 */
internal val URL_ENCODED_FORM_BODY_TYPE = Spring.multiValueMap(Java.string(), Java.string())

private const val REQUEST_BODY_ANNOTATION_CLASS = "org.springframework.web.bind.annotation.RequestBody"
internal val REQUEST_BODY_ANNOTATION = AnnotationCm(REQUEST_BODY_ANNOTATION_CLASS)
/**
 * Chosen when the request body is not marked required, so Spring accepts a request with no body.
 */
internal val REQUEST_BODY_OPTIONAL_ANNOTATION = AnnotationCm(REQUEST_BODY_ANNOTATION_CLASS, "required" to ValueCm.value("false"))
internal val REQUEST_PARAM_ANNOTATION = AnnotationCm.of("org.springframework.web.bind.annotation.RequestParam")
/**
 * FORMDATA is handled in getAnnotation before this map is read; any location that is not a key
 * here makes getAnnotation throw.
 */
internal val PARAM_ANNOTATIONS = mapOf(
    ParamLocation.PATH to "PathVariable",
    ParamLocation.QUERY to "RequestParam",
    ParamLocation.HEADER to "RequestHeader",
    ParamLocation.COOKIE to "CookieValue"
)

class RestParamsBuilder(private val context: BuildContext<*>, private val bodyTypeOfCode: TypeOfCode<*>) {

    // Reading this before makeControllerMethod or make(operation) has run throws
    // UninitializedPropertyAccessException.
    lateinit var operation: Operation
    var addControllerAnnotations: Boolean = false
    // When true, required parameters keep Spring's default of required, and date or date-time
    // parameters get @DateTimeFormat.
    var useDataAutoconversion: Boolean = false
    var urlEncoded: Boolean = false

    @JvmOverloads
    fun makeControllerMethod(
        operation: Operation,
        requestSchema: HttpRequestSchema = operation.getRequestSchema(context.params.get<ValidationParams>().securityValidation),
    ): MethodCm {
        this.operation = operation
        // Nothing in this class resets the flag, so later make calls on the same builder also emit
        // annotations.
        addControllerAnnotations = true
        return MethodCm.of(context.nameMapper.toMethodName(operation.code), context.classCm).setup {
            resultType = Spring.responseEntity()
            params.addAll(make(requestSchema))
            annotations.add(makeMethodAnnotation(requestSchema))
            description = operation.description
        }
    }

    fun make(operation: Operation): List<FieldCm> {
        this.operation = operation
        return make(operation.getRequestSchema(context.params.get<ValidationParams>().securityValidation))
    }

    // Fields keep the order of requestSchema.fields, with the optional String payload field placed
    // first. A Parameter becomes an annotated method parameter, and any other schema is treated as
    // the body.
    private fun make(requestSchema: HttpRequestSchema): List<FieldCm> {
        val params = mutableListOf<FieldCm>()
        context.params.get<SpringRestParams>().payloadField?.also { payloadField ->
            if (requestSchema.bodySchema != null) {
                // This field gets the body annotation even when addControllerAnnotations is false.
                params.add(Java.string().asField(payloadField) {
                    addAnnotation(getRequestBodyAnnotation())
                })
            }
        }
        requestSchema.fields.forEach { schema ->
            val javaName = context.getFieldName(schema)
            if (schema is Parameter) {
                params.add(getParamType(schema).asField(javaName) {
                    model = schema
                    annotations = makeParamAnnotations(schema, javaName)
                })
            } else {
                // urlEncoded is checked before isBinary, so a binary body in a url-encoded
                // operation still becomes a MultiValueMap.
                val reqBodyType = if (urlEncoded) {
                    URL_ENCODED_FORM_BODY_TYPE
                } else if (schema.isBinary()) Spring.resource() else context.getClass(bodyTypeOfCode, schema.dataType)
                params.add(FieldCm.of(javaName, reqBodyType) {
                    model = schema
                    annotations = makeBodyParamAnnotations()
                })
            }
        }
        return params
    }

    private fun makeMethodAnnotation(requestSchema: HttpRequestSchema): AnnotationCm {
        // A linked map keeps value, produces and consumes in insertion order in the emitted
        // annotation.
        val params: MutableMap<String, ValueCm> = linkedMapOf("value" to ValueCm.escaped(operation.path))
        if (operation.produces.isNotEmpty()) {
            params["produces"] = ValueCm.escapedArray(operation.produces)
        }
        // consumes is only written for methods that carry a body. urlEncoded forces the single
        // form media type, and otherwise the form url-encoded type is left out of the list.
        if (operation.method.hasBody()) {
            params["consumes"] = if (urlEncoded) {
                ValueCm.escapedArray(listOf("application/x-www-form-urlencoded"))
            } else ValueCm.escapedArray(requestSchema.withoutFormUrlEncoded())
        }
        // Example: method POST gives "post", then "Post", and so the annotation PostMapping.
        return AnnotationCm(
            "org.springframework.web.bind.annotation." + operation.method.name.lowercase().upperFirstChar() + "Mapping",
            params
        )
    }

    // A BINARY parameter becomes a MultipartFile. Any other parameter uses its mapped class.
    private fun getParamType(schema: DataSchema): ClassCd = when {
        schema.isType(DataTypeCode.BINARY) -> Spring.multipartFile()
        else -> context.getClass(bodyTypeOfCode, schema.dataType).also { classCd ->
            // enum request params need the shared enum converter to be generated
            if (schema.isEnum() && classCd.isEnum()) {
                context.getClass(SpringRsCommonTypeOfCode.HTTP_PARAM_ENUM_CONVERTER).markAsUsed()
            }
        }
    }

    private fun makeBodyParamAnnotations(): MutableList<AnnotationCm> {
        // Plain field lists built without controller annotations carry no annotations at all.
        if (!addControllerAnnotations) return mutableListOf()
        val result = mutableListOf(getRequestBodyAnnotation())
        context.params.get<ValidationParams>().also { validationParams ->
            if (validationParams.useJakartaBeanValidation) {
                result.add(JakartaBeanValidation(context.params).getValid())
            }
        }
        return result
    }

    private fun makeParamAnnotations(param: Parameter, javaName: String): MutableList<AnnotationCm> {
        if (!addControllerAnnotations) {
            return mutableListOf()
        }
        val params: MutableMap<String, ValueCm> = mutableMapOf()
        // The annotation names the HTTP parameter only when the name mapper produced a different
        // Java name.
        if (param.name != javaName) {
            params["value"] = ValueCm.escaped(param.name)
        }
        // Without autoconversion, every parameter is marked required=false, even one the spec
        // marks as required.
        if (!useDataAutoconversion || !param.required) {
            params["required"] = ValueCm.value("false")
        }
        param.defaultValue?.also {
            params["defaultValue"] = ValueCm.escaped(it)
        }
        val annotation = getAnnotation(param.location)
        val result = mutableListOf<AnnotationCm>()
        result.add(AnnotationCm("org.springframework.web.bind.annotation.$annotation", params))
        if (useDataAutoconversion) {
            when {
                // DATE_TIME is checked before DATE, so at most one format annotation is added.
                // isTypeOrItemType also matches the items of an array.
                param.isTypeOrItemType(DataTypeCode.DATE_TIME) -> result.add(makeDateTimeFormatAnnotation("DATE_TIME"))
                param.isTypeOrItemType(DataTypeCode.DATE) -> result.add(makeDateTimeFormatAnnotation("DATE"))
            }
        }
        return result
    }

    private fun getAnnotation(location: ParamLocation): String {
        // Form-data parts map to RequestPart and skip the PARAM_ANNOTATIONS lookup.
        if (location == ParamLocation.FORMDATA) {
            return "RequestPart"
        }
        return PARAM_ANNOTATIONS[location]
            ?: error("[${operation.code}] Can't handle parameter location $location")
    }

    private fun makeDateTimeFormatAnnotation(isoFormat: String) =
        AnnotationCm("org.springframework.format.annotation.DateTimeFormat", "iso" to ValueCm.value("DateTimeFormat.ISO.$isoFormat"))

    // urlEncoded takes priority and yields RequestParam whatever required says. A missing
    // requestBody, or a required value of false or null, falls through to the optional variant.
    private fun getRequestBodyAnnotation(): AnnotationCm = when {
        urlEncoded -> REQUEST_PARAM_ANNOTATION
        operation.requestBody?.required == true -> REQUEST_BODY_ANNOTATION
        else -> REQUEST_BODY_OPTIONAL_ANNOTATION
    }

}
