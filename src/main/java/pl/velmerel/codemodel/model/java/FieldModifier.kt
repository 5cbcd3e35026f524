/*
 * Modifiers a field may carry besides its access level.
 */
package pl.velmerel.codemodel.model.java

enum class FieldModifier {
    STATIC, FINAL, TRANSIENT
}
