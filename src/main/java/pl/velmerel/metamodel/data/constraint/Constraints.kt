package pl.velmerel.metamodel.data.constraint

/**
 * Java-facing factories. Each returns a new constraint with priority and error code unset.
 */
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
