/*
 * Registers five Spring REST support classes with the Java generator, each under a fixed class
 * name. SERIALIZATION_UTILS and REST_CLIENT are built by builder objects, while the other three
 * are defined inline through onImplementation. The enum converter looks up the class generated for
 * ENUM_VALUE_INTERFACE with getClass and writes its name into the method body, so the two
 * generated classes must agree. WebClientException gets static factories that turn a reactive
 * ClientResponse into a Mono emitting the exception.
 */
package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.JavaCommonTypeOfCode
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Lombok
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonTypeOfCode.HTTP_PARAM_ENUM_CONVERTER
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonTypeOfCode.REST_CLIENT
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonTypeOfCode.REST_CLIENT_EXCEPTION
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonTypeOfCode.SERIALIZATION_UTILS
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonTypeOfCode.WEB_CLIENT_EXCEPTION

class SpringRsCommonCodesConfiguration : JavaGeneratorBuilder.Delegate() {
    override fun configure() {
        typeOfCode(SERIALIZATION_UTILS) {
            className.fixed = "SerializationUtils"
            builders += Java.privateConstructorBuilder()
            builders += SerializationUtilsBuilder()
        }

        typeOfCode(HTTP_PARAM_ENUM_CONVERTER) {
            className.fixed = "EnumValueConverter"
            onImplementation {
                // With no modifier the Java class is package-private, but Spring component
                // scanning still registers it through the component annotation.
                accessModifier = AccessModifier.NO_MODIFIER
                addAnnotation(Spring.component())
                implementationOf("org.springframework.core.convert.converter.GenericConverter")
                methods.add("getConvertibleTypes") {
                    annotations.add(Java.override())
                    resultType = Java.set(ClassCd("org.springframework.core.convert.converter.GenericConverter.ConvertiblePair"))
                    implDependencies.add("java.util.Collections")
                    // Only the String to EnumValue pair is declared, so Spring calls convert only
                    // when it needs to turn a String into that target type.
                    implBody = "return Collections.singleton(new ConvertiblePair(String.class, EnumValue.class));"
                }
                methods.add("convert") {
                    annotations.add(Java.override())
                    // The cast to Class<...> in the body below is unchecked, so the warning is
                    // suppressed.
                    annotations.add(Java.suppressWarnings())
                    resultType = Java.objectType()
                    params.add("source", Java.objectType())
                    params.add("sourceType", "org.springframework.core.convert.TypeDescriptor")
                    params.add("targetType", "org.springframework.core.convert.TypeDescriptor")
                    // This is the class generated for ENUM_VALUE_INTERFACE. Its name is spliced
                    // into the body and it is recorded as a dependency, in the same way
                    // java.util.Collections is above.
                    val enumInterface = getClass(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE)
                    implDependencies.add(enumInterface)
                    // For an interface named X, the generated body is "return X.fromValue((String)
                    // source, (Class<X>) targetType.getType());".
                    implBody = "return ${enumInterface.className}.fromValue((String) source, (Class<${enumInterface.className}>) targetType.getType());"
                }
            }
        }

        typeOfCode(REST_CLIENT) {
            className.fixed = "RestClient"
            builders.add(RestClientBuilder())
        }

        typeOfCode(REST_CLIENT_EXCEPTION) {
            className.fixed = "RestClientException"
            onImplementation {
                superClass = ClassCd.of("java.lang.RuntimeException")
                // Lombok's required-args constructor takes the final fields in declaration order:
                // httpStatusCode, headers, response.
                addAnnotation(Lombok.requiredArgsConstructor())
                addAnnotation(Lombok.getter())
                fields.add("httpStatusCode", Java.boxedInteger()) {
                    isFinal = true
                    addAnnotation(Java.nonnull())
                }
                fields.add("headers", Spring.httpHeaders()) {
                    isFinal = true
                    addAnnotation(Java.nonnull())
                }
                fields.add("response", Java.objectType()) {
                    isFinal = true
                    // Throwable is Serializable, and the Object response is kept out of Java
                    // serialization of the exception.
                    isTransient = true
                    addAnnotation(Java.nonnull())
                }
                methods.add("getResponse") {
                    resultType = Java.genericParamT()
                    params.add("clazz", Java.classType(Java.genericParamT()))
                    // If clazz does not match the stored response, the call throws
                    // ClassCastException. A null response returns null.
                    implBody = "return clazz.cast(response);"
                }
            }
        }

        typeOfCode(WEB_CLIENT_EXCEPTION) {
            className.fixed = "WebClientException"
            onImplementation {
                superClass = ClassCd.of("java.lang.RuntimeException")
                addAnnotation(Lombok.requiredArgsConstructor())
                addAnnotation(Lombok.getter())
                // Unlike RestClientException, the status is Spring's HttpStatusCode. The response
                // also has no nonnull annotation, because the bodiless factory passes null.
                fields.add("httpStatusCode", Spring.httpStatusCode()) {
                    isFinal = true
                    addAnnotation(Java.nonnull())
                }
                fields.add("headers", Spring.httpHeaders()) {
                    isFinal = true
                    addAnnotation(Java.nonnull())
                }
                fields.add("response", Java.objectType()) {
                    isFinal = true
                    isTransient = true
                }
                methods.add("of") {
                    isStatic = true
                    // classCm is the generated class's own type, so each factory returns a Mono of
                    // WebClientException.
                    resultType = Spring.mono(classCm)
                    params.add("res", Spring.clientResponse())
                    // this@typeOfCode reaches the outer configuration, because plain this here is
                    // the method being built. The body is read without decoding, and the exception
                    // is emitted with a null response.
                    implBody = "return res.toBodilessEntity().map(entity -> new ${this@typeOfCode.className.fixed}(res.statusCode(), res.headers().asHttpHeaders(), null));"
                }
                methods.add("of") {
                    isStatic = true
                    resultType = Spring.mono(classCm)
                    params.add("res", Spring.clientResponse())
                    params.add("responseClass", Java.classType(Java.genericParamT()))
                    // If the body is empty, bodyToMono completes empty, so map never runs and no
                    // exception is emitted.
                    implBody = """
                        |return res.bodyToMono(responseClass)
                        |       .map(body -> new ${this@typeOfCode.className.fixed}(res.statusCode(), res.headers().asHttpHeaders(), body));
                    """.trimMargin()
                }

                // The body is decoded as a stream of responseClass elements and collected into a
                // List. An empty body gives an empty list, not an empty Mono.
                methods.add("ofList") {
                    isStatic = true
                    resultType = Spring.mono(classCm)
                    params.add("res", Spring.clientResponse())
                    params.add("responseClass", Java.classType(Java.genericParamT()))
                    implBody = """
                        |return res.bodyToFlux(responseClass).collectList()
                        |       .map(body -> new ${this@typeOfCode.className.fixed}(res.statusCode(), res.headers().asHttpHeaders(), body));
                    """.trimMargin()
                }
                methods.add("getResponse") {
                    resultType = Java.genericParamT()
                    params.add("clazz", Java.classType(Java.genericParamT()))
                    // For exceptions built by ofList, the stored response is a List, so callers
                    // pass List.class.
                    implBody = "return clazz.cast(response);"
                }
            }
        }
    }
}
