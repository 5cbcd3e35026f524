/*
 * Sets up two generated Spring components that need no input model. The first builds endpoint URLs
 * by joining a base URL property to a path. The second turns form-style multi-value data into a
 * typed object through Jackson. Each one gets a fixed class name and a managed-component builder,
 * and its onImplementation block lists the fields, methods and literal Java bodies that the
 * generator emits.
 */
package pl.velmerel.codegen.java.spring

import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.libs.Jackson
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Spring

class SpringCommonCodesConfiguration : JavaGeneratorBuilder.Delegate() {
    override fun configure() {
        typeOfCode(SpringCommonTypeOfCode.ENDPOINT_PROVIDER) {
            className.setFixed("EndpointProvider")
            addManagedComponentBuilder()
            onImplementation {
                fields.add("baseUrl", Java.string()) {
                    // The Spring placeholder reads BASE_URL and falls back to the localhost
                    // address when it is unset.
                    addAnnotation(Spring.value("\${BASE_URL:http://localhost:8080}"))
                }
                methods.add("getEndpoint") {
                    resultType = Java.string()
                    params.add("path", Java.string())
                    implBody = "return baseUrl + path;"
                }
            }
        }

        typeOfCode(SpringCommonTypeOfCode.URLENCODED_OBJECT_MAPPER) {
            className.setFixed("UrlEncodedObjectMapper")
            addManagedComponentBuilder()
            onImplementation {
                fields.add("objectMapper", Jackson.objectMapper())
                methods.add("map") {
                    resultType = Java.genericParamT()
                    params.add("body", Spring.multiValueMap(Java.string(), Java.string()))
                    params.add("resultClass", Java.classType(Java.genericParamT()))
                    // A key with one value becomes that single string, and a key with several
                    // values keeps the whole list. For example a=1&b=2&b=3 becomes {a:"1",
                    // b:["2","3"]} before Jackson converts it to resultClass.
                    implBody = """
                        Map<String, Object> objMap = body.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().size() > 1 ? e.getValue() : e.getValue().get(0)));
                        return objectMapper.convertValue(objMap, resultClass);
                    """.trimIndent()
                    // Declares the Map and Collectors types that the body above refers to.
                    implDependencies.add(Java.map(), Java.collectors())
                }
            }
        }
    }
}
