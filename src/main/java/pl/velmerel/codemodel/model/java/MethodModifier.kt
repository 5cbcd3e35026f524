/*
 * Flags held in MethodCm.modifiers; STATIC is the only one.
 */
package pl.velmerel.codemodel.model.java

enum class MethodModifier {
    STATIC
}
