package pl.velmerel.codegen.java.spring.rs2t

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codemodel.model.java.ClassKind
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.asClassCd
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Lombok
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.spring.SpringRestParams
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode

/**
 * A status code of 0 becomes "Other"; any other code becomes its digits, e.g. 404 gives "404".
 */
fun toModelName(httpStatusCode: Int): String = if (httpStatusCode == 0) "Other" else httpStatusCode.toString()

val ClassCmBuilderTemplate<*>.staticFactoryMethodForRestResponse
    get() = params.get(SpringRestParams::class).staticFactoryMethodForRestResponse

fun ClassCmBuilderTemplate<*>.makeRestResponseInterface() {
    kind = ClassKind.INTERFACE
    addGenericParams(Java.genericParamR())
    addAnnotation(Java.parametersAreNonnullByDefault())
    methods.add("getBody") {
        resultType = Java.objectType()
    }
    methods.add("getStatus") {
        resultType = Java.boxedInteger()
    }
    methods.add("self") {
        resultType = Java.genericParamR()
    }
    methods.add("getDeclaredStatuses") {
        resultType = Java.boxedInteger().asCollection()
    }
    methods.add("getHeaders") {
        resultType = Java.string().asMapBy(Java.string())
    }
    methods.add("setHeader") {
        resultType = Java.genericParamR()
        params.add("name", Java.string())
        params.add("value", Java.string())
        implBody = "getHeaders().put(name, value);\nreturn self();"
    }
    methods.add("isStatus") {
        resultType = Java.primitiveBoolean()
        params.add("status", Java.boxedInteger())
        // Objects.equals returns false, not a NullPointerException, when getStatus() is null.
        implBody = "return Objects.equals(status, getStatus());"
        implDependencies.add("java.util.Objects")
    }
    // The mutable set(status, body) exists only without static factory methods; with them, status
    // and body are fixed at construction.
    if (!staticFactoryMethodForRestResponse) {
        methods.add("set") {
            resultType = Java.genericParamR()
            params.add("status", Java.boxedInteger())
            params.add("body", Java.objectType())
        }
    }
}

fun ClassCmBuilderTemplate<*>.makeRestResponseBase() {
    addGenericParams(Java.genericParamR())
    classCm.isAbstract = true
    val statusBodyInterface =
        getClass(SpringRs2tCommonTypeOfCode.REST_RESPONSE_INTERFACE)
    implementationOf(
        statusBodyInterface.withGeneric(Java.genericParamR())
    )
    fields.add("status", Java.boxedInteger()) {
        addAnnotation(Lombok.getter())
        // status and body are final exactly when static factory methods are used, so the
        // required-args constructor added below then takes both.
        isFinal = this@makeRestResponseBase.staticFactoryMethodForRestResponse
    }
    fields.add("body", Java.objectType()) {
        addAnnotation(Lombok.getter())
        isFinal = this@makeRestResponseBase.staticFactoryMethodForRestResponse
    }
    fields.add("headers", Java.string().asMapTo(Java.string())) {
        addAnnotation(Lombok.getter())
        isFinal = true
        // headers is always final and starts as an empty TreeMap, so setHeader can put into it and
        // header names iterate in sorted order.
        value = ValueCm.newExp("java.util.TreeMap", true)
    }
    if (!staticFactoryMethodForRestResponse) {
        methods.add("set") {
            resultType = Java.genericParamR()
            params.add(Java.boxedInteger().asField("status").addAnnotation(Java.nonnull()))
            params.add("body", Java.objectType())
            annotations.add(Java.override())
            // Fills status and body at most once; a second call after status is set throws
            // IllegalStateException instead of overwriting.
            implBody = """
            if (this.status != null) {
                throw new IllegalStateException(String.format("Response already initialized with %s - %s", this.status, this.body));
            }
            this.status = status;
            this.body = body;
            return self();
            """.trimIndent()
        }
    } else {
        addAnnotation(Lombok.requiredArgsConstructor())
    }
}

class SpringRs2tCommonCodesConfigurator : JavaGeneratorBuilder.Delegate() {

    override fun configure() {

        typeOfCode(SpringRs2tCommonTypeOfCode.VALIDATION_RESULT_MAPPER) {
            className.setFixed("ValidationResultMapper")
            packageName.setTail("validator")
            addManagedComponentBuilder()
            onDeclaration {
                methods.add("map") {
                    registerAsMapper()
                    resultType = Spring.responseEntity()
                    params.add("validationResult", getClass(ValidationCommonTypeOfCode.VALIDATION_RESULT)) {
                        addAnnotation(Java.nonnull())
                    }
                    implBody = """
                        |return ResponseEntity
                        |        .status(validationResult.getStatus())
                        |        .body(validationResult.getMessage());   // FIXME and remove '@Generated' annotation
                        """.trimMargin()
                }
            }
        }

        typeOfCode(SpringRs2tCommonTypeOfCode.MAP_RAW_VALUE_SERIALIZER) {
            className.setFixed("MapRawValueSerializer")
            onImplementation {
                superClass = ClassCd("com.fasterxml.jackson.databind.JsonSerializer", Java.string().asMapBy(Java.string()))
                methods.add("serialize") {
                    params.add("value", Java.string().asMapBy(Java.string()))
                    params.add("gen", "com.fasterxml.jackson.core.JsonGenerator")
                    params.add("serializers", "com.fasterxml.jackson.databind.SerializerProvider")
                    annotations.add(Java.override())
                    throwExceptions.add(asClassCd("java.io.IOException"))
                    implBody = """
                        |gen.writeStartObject();
                        |for (Map.Entry<String, String> e: value.entrySet()) {
                        |    gen.writeFieldName(e.getKey());
                        |    gen.writeRawValue(e.getValue());
                        |}
                        |gen.writeEndObject();
                        """.trimMargin()
                }
            }
        }

        typeOfCode(SpringRs2tCommonTypeOfCode.REST_RESPONSE_INTERFACE) {
            className.setFixed("RestResponse")
            onImplementation { makeRestResponseInterface() }
        }

        typeOfCode(SpringRs2tCommonTypeOfCode.REST_RESPONSE_ABSTRACT) {
            className.setFixed("RestResponseBase")
            onImplementation { makeRestResponseBase() }
        }

        typeOfCode(SpringRs2tCommonTypeOfCode.REST_RESPONSE_STATUS_INTERFACE) {
            className {
                resolver(::toModelName)
                setPrefix("RestResponse")
            }
            builders.add(RestResponseStatusInterfaceBuilder(true))
        }

        typeOfCode(SpringRs2tCommonTypeOfCode.REST_RESPONSE_STATUS_NO_CONTENT_INTERFACE) {
            className {
                resolver(::toModelName)
                setPrefix("RestResponse")
                setSuffix("NoContent")
            }
            builders.add(RestResponseStatusInterfaceBuilder(false))
        }

    }
}
