/*
 * Modifiers a class descriptor can carry; only abstract exists.
 */
package pl.velmerel.codemodel.model.java

enum class ClassModifier {
    ABSTRACT
}
