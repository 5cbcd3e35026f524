/*
 * Lists the access levels a modelled member can have: public or private.
 */
package pl.velmerel.codemodel.model.java

enum class AccessModifier {
    PUBLIC, PRIVATE
}
