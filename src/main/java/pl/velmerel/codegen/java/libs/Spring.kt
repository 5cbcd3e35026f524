/*
 * Descriptors of Spring, Reactor, Lombok and Jackson types and annotations, plus a builder that
 * writes a constructor for a class's injected dependencies. Each accessor creates a new descriptor
 * per call.
 */
package pl.velmerel.codegen.java.libs

import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate

/**
 * Classes and annotations of Spring and Reactor.
 */
object Spring {
    @JvmStatic fun component() = AnnotationCm("org.springframework.stereotype.Component")
    /**
     * The expression is passed through ValueCm.escaped, the same way suppressWarnings passes its
     * single warning.
     */
    @JvmStatic fun value(expression: String) = AnnotationCm("org.springframework.beans.factory.annotation.Value", ValueCm.escaped(expression))
    @JvmStatic fun httpHeaders() = ClassCd.of("org.springframework.http.HttpHeaders")
    @JvmStatic fun httpStatusCode() = ClassCd.of("org.springframework.http.HttpStatusCode")
    @JvmStatic fun clientResponse() = ClassCd.of("org.springframework.web.reactive.function.client.ClientResponse")
    @JvmStatic fun mono(type: ClassCd) = ClassCd.of("reactor.core.publisher.Mono").withGeneric(type)
    @JvmStatic fun multiValueMap(keyType: ClassCd, valueType: ClassCd) = ClassCd.of("org.springframework.util.MultiValueMap").withGeneric(keyType, valueType)
    @JvmStatic fun responseEntity() = ClassCd.of("org.springframework.http.ResponseEntity")
    @JvmStatic fun responseEntity(bodyType: ClassCd) = responseEntity().withGeneric(bodyType)

    /**
     * Adds a constructor that takes the injected dependencies of a class, once its other builders are done.
     */
    @JvmStatic
    fun diWithConstructorBuilder(): ClassCmBuilderTemplate<Any?> = object : ClassCmBuilderTemplate<Any?>() {
        // Reads injectedDependencies in the decoration phase, so dependencies injected earlier, as
        // RestClientBuilder does in makeImplementation, become constructor parameters.
        override fun makeDecoration() {
            val injected = classCm.injectedDependencies
            // No constructor is added when nothing is injected.
            if (injected.isNotEmpty()) {
                methods.add(classCm.simpleClassName) {
                    injected.forEach { params.add(it.name, it.type) }
                    // Parameters follow the order of injectedDependencies. Example: restTemplate
                    // and mapper give one assignment line each, "this.restTemplate =
                    // restTemplate;" then "this.mapper = mapper;".
                    implBody = injected.joinToString("\n") { "this.${it.name} = ${it.name};" }
                }
            }
        }
    }
}

/**
 * Lombok annotations.
 */
object Lombok {
    @JvmStatic fun getter() = AnnotationCm("lombok.Getter")
    @JvmStatic fun requiredArgsConstructor() = AnnotationCm("lombok.RequiredArgsConstructor")
}

/**
 * Jackson classes.
 */
object Jackson {
    @JvmStatic fun objectMapper() = ClassCd.of("com.fasterxml.jackson.databind.ObjectMapper")
}
