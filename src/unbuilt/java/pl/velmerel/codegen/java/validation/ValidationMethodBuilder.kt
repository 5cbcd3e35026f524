/*
 * Generates the Java source of a validator's check(ctx) method for one object type, choosing which
 * checker expressions to emit from the schema model. makeImplBody drives the work in a fixed
 * order: context beans and security checks, high-priority constraints, parent and oneOf dispatch,
 * one check line per field, then low-priority constraints. The recursive CheckersCollector builds
 * each field's checker list, and ConstraintCheckers turns x-validation constraints into
 * expressions. Emitting paths set two shared flags, which are read only after the whole body is
 * written to prepend the condition-resolver bean and add the common-checkers static import.
 */
package pl.velmerel.codegen.java.validation

import pl.velmerel.log
import pl.velmerel.value
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.EnumItemCm
import pl.velmerel.codegen.java.FieldCm
import pl.velmerel.codegen.java.MethodCm
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.base.BaseMethodCmBuilder
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.*
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.DataTypeCode.*
import pl.velmerel.model.data.ObjectType
import pl.velmerel.model.data.constraint.CheckerRef
import pl.velmerel.model.data.constraint.ConditionConstraint
import pl.velmerel.model.data.constraint.ConstraintsSupport
import pl.velmerel.model.data.constraint.DataConstraint
import pl.velmerel.model.data.constraint.DictionaryConstraint
import pl.velmerel.model.data.constraint.RequiredConstraint
import pl.velmerel.model.data.constraint.RuleConstraint
import pl.velmerel.model.data.constraint.ValidationDirective
import pl.velmerel.model.data.constraint.ValidatorPointer
import pl.velmerel.model.oas.Operation
import pl.velmerel.model.oas.Parameter

/**
 * Builder for one object type's check method; dtoClass supplies the generated DTO fields and
 * classes, addDataTypeValidations switches on explicit type, enum and typed min/max checks, and
 * operationModel is non-null only when validating an operation's parameters.
 */
class ValidationMethodBuilder(
    objectType: ObjectType,
    private val dtoClass: ClassCm, // access fields and classes
    private val validatorTypeOfCode: TypeOfCode<*>,
    private val enumTypeOfCode: TypeOfCode<*>,
    private val addDataTypeValidations: Boolean = false, // add explicit data type checks
    private val operationModel: Operation? = null
) : BaseMethodCmBuilder<ObjectType>(objectType) {

    /**
     * Looked up from the context on every access rather than cached.
     */
    private val validationParams get() = context.params.get(ValidationParams::class)
    /**
     * Set by any emitter that calls a common checker; read last in makeImplBody to add the star
     * static import.
     */
    private var isCommonCheckersUsed = false
    /**
     * Set when a condition enum item is emitted; makes makeImplBody prepend the condition-resolver
     * bean so conditions can be evaluated.
     */
    private var conditionResolverNeeded = false

    override fun makeDeclaration(): MethodCm {
        // Takes the generic parameters from the superclass when there is one, otherwise from the
        // first interface, which must then exist.
        val genericParams = classCm.superClass?.genericParams ?: classCm.interfaces[0].genericParams
        return newMethodCm("check") {
            params.add("ctx", genericParams.let { g -> classLocator(VALIDATION_CONTEXT).getGeneric(g) })
        }
    }

    override fun makeImplBody(): String {
        // Built once here so the same constraint list yields both the high-priority lines before
        // the field checks and the low-priority lines after them.
        val constraints = ConstraintCheckers(dtoClass, ConstraintsSupport(model.additives).constraints)
        addSetOperationId()
        addSecurityValidations()
        constraints.highPriorityCheckers.forEach {
            codeBuf.addLines("ctx.check($it);")
        }
        @Suppress("UNCHECKED_CAST")
        (model.additives.value("x-validation-beans") as List<Map<String, String>>?)?.forEach {
            setValidationBean(it)
        }
        // Only the first parent is checked, through its validator's polymorphicCheck.
        if (model.inherits.isNotEmpty()) {
            codeBuf.addLines("${getObjectChecker(model.inherits.first() as ObjectType)}.polymorphicCheck(ctx);")
        }
        if (model.isOneOf) {
            addOneOfValidations()
        }
        model.fields.forEach { addFieldValidations(it) }
        constraints.lowPriorityCheckers.forEach {
            codeBuf.addLines("ctx.check($it);")
        }
        // Runs after the whole body is generated because the flag is set only while generating;
        // addFirstLine puts the bean before every check that may need it.
        if (conditionResolverNeeded) {
            codeBuf.addFirstLine("ctx.setBean(${injectDependency(getClass(CONDITION_RESOLVER)).name});")
        }
        if (isCommonCheckersUsed) {
            dependencies.add(getClass(VALIDATION_COMMON_CHECKERS), "*")
        }
        return codeBuf.take()
    }

    private fun addSetOperationId() {
        if (operationModel != null) {
            // The operation code becomes an OPERATION_ID_ENUM item with a normal import and is
            // stored as a bean for later operationId conditions.
            val operationEnum = enumItem(OPERATION_ID_ENUM, operationModel.code, false)
            codeBuf.addLines("ctx.setBean($operationEnum);")
        }
    }

    private fun setValidationBean(spec: Map<String, String>) {
        val beanClass = ClassCd.of(spec.getValue("class"))
        // The factory spec must be "FactoryClass:method", for example "a.b.Factory:create", which
        // yields ctx.setBean(Bean.class, factoryField::create).
        val factoryDesc = spec.getValue("factory").split(':')
        check(factoryDesc.size == 2)
        dependencies.add(beanClass)
        val factoryField = injectDependency(ClassCd.of(factoryDesc[0]))
        codeBuf.newLine("ctx.setBean(${beanClass.className}.class, ${factoryField.name}::${factoryDesc[1]});")
    }

    /**
     * Injects the validator generated for objectType into this class and returns the injected
     * field's name.
     */
    private fun getObjectChecker(objectType: ObjectType): String = injectDependency(getClass(validatorTypeOfCode, objectType)).name

    private fun addOneOfValidations() {
        // Keys are sorted so the generated instanceof chain has a stable order.
        model.oneOf.keys.sorted().forEach { typeCode ->
            val subtype = model.oneOf.getValue(typeCode)
            val subclass = getClass(dtoClass.context.typeOfCode, subtype)
            dependencies.add(subclass)
            val condition = "ctx.getValue() instanceof ${subclass.className}"
            codeBuf.ifBlock(condition, "${getObjectChecker(subtype)}.polymorphicCheck(ctx);").endBlock()
        }
    }

    private fun addFieldValidations(schema: DataSchema) {
        // Emits nothing for a field whose collected checker list is empty.
        val fieldCm = dtoClass.fields.getByModel(schema)
        val checkers = CheckersCollector(fieldCm, schema, fieldCm.type).collect()
        if (checkers.isNotEmpty()) {
            // The operation's body schema uses checkRoot; every other field uses check.
            val method = if (operationModel?.isBodySchema(schema) == true) "checkRoot" else "check"
            codeBuf.newLine("ctx.$method(${getDescriptionField(schema)}, ${checkers.joinToString(", ")});")
        }
    }

    private fun addSecurityValidations() {
        // Does nothing unless security validation is enabled and the operation declares security
        // parameters.
        if (!validationParams.securityValidation) return
        val securityParameters = operationModel?.securityParameters
        if (securityParameters.isNullOrEmpty()) return
        isCommonCheckersUsed = true
        // One authParamNonNull call covers all security parameters, and then each parameter gets
        // its own checker bean, keyed by the parameter name, that is called with its scopes as
        // SECURITY_PRIVILEGE_ENUM items.
        codeBuf.newLine("ctx.check(authParamNonNull(${securityParameters.joinToString { getDescriptionField(it) }}));")
        securityParameters.forEach { param ->
            val securityChecker = injectDependency(getClass(SECURITY_CHECKER, param.name))
            val scopes = operationModel!!.getSecurity(param).scopes
                .joinToString { enumItem(SECURITY_PRIVILEGE_ENUM, it).name }
            operationModel.getSecurity(param).scopes.joinToString { "\"$it\"" }
            codeBuf.newLine("ctx.check(${getDescriptionField(param)}, ${securityChecker.name}.check($scopes));")
        }
    }

    /**
     * Collects checker expressions for one schema; nested array items and map values get a new
     * collector with a fresh list and level + 1, sharing the outer fieldCm.
     */
    private inner class CheckersCollector(
        private val fieldCm: FieldCm,
        private val schema: DataSchema,
        private val type: ClassCd,
        private val level: Int = 1,
        private val checkers: MutableList<String> = ArrayList()
    ) {

        /**
         * Taken from fieldCm, not schema, so nested collectors reuse the outer field's description
         * name.
         */
        private val description get() = getDescriptionField(fieldCm.model as DataSchema)

        /**
         * The order of the result is the order of evaluation: high-priority constraints, required,
         * the structural or scalar checks, low-priority constraints, then bounds and multipleOf; a
         * required string with maxLength 10 gives [required(), maxLength(10)].
         */
        fun collect(): List<String> {
            val xValidations = ConstraintCheckers(type, schema.constraints.constraints)
            checkers.addAll(xValidations.highPriorityCheckers)
            if (schema.required) {
                isCommonCheckersUsed = true
                checkers.add("required()")
            }
            // Arrays and maps get only their container and element checks, so enum, object,
            // format, pattern and length checks apply only on the scalar branch.
            if (schema.isArray) {
                addArrayChecker()
            } else if (schema.isMap) {
                addMapChecker()
            } else {
                // The checker name is the data type code name itself, such as INT32.
                if (addDataTypeValidations && schema.isType(BOOLEAN, INT32, INT64, FLOAT, DOUBLE, BASE64)) {
                    isCommonCheckersUsed = true
                    checkers.add(schema.dataType.typeCode.name)
                }
                addObjectChecker()
                addEnumChecker()

                addFormatChecker()
                addPatternChecker()
                addLengthChecker(schema.minLength, "min")
                addLengthChecker(schema.maxLength, "max")
            }
            checkers.addAll(xValidations.lowPriorityCheckers)
            // exclusiveMinimum true turns minimum 5 into gt(5); otherwise it becomes ge(5), and
            // maximum maps to lt or le in the same way.
            addMinMaxChecker(schema.minimum, if (schema.exclusiveMinimum == true) "gt" else "ge")
            addMinMaxChecker(schema.maximum, if (schema.exclusiveMaximum == true) "lt" else "le")
            addMultipleOfCheck()
            return checkers
        }

        private fun addArrayChecker() {
            val arrayType = schema.arrayType
            if (arrayType.uniqueItems) {
                isCommonCheckersUsed = true
                checkers.add("unique()")
            }
            if (arrayType.minItems != null) {
                isCommonCheckersUsed = true
                checkers.add("minItems(${arrayType.minItems})")
            }
            if (arrayType.maxItems != null) {
                isCommonCheckersUsed = true
                checkers.add("maxItems(${arrayType.maxItems})")
            }
            // genericParams[0] is the list's element type, which the nested collector uses when
            // mapping bound literals.
            val itemCheckers = nestedCheckers(arrayType.itemsSchema, type.genericParams[0])
            if (itemCheckers.isNotEmpty()) {
                isCommonCheckersUsed = true
                checkers.add("items(" + itemCheckers.joinToString(", ") + ")")
            }
        }

        private fun addMapChecker() {
            // genericParams[1] is the map's value type; map keys get no checkers.
            val itemCheckers = nestedCheckers(schema.mapType.valuesSchema, type.genericParams[1])
            if (itemCheckers.isNotEmpty()) {
                isCommonCheckersUsed = true
                checkers.add("mapValues(" + itemCheckers.joinToString(", ") + ")")
            }
        }

        /**
         * Parameters are skipped, and so are objects with no fields unless they are oneOf, since
         * their validator would have nothing to check.
         */
        private fun addObjectChecker() {
            if (schema.isObject && schema !is Parameter) {
                if (schema.objectType.fields.isEmpty() && schema.objectType.isOneOf.not()) return
                checkers.add(getObjectChecker(schema.objectType))
            }
        }

        private fun nestedCheckers(schema: DataSchema, type: ClassCd) = CheckersCollector(fieldCm, schema, type, level + 1).collect()

        private fun addEnumChecker() {
            // Needs addDataTypeValidations; the generated call allows exactly the values of the
            // generated enum class.
            if (schema.isEnum && addDataTypeValidations) {
                val enumClass = getClass(enumTypeOfCode, schema.dataType)
                dependencies.add(enumClass)
                checkers.add("allow(${enumClass.className}.values())")
                isCommonCheckersUsed = true
            }
        }

        private fun addPatternChecker() {
            if (schema.pattern.isNullOrEmpty()) return
            // The regex is compiled once into a static field named after the field description
            // plus _PATTERN, and the checker list refers to that field.
            val checkerName = "${description}_PATTERN"
            dependencies.add("java.util.regex.Pattern")
            // Backslashes are escaped before quotes so the backslashes added for quotes are not
            // doubled, e.g. a\d" becomes a\\d\" inside the Java literal.
            val fixedPattern: String = schema.pattern!!.replace("\\", "\\\\").replace("\"", "\\\"")
            // When an invalid-pattern code is set, it is passed as a second argument to matches.
            val errorCodeParam = schema.invalidPatternCode?.let { ", \"$it\"" } ?: ""
            addCheckerField(checkerName, "matches(Pattern.compile(\"$fixedPattern\")$errorCodeParam)")
            isCommonCheckersUsed = true
            checkers.add(checkerName)
        }

        private fun addMultipleOfCheck() {
            if (schema.multipleOf == null) return
            // The value is passed as a quoted string, whatever its numeric form.
            checkers.add("multipleOf(\"${schema.multipleOf}\")")
            isCommonCheckersUsed = true
        }

        private fun addMinMaxChecker(value: String?, operator: String) {
            if (value.isNullOrEmpty()) return
            // In typed mode the literal goes with a factory reference, such as Integer::valueOf
            // for java.lang numbers or BigDecimal::new for other types; otherwise mapping converts
            // the literal to the field's Java type.
            if (addDataTypeValidations) {
                val type = getClass(schema.dataType)
                val constructor = if (schema.dataType.isNumber && type.packageName == "java.lang") "valueOf" else "new"
                dependencies.add(type)
                checkers.add("$operator(" + ValueCm.escaped(value) + ", " + type.className + "::$constructor)")
            } else {
                checkers.add("$operator(" + mapping().from(value).to(this.type) + ")")
            }
            isCommonCheckersUsed = true
        }

        private fun addLengthChecker(length: Int?, kind: String) {
            if (length == null) return
            isCommonCheckersUsed = true
            checkers.add("${kind}Length($length)")
        }

        private fun addFormatChecker() {
            // Only formats that have a registered validator produce a checker; other formats are
            // ignored.
            val validator = schema.format?.let { validationParams.formatValidators.getValidator(it) }
            if (validator != null) {
                checkers += toJavaExpr(validator)
            }
        }

        /**
         * Adds a static final field on the generated validator class, not on the DTO, typed as a
         * checker of testedType, which defaults to String.
         */
        private fun addCheckerField(checkerName: String, checkerValue: String, testedType: ClassCd = Java.string()) {
            classCm.fields.add(checkerName, classLocator(VALIDATION_CHECKER).getGeneric(testedType)) {
                isFinal = true
                isStatic = true
                value = checkerValue
            }
        }
    }

    /**
     * Turns a list of data constraints into checker expressions split by priority, where dataType
     * is the tested Java type used for named rule beans.
     */
    inner class ConstraintCheckers(private val dataType: ClassCd, private val directives: List<DataConstraint>) {

        /**
         * A priority of 0 or below counts as high; a null priority makes the !! throw.
         */
        val highPriorityCheckers: List<String>
            get() = getCheckers { it.priority!! <= 0 }

        val lowPriorityCheckers: List<String>
            get() = getCheckers { it.priority!! > 0 }

        private fun getCheckers(predicate: (DataConstraint) -> Boolean): List<String> =
            directives.filter(predicate).sortedBy { it.priority }.map {
                addCheckIf(addCustomInvalidCode(toJavaExpr(it), it), it)
            }

        private fun addCheckIf(checkExpr: String, constraint: DataConstraint): String {
            constraint.ifExpression?.let {
                return try {
                    val ifExp = toJavaExpr(ConditionParser(it).parse())
                    "checkIf($checkExpr, $ifExp)"
                } catch (e: Exception) {
                    // If the condition cannot be parsed, the error is logged and the check is
                    // emitted without its condition.
                    log.error("Ignore if expression '${it}", e)
                    checkExpr
                }
            }
            return checkExpr
        }

        private fun addCustomInvalidCode(checkExpr: String, constraint: DataConstraint): String {
            constraint.errorCode?.let {
                val enumItem = enumItem(VALIDATION_ERROR_CODE_ENUM, it)
                val cd = getClass(VALIDATION_CHECKER) as ClassCm
                // Marks the checker class's withError(errorCode) method as used, because the
                // generated expression calls it.
                cd.methods["withError(errorCode)"].markAsUsed()
                return "$checkExpr.withError(${enumItem.name})"
            }
            return checkExpr
        }

        private fun toJavaExpr(condition: Condition): String = when (condition) {
            is ConditionItem -> toJavaExpr(condition)
            is ConditionExpression -> "${condition.operation.name.lowercase()}(${condition.items.joinToString { toJavaExpr(it) }})"
            else -> throw IllegalStateException("Can't handle condition ${condition.javaClass}")
        }

        private fun toJavaExpr(condition: ConditionItem): String {
            // "operationId[a|b]" turns into OPERATION_ID_ENUM items, one item alone or several
            // inside or(...); the code expects a closing bracket after the list.
            return if (condition.code.startsWith("operationId[")) {
                val opsList = condition.code.substring(condition.code.indexOf('[') + 1, condition.code.indexOf(']'))
                val ops = opsList.split("|").map { enumItem(OPERATION_ID_ENUM, it.trim(), false).toString() }
                if (ops.size == 1) ops[0] else "or(" + ops.joinToString(", ") + ")"
            } else {
                // Any other code is a CONDITION_ENUM item, which needs the condition-resolver bean
                // at run time.
                conditionResolverNeeded = true
                enumItem(CONDITION_ENUM, condition.code, false).toString()
            }
        }

        private fun toJavaExpr(constraint: DataConstraint): String =
            when (constraint) {
                is ValidationDirective -> toJavaExpr(constraint.pointer)
                is DictionaryConstraint -> makeDictionaryCheckExpr(constraint)
                is RuleConstraint -> makeRuleCheckExpr(constraint)
                is ConditionConstraint -> makeCompareCheckExpr(constraint.expression)
                is CheckerRef -> toJavaExpr(ValidatorPointer.of(constraint))
                is RequiredConstraint -> "required()"
                else -> throw IllegalStateException("Unsupported directive: ${constraint.javaClass}")
            }

        private fun makeRuleCheckExpr(rule: RuleConstraint): String {
            // A configured rule checker comes first; without one, an unknown rule throws unless
            // named beans are allowed as rule validators.
            val validator = validationParams.ruleCheckers.getValidator(rule.ruleCode)
            if (validator != null) {
                return toJavaExpr(validator)
            }
            if (!validationParams.useNamedBeanAsRuleValidator) {
                throw IllegalStateException(
                    """
                    |Unknown constraint rule: ${rule.ruleCode}
                    |See https://docs.example/guides/validations to get know how to handle rule constraints.""".trimMargin()
                )
            }
            // The bean field is named from the rule code and added only once per class, so
            // repeated rules reuse one Spring-qualified field.
            val checkerName = nameMapper.toFieldName(rule.ruleCode)
            if (!classCm.fields.any { it.name == checkerName }) {
                classCm.fields.add(checkerName, getClass(VALIDATION_CHECKER).withGeneric(dataType)) {
                    addAnnotation(Spring.qualifier(rule.ruleCode))
                }
            }
            return checkerName
        }

        private fun makeCompareCheckExpr(compare: String): String {
            val exp = CompareExpression.parse(compare, model)
            // In typed mode a String-to-type mapper for the first field is passed so both compared
            // values can be converted before comparing.
            return if (addDataTypeValidations)
                "${exp.operator}(${getDescriptionField(exp.field1)}, ${getDescriptionField(exp.field2)}, ${getDeserializeMapper(exp.field1)})"
            else
                "${exp.operator}(${getDescriptionField(exp.field1)}, ${getDescriptionField(exp.field2)})"
        }

        private fun makeDictionaryCheckExpr(constraint: DictionaryConstraint): String =
            mapping().to(getClass(VALIDATION_CHECKER).withGeneric(Java.string())).from(getEnumRef(constraint)).make()

        private fun getEnumRef(constraint: DictionaryConstraint): FieldCm =
            enumItem(VALIDATION_DICTIONARY_CODE_ENUM, constraint.dictionaryCode).let {
                it.ownerClass.asExpression(it.name)
            }

        private fun getDeserializeMapper(schema: DataSchema): String = mapping().to(schema.dataType).from(Java.string()).make()
    }

    private fun toJavaExpr(pointer: ValidatorPointer): String {
        // This marker class name means the checker is a static field of the common checkers,
        // returned bare and resolved by the star import added at the end.
        if ("VALIDATION_COMMON_CHECKERS" == pointer.classCanonicalName) {
            isCommonCheckersUsed = true
            return pointer.staticField!!
        }
        val validatorClass = ClassCd.of(pointer.classCanonicalName)
        dependencies.add(pointer.classCanonicalName)
        if (pointer.staticField != null) return validatorClass.className + '.' + pointer.staticField
        // DI beans are injected as fields; other validators are fetched from the context at run
        // time, and a given method turns either into a method reference.
        val validatorObject = if (pointer.isDiBean) injectDependency(validatorClass).name else "ctx.getBean(${validatorClass.className}.class)"
        return if (pointer.method != null) "$validatorObject::${pointer.method}" else validatorObject
    }

    /**
     * Static imports are star imports of the whole enum; pass false when the emitted text
     * qualifies items with the enum class.
     */
    private fun enumItem(typeOfCode: TypeOfCode<*>, itemValue: String, staticImport: Boolean = true): EnumItemCm {
        val enumClass = classLocator(typeOfCode).declared
        if (staticImport) {
            dependencies.add(enumClass, "*")
        } else {
            dependencies.add(enumClass)
        }
        // Each item stores its source text as an escaped string value, except dictionary codes,
        // which keep only the constant name.
        return enumClass.addEnumItem(nameMapper.toConstantName(itemValue), true).also {
            if (typeOfCode != VALIDATION_DICTIONARY_CODE_ENUM) {
                it.value = ValueCm.escaped(itemValue)
            }
        }
    }

    /**
     * Every schema used here must carry this additive as a String; otherwise the cast throws.
     */
    private fun getDescriptionField(schema: DataSchema): String = schema.getAdditive("DESCRIPTION_FIELD_NAME") as String

}
