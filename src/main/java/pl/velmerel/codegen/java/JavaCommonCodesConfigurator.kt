package pl.velmerel.codegen.java

/**
 * Configures the classes shared by all Java modules.
 */
class JavaCommonCodesConfigurator : JavaGeneratorBuilder.Delegate() {
    override fun configure() {
    }
}
