/*
 * Lists operation verbs and tells whether each is in HTTP_METHODS_WITH_BODY.
 */
package pl.velmerel.model.oas

enum class OperationType {
    GET,
    POST,
    PUT,
    UPDATE,
    PATCH,
    DELETE,
    OPTIONS,
    HEAD;

    /**
     * The answer depends only on membership in that collection.
     */
    fun hasBody():Boolean = HTTP_METHODS_WITH_BODY.contains(this)
}
