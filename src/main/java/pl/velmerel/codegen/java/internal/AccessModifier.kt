/*
 * Defines two access levels, public and private, visible only within this module.
 */
package pl.velmerel.codegen.java.internal

internal enum class AccessModifier {
    PUBLIC, PRIVATE
}
