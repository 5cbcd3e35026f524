/*
 * Pairs a method model with an optional builder and keys it by input types and result type.
 * isToMake reports whether an implementation is still due because the method is used or its owner
 * forces generation, and makeImplementation builds it at most once.
 */
package pl.velmerel.codegen.java

import pl.velmerel.codegen.java.base.IMethodCmBuilder

internal class MapperEntry(val methodCm: MethodCm, val builder: IMethodCmBuilder? = null) {
    private var built = false
    val key: Key

    constructor(builder: IMethodCmBuilder): this(builder.methodCm, builder)

    init {
        // A method with no parameters is keyed with its owner class as its only input type.
        key = Key(methodCm.resultType, if (methodCm.params.isNotEmpty()) methodCm.params.map { it.type } else listOf(methodCm.ownerClass))
    }

    override fun toString(): String {
        return methodCm.toString()
    }

    fun markAsUsed() {
        methodCm.markAsUsed()
    }

    fun isToMake() = !built && builder != null && ( methodCm.used || methodCm.owner.forceGeneration)

    fun makeImplementation() {
        if (!built) {
            built = true
            builder!!.makeImplementation()
        }
    }

    data class Key(val inToOut: String) {
        constructor(to: ClassCd?, from: List<ClassCd>) : this("($from) -> $to")

        override fun toString(): String {
            return inToOut
        }
    }
}
