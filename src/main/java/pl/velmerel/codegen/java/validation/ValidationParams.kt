package pl.velmerel.codegen.java.validation

/**
 * Parameters of the generated validation code.
 */
class ValidationParams {
    /**
     * Validation stops at the first error.
     */
    var stopAfterFirstError: Boolean = false
}
