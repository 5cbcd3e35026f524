package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.java.MethodCm

/**
 * Method builder contract exposing its MethodCm and an implementation step.
 */
interface IMethodCmBuilder {

    fun makeImplementation()

    val methodCm: MethodCm
}
