package pl.velmerel.codegen

/**
 * A kind of generated code, built from a model of type [M].
 */
open class TypeOfCode<M>(val name: String) {
    override fun toString() = name
}

/**
 * A kind of generated code that needs no model: one class per kind.
 */
class TypeOfCodeWithNoModel(name: String) : TypeOfCode<Any?>(name)
