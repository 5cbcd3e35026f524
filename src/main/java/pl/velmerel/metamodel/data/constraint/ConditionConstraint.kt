/*
 * A constraint holding a condition expression, stored under the condition key.
 */
package pl.velmerel.metamodel.data.constraint

class ConditionConstraint(val expression: String) : DataConstraint()
