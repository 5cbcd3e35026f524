/*
 * Kinds a class descriptor can take, including array and generic-parameter placeholders.
 */
package pl.velmerel.codemodel.model.java

enum class ClassKind {
    CLASS, INTERFACE, ENUM, ARRAY, GENERIC_PARAM, UNKNOWN_GENERIC_PARAM
}
