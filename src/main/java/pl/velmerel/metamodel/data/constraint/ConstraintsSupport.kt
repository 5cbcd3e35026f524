/*
 * Converts data constraints to and from plain lists and maps kept in a caller-owned additives map.
 * add and setInvalidPatternCode append spec maps to the X_CONSTRAINTS list. The constraints
 * property builds a new Collector on each read, which turns X_VALIDATIONS strings and
 * X_CONSTRAINTS maps back into objects. getAdditives creates a missing list on first access, so
 * even a read can insert an empty list into the shared map.
 */
package pl.velmerel.metamodel.data.constraint

import org.slf4j.LoggerFactory

/**
 * The map is mutated in place, so the caller sees every list this class adds.
 */
class ConstraintsSupport(val additives: MutableMap<Any, Any>) {

    private val log = LoggerFactory.getLogger(ConstraintsSupport::class.java)

    val invalidPatternCode: String?
        get() {
            val specs = getAdditives(X_CONSTRAINTS)
            // Scanning from the end means the most recently appended code wins. For example, after
            // setting "A" and then "B", the getter returns "B".
            specs.asReversed().forEach {
                if (it is Map<*, *> && it.containsKey(SPEC_INVALID_PATTERN_CODE))
                    return it[SPEC_INVALID_PATTERN_CODE] as String?
            }
            return null
        }

    fun setInvalidPatternCode(value: String?) {
        // This appends a map rather than replacing one; the getter reads the last one set.
        getAdditives(X_CONSTRAINTS).add(mutableMapOf<String, Any?>(Pair(SPEC_INVALID_PATTERN_CODE, value)))
    }

    /**
     * Each call appends one new spec map and never merges with an existing one. For example,
     * ofStaticField("C", "F") with error code "E" is stored as {checker-class: C,
     * checker-static-field: F, error-code: E}.
     */
    fun add(constraint: DataConstraint) {
        val spec: MutableMap<String, Any> = mutableMapOf()
        if (constraint is RuleConstraint) {
            spec[SPEC_RULE] = constraint.ruleCode
        }
        if (constraint is DictionaryConstraint) {
            spec[SPEC_DICT] = constraint.dictionaryCode
        }
        if (constraint is ConditionConstraint) {
            spec[SPEC_CONDITION] = constraint.expression
        }
        if (constraint is ValidationDirective) {
            spec[SPEC_VALIDATION] = constraint.pointer.toExpression()
        }
        if (constraint is CheckerRef) {
            spec[SPEC_CHECKER_CLASS] = constraint.className
            spec.add(constraint.staticField, SPEC_CHECKER_STATIC_FIELD)
            spec.add(constraint.methodRef, SPEC_CHECKER_METHOD_REF)
        }
        spec.add(constraint.errorCode, SPEC_ERROR_CODE)
        spec.add(constraint.priority, SPEC_PRIORITY)
        getAdditives(X_CONSTRAINTS).add(spec)
    }

    /**
     * Null values are skipped, so absent attributes leave no key in the spec instead of being
     * stored as null.
     */
    private fun MutableMap<String, Any>.add(value: Any?, specAttr: String) {
        if (value != null) {
            this[specAttr] = value
        }
    }

    /**
     * A fresh list of new objects is built on each access, so changes to the returned constraints
     * are not written back.
     */
    val constraints: List<DataConstraint>
        get() = Collector().collect()

    /**
     * An existing value under the key that is not a List fails the cast with ClassCastException.
     */
    private fun getAdditives(key: String): MutableList<Any> {
        if (additives[key] == null) {
            additives[key] = mutableListOf<Any>()
        }
        return (additives[key] as MutableList<Any>)
    }

    private inner class Collector {
        val result = mutableListOf<DataConstraint>()
        fun collect(): List<DataConstraint> {
            var priority = 0
            getAdditives(X_VALIDATIONS).forEach {
                addValidation(it)
            }
            getAdditives(X_CONSTRAINTS).forEach {
                addConstraint(it)
            }
            // Constraints without a priority are numbered 101, 102 and so on in result order, with
            // validations first. For example, a validation and an unprioritised rule get 101 and
            // 102.
            priority = 100
            result.forEach { constraint ->
                if (constraint.priority == null) {
                    constraint.priority = ++priority
                }
            }
            return result
        }

        /**
         * A non-string entry is logged and dropped without raising an error.
         */
        private fun addValidation(spec: Any?) {
            if (spec is String) {
                if (spec.startsWith("compare:")) {
                    result.add(ConditionConstraint(spec.substring("compare:".length)))
                } else {
                    result.add(ValidationDirective(ValidatorPointer.fromExpression(spec)))
                }
            } else {
                log.error("Can't handle '${X_VALIDATIONS}': $spec")
            }
        }

        /**
         * Entries that are not maps, or that have no recognised key, are logged and skipped. A
         * priority value that is not an Int fails the cast.
         */
        private fun addConstraint(spec: Any?) {
            val constraint = makeConstraint(spec)
            if (constraint != null && spec is Map<*, *>) {
                constraint.errorCode = spec[SPEC_ERROR_CODE] as String?
                constraint.priority = spec[SPEC_PRIORITY] as Int?
                result.add(constraint)
            } else {
                log.error("Can't handle '${X_CONSTRAINTS}': $spec")
            }
        }

        /**
         * Keys are checked in this order, so a map holding both rule and dictionary yields only a
         * rule.
         */
        private fun makeConstraint(spec: Any?): DataConstraint? {
            if (spec is Map<*, *>) {
                if (spec.containsKey(SPEC_RULE)) {
                    return Constraints.rule(spec[SPEC_RULE] as String)
                } else if (spec.containsKey(SPEC_DICT)) {
                    return Constraints.dictionary(spec[SPEC_DICT] as String)
                } else if (spec.containsKey(SPEC_CONDITION)) {
                    return Constraints.condition(spec[SPEC_CONDITION] as String)
                } else if (spec.containsKey(SPEC_VALIDATION)) {
                    return ValidationDirective(ValidatorPointer.fromExpression(spec[SPEC_VALIDATION] as String))
                } else if (spec.containsKey(SPEC_CHECKER_CLASS)) {
                    val className = spec[SPEC_CHECKER_CLASS] as String
                    val staticField = spec[SPEC_CHECKER_STATIC_FIELD] as String?
                    val method = spec[SPEC_CHECKER_METHOD_REF] as String?
                    return CheckerRef(className, method, staticField)
                }
            }
            return null
        }
    }
}
