/*
 * Lists Java access levels; NO_MODIFIER means no access keyword is written.
 */
package pl.velmerel.codegen.java

enum class AccessModifier {
    PUBLIC, PRIVATE, PROTECTED, NO_MODIFIER
}
