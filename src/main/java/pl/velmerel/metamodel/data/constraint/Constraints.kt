/*
 * Defines the keys and attribute names used to store constraints in an additives map, along with
 * pointer prefixes and factories for the rule, dictionary and condition constraints.
 */
package pl.velmerel.metamodel.data.constraint

/**
 * The X_CONSTRAINTS entry holds a list of spec maps. The X_VALIDATIONS entry holds a list of
 * strings, where a string starting with "compare:" becomes a condition.
 */
const val X_CONSTRAINTS = "x-constraints"
const val X_VALIDATIONS = "x-validations"

const val SPEC_RULE = "rule"
const val SPEC_DICT = "dictionary"
const val SPEC_CONDITION = "condition"
const val SPEC_VALIDATION = "validation"

const val SPEC_ERROR_CODE = "error-code"
const val SPEC_PRIORITY = "priority"
const val SPEC_INVALID_PATTERN_CODE = "invalid-pattern-code"

const val SPEC_CHECKER_CLASS = "checker-class"
const val SPEC_CHECKER_STATIC_FIELD = "checker-static-field"
const val SPEC_CHECKER_METHOD_REF = "checker-method-ref"


const val FIELD_PTR = "field:"
const val DI_BEAN_PTR = "di-bean:"

const val VALIDATION_BEAN_PTR = "bean:"

class Constraints {

    companion object {

        @JvmStatic
        fun rule(ruleCode: String): RuleConstraint {
            return RuleConstraint(ruleCode)
        }

        @JvmStatic
        fun dictionary(dictCode: String): DictionaryConstraint {
            return DictionaryConstraint(dictCode)
        }

        @JvmStatic
        fun condition(expression: String): ConditionConstraint {
            return ConditionConstraint(expression)
        }

    }
}
