/*
 * A constraint naming a dictionary by its code, stored under the dictionary key.
 */
package pl.velmerel.metamodel.data.constraint

class DictionaryConstraint(val dictionaryCode: String) : DataConstraint() {
}
