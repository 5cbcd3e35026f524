package pl.velmerel.codegen.java.spring

/**
 * Parameters of the generated REST code.
 */
class SpringRestParams {
    /**
     * REST responses are made by static factory methods, with a final status and body, instead of set(...).
     */
    var staticFactoryMethodForRestResponse: Boolean = false
}

/**
 * The response statuses that a status interface is generated for; 0 stands for the default response.
 */
val HTTP_STATUSES: List<Int> = listOf(0, 200, 201, 202, 204, 400, 401, 403, 404, 405, 409, 415, 422, 429, 500, 502, 503, 504)
