package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.java.JavaGeneratorBuilder

/**
 * Configures the shared validation classes.
 */
class ValidationCommonCodesConfiguration : JavaGeneratorBuilder.Delegate() {
    override fun configure() {
    }
}
