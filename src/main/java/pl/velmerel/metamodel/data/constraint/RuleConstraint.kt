/*
 * A constraint naming a rule by its code, stored under the rule key.
 */
package pl.velmerel.metamodel.data.constraint

class RuleConstraint(val ruleCode: String) : DataConstraint()
