package pl.velmerel.codegen.java.spring.rs2t

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.asClassCd
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode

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
                        addAnnotation(Java.nonnul())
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
