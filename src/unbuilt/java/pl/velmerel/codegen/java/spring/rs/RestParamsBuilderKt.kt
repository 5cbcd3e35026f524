@file:JvmName("RestParamsBuilderKt")

package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.model.oas.ParamLocation

/**
 * A URL-encoded form body is bound as a single multi-value map of strings.
 */
internal val URL_ENCODED_FORM_BODY_TYPE = Spring.multiValueMap(Java.string(), Java.string())

private const val REQUEST_BODY_ANNOTATION_CLASS = "org.springframework.web.bind.annotation.RequestBody"
internal val REQUEST_BODY_ANNOTATION = AnnotationCm(REQUEST_BODY_ANNOTATION_CLASS)
/**
 * Used when the request body is absent or not marked required.
 */
internal val REQUEST_BODY_OPTIONAL_ANNOTATION = AnnotationCm(REQUEST_BODY_ANNOTATION_CLASS, "required" to ValueCm.value("false"))
internal val REQUEST_PARAM_ANNOTATION = AnnotationCm.of("org.springframework.web.bind.annotation.RequestParam")
/**
 * FORMDATA is left out on purpose; getAnnotation maps it to RequestPart.
 */
internal val PARAM_ANNOTATIONS = mapOf(
    ParamLocation.PATH to "PathVariable",
    ParamLocation.QUERY to "RequestParam",
    ParamLocation.HEADER to "RequestHeader",
    ParamLocation.COOKIE to "CookieValue"
)
