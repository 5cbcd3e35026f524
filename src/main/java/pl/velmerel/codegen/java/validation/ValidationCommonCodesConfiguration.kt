package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.JavaCommonTypeOfCode
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Lombok
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.ERROR_RESPONSE_PROVIDER
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.REST_EXCEPTION_HANDLER
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_CHECKER
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_COMMON_CHECKERS
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_CONTEXT
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_ERROR
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_ERROR_CODE_ENUM
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_EXCEPTION
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_RESULT
import pl.velmerel.codemodel.model.java.ClassKind

/**
 * Configures the shared validation classes.
 */
class ValidationCommonCodesConfiguration : JavaGeneratorBuilder.Delegate() {
    override fun configure() {
        typeOfCode(VALIDATION_CHECKER) {
            className.fixed = "ValidationChecker"
            onImplementation { makeChecker() }
        }

        typeOfCode(VALIDATION_RESULT) {
            className.fixed = "ValidationResult"
            onImplementation { makeValidationResult() }
        }

        typeOfCode(REST_EXCEPTION_HANDLER) {
            className.fixed = "RestExceptionHandler"
            onImplementation { makeRestExceptionHandler() }
        }

        typeOfCode(VALIDATION_CONTEXT) {
            className.fixed = "ValidationContext"
            onImplementation {
                val errorClass = getClass(VALIDATION_ERROR)
                addGenericParams(Java.genericParamV())
                addAnnotation(Lombok.requiredArgsConstructor())
                // A checker wrapped by withError validates in a context that keeps the outer
                // context and maps each error it reports.
                fields.add("parent", classCm) {
                    isFinal = true
                }
                fields.add("errorMapper", ClassCd("java.util.function.Function", errorClass, errorClass)) {
                    isFinal = true
                }
            }
        }

        typeOfCode(VALIDATION_ERROR) {
            className.fixed = "ValidationError"
            onImplementation {
                // ValidationResult is Serializable and holds a list of these.
                implementationOf(Java.serializable())
                addAnnotation(AnnotationCm("lombok.Builder"))
                addAnnotation(Lombok.getter())
                fields.add("code", Java.string())
                fields.add("message", Java.string())
                fields.add("messageArgs", Java.objectType().asArray())
                fields.add("field", Java.string())
                fields.add("status", Java.boxedInteger())
                fields.add("stopValidation", Java.primitiveBoolean())
            }
        }

        typeOfCode(VALIDATION_ERROR_CODE_ENUM) {
            className.fixed = "ValidationErrorCode"
            onImplementation {
                kind = ClassKind.ENUM
                implementationOf(getClass(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE))
                addAnnotation(Lombok.requiredArgsConstructor())
                addAnnotation(Lombok.getter())
                // The code an error reports, read through getValue().
                fields.add("value", Java.string()) {
                    isFinal = true
                }
            }
        }

        typeOfCode(VALIDATION_EXCEPTION) {
            className.fixed = "ValidationException"
            onImplementation {
                superClass = ClassCd.of("java.lang.RuntimeException")
                addAnnotation(Lombok.requiredArgsConstructor())
                addAnnotation(Lombok.getter())
                fields.add("result", getClass(VALIDATION_RESULT)) {
                    isFinal = true
                }
            }
        }

        typeOfCode(ERROR_RESPONSE_PROVIDER) {
            className.fixed = "ErrorResponseProvider"
            addManagedComponentBuilder()
            onImplementation {
                addAnnotation(AnnotationCm("lombok.extern.slf4j.Slf4j"))
                val webRequestType = ClassCd("org.springframework.web.context.request.WebRequest")
                methods.add("toResponseEntity") {
                    resultType = Spring.responseEntity(Java.objectType())
                    params.add("result", getClass(VALIDATION_RESULT))
                    params.add("request", webRequestType)
                    // The errors are the body; the result itself also holds the request.
                    implBody = "return ResponseEntity.status(result.getStatus()).body(result.getErrors());"
                }
                methods.add("toResponseEntity") {
                    resultType = Spring.responseEntity(Java.objectType())
                    params.add("ex", "org.springframework.web.server.ResponseStatusException")
                    params.add("request", webRequestType)
                    implBody = "return ResponseEntity.status(ex.getStatusCode()).headers(ex.getHeaders()).body(ex.getReason());"
                }
                methods.add("toResponseEntity") {
                    resultType = Spring.responseEntity(Java.objectType())
                    params.add("ex", Java.exception())
                    params.add("request", webRequestType)
                    // Any other exception is logged and answered with status 500 and no body.
                    implBody = """
                        log.error("Request failed", ex);
                        return ResponseEntity.internalServerError().build();
                    """.trimIndent()
                }
            }
        }

        typeOfCode(VALIDATION_COMMON_CHECKERS) {
            className.fixed = "CommonCheckers"
            builders += Java.privateConstructorBuilder()
            onImplementation {
                // The error codes that RestExceptionHandler reports for unreadable input.
                listOf(
                    "IS_REQUIRED", "IS_NOT_ALLOWED_VALUE", "IS_NOT_NUMBER", "IS_NOT_BASE64", "IS_NOT_BOOLEAN",
                    "IS_NOT_DOUBLE", "IS_NOT_FLOAT", "IS_NOT_INT", "IS_NOT_LONG", "IS_NOT_DATE", "IS_NOT_DATE_TIME"
                ).forEach {
                    fields.add("ERR_CODE_$it", Java.string()) {
                        accessModifier = AccessModifier.PUBLIC
                        isStatic = true
                        isFinal = true
                        value = ValueCm.escaped(it.lowercase())
                    }
                }
            }
        }
    }
}
