/*
 * Wraps an already built MethodCm: the declaration returns it unchanged, and the implementation
 * adds nothing.
 */
package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.java.MethodCm

class FixedMethodCmBuilder(override val methodCm: MethodCm): MethodCmBuilder<Any>(null) {

    override fun makeImplementation() {

    }

    override fun makeDeclaration(): MethodCm {
        return methodCm
    }
}
