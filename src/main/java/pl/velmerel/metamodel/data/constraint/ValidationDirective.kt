/*
 * A constraint holding a validator pointer, stored as its expression under the validation key.
 */
package pl.velmerel.metamodel.data.constraint

class ValidationDirective(val pointer: ValidatorPointer) : DataConstraint()
