package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Spring

/**
 * Builds a REST client over Spring's RestTemplate whose exchange method throws the generated
 * RestClientException for an error status.
 */
class RestClientBuilder : ClassCmBuilderTemplate<Any?>() {

    override fun makeImplementation() {
        val restTemplate = classCm.injectDependency(ClassCd.of("org.springframework.web.client.RestTemplate")).name
        // The generated RestClientException is named by its simple name; Spring's class of that name is not imported.
        val exceptionClass = getClass(SpringRsCommonTypeOfCode.REST_CLIENT_EXCEPTION)
        methods.add("exchange") {
            resultType = Spring.responseEntity(Java.genericParamT())
            params.add("request", ClassCd.of("org.springframework.http.RequestEntity").withUnknownGeneric())
            params.add("responseType", Java.classType(Java.genericParamT()))
            // The error body is kept as text; RestTemplate gives no headers when the response has none.
            implBody = """
                try {
                    return $restTemplate.exchange(request, responseType);
                } catch (RestClientResponseException ex) {
                    HttpHeaders headers = ex.getResponseHeaders() != null ? ex.getResponseHeaders() : new HttpHeaders();
                    throw new ${exceptionClass.className}(ex.getStatusCode().value(), headers, ex.getResponseBodyAsString());
                }
            """.trimIndent()
            implDependencies.add("org.springframework.web.client.RestClientResponseException")
            implDependencies.add(Spring.httpHeaders(), exceptionClass)
        }
    }
}
