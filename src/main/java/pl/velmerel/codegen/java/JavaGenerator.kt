package pl.velmerel.codegen.java

import pl.velmerel.codegen.Generator
import pl.velmerel.codegen.Model

/**
 * A Java generator module made by a [JavaGeneratorBuilder]; [registerCodes] registers what it makes.
 */
abstract class JavaGenerator<T : Model>(generatorBuilder: JavaGeneratorBuilder<T, *, *>) :
    JavaModuleGenerator<T>(generatorBuilder.model, generatorBuilder), Generator<T> {

    /**
     * Run once every module of the run has registered its codes, before any generates; a module that adjusts
     * what was registered overrides it.
     */
    open fun runInterceptors() {
    }

    override fun generate() {
        makeCodeModels()
    }
}
