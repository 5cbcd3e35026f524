/*
 * Builds Java source text that converts source fields, a literal string or another builder's
 * result into a target type. A caller sets the target with to() before make, makeField or
 * makeValue, and picks a source with one of the from overloads. When a field list is set, make
 * always uses it and ignores the string. Building also has side effects: mapper owners and needed
 * types are added to dependencies, and instance mappers are injected as fields into the context's
 * class model.
 */
package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.Dependencies
import pl.velmerel.codegen.java.FieldCm
import pl.velmerel.codegen.java.MethodCm
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.formatter.ClassNameFormatter
import pl.velmerel.codegen.java.libs.Java

@Suppress("unused")
class MappingExpressionBuilder(private val context: BuildContext<*>, private val model: Any?, private val dependencies: Dependencies) {

    /**
     * Read by make and makeField, so calling them before to() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _to: ClassCd
    private var _from: List<FieldCm>? = null
    private var _fromString: String? = null
    private val classCm: ClassCm = context.classCm
    private val classNameFormatter: ClassNameFormatter = dependencies.classNameFormatter

    fun to(to: ClassCd): MappingExpressionBuilder {
        _to = to
        return this
    }

    fun to(typeOfCode: Any): MappingExpressionBuilder {
        _to = getClass(typeOfCode)
        return this
    }

    fun from(from: List<FieldCm>): MappingExpressionBuilder {
        _from = from
        return this
    }

    fun from(from: FieldCm): MappingExpressionBuilder {
        return from(listOf(from))
    }

    fun from(typeOfCode: Any): MappingExpressionBuilder {
        return from(getClass(typeOfCode).asField(null))
    }

    fun from(typeOfCode: Any, valueExp: String): MappingExpressionBuilder {
        return from(getClass(typeOfCode).asExpression(valueExp))
    }

    fun from(from: String): MappingExpressionBuilder {
        _fromString = from
        return this
    }

    /**
     * The nested builder's expression becomes the value of a field, so the outer call passes it
     * inline, and because the value is non-null, no method reference is produced.
     */
    fun from(transformationBuilder: MappingExpressionBuilder): MappingExpressionBuilder {
        _from = listOf(transformationBuilder.makeField())
        return this
    }

    fun makeField(name: String? = null): FieldCm {
        return _to.asField(name).setValue(make())
    }

    fun makeValue(): ValueCm {
        return ValueCm.value(make(), dependencies)
    }

    fun make(): String {
        _from?.let { from ->
            // method references are used only when a single source is an unnamed field without a value
            val allowMethodReference = !(from hasOne { !it.isUnnamed || it.value != null })
            // With two or more fields, hasOne is false and the flag is true, but makeCall still
            // emits an ordinary call because it needs exactly one field.
            makeTransformation(_to, from, allowMethodReference = allowMethodReference)?.let { return it }
        }
        return makeValueTransformation(_to, _fromString)
    }

    /**
     * Calls make when the target is set, so printing also registers dependencies and injected
     * fields.
     */
    override fun toString(): String {
        return if (this::_to.isInitialized) {
            make()
        } else {
            "[to: null; from: $_from; fromString: $_fromString]"
        }
    }

    /**
     * The order of the branches matters: collections first, then enum to String, then a single
     * field of the target type passed through unchanged, then a mapper lookup. Level numbers the
     * lambda variables in nested collections.
     */
    private fun makeTransformation(toType: ClassCd, from: List<FieldCm>, level: Int = 1, allowMethodReference: Boolean = false): String {
        return when {
            isCollectionTransformation(toType, from) -> makeCollectionTransformation(toType, from, level)
            toType == Java.string() && (from hasOne { it.type.isEnum })-> makeEnumToStringTransformation(from[0])
            listOf(toType) == from.map { it.type } -> makeTransformationParams(from)
            else -> {
                val mapper = context.findMapper(toType, from.map { it.type }, from.isNotEmpty())
                if (mapper == null) {
                    dependencies.add(toType)
                    "new ${toType.className}()"
                } else when {
                    // A mapper without parameters on the source's own class is called on the
                    // source itself, as in order.toDto().
                    mapper.params.isEmpty() && from hasOne { it.type == mapper.ownerClass }-> "${from[0].name}.${mapper.name}()"
                    mapper.isStatic -> {
                        dependencies.add(mapper.owner)
                        makeCall(className(mapper.owner), mapper.name, from, allowMethodReference)
                    }
                    else -> {
                        // The injected field's name becomes the receiver of the call.
                        val mapperField = classCm.injectDependency(mapper.owner)
                        makeCall(mapperField.name, mapper.name, from, allowMethodReference)
                    }
                }
            }
        }
    }

    private fun makeEnumToStringTransformation(from: FieldCm): String {
        // A nullable enum goes through Optional, so a null source gives null rather than throwing.
        return if (from.isNonnull) {
            "${from.name}.getValue()"
        } else {
            dependencies.add(Java.optional())
            dependencies.add(from.type)
            "Optional.ofNullable(${from.name}).map(${className(from.type)}::getValue).orElse(null)"
        }
    }

    private fun isCollectionTransformation(toType: ClassCd, from: List<FieldCm>): Boolean {
        // Only the first source is checked; any further fields are handed on to the item mapping.
        return (toType.isList && from[0].type.isList) || (toType.isMap && from[0].type.isMap)
    }

    private fun makeCollectionTransformation(toType: ClassCd, from: List<FieldCm>, level: Int): String {
        val isList = toType.isList
        // Index 0 is a list's element type and index 1 is a map's value type, so map keys stay as
        // they are.
        val toItemType = toType.genericParams[if (isList) 0 else 1]
        val fromItemType = from[0].type.genericParams[if (isList) 0 else 1]
        // Example: at level 1 the variable is "val" and at level 2 it is "val2", so a nested
        // lambda does not shadow the outer one.
        val varName = "val" + (if (level > 1) level else "")
        val itemFrom = listOf(fromItemType.asField(varName)) + from.subList(1, from.size)
        val itemTransformation = makeTransformation(toItemType, itemFrom, level + 1, true)
        val mapper = if (isList) {
            context.findMapper(LIST_R, listOf(LIST_T, FUN_T_R))
        } else {
            context.findMapper(MAP_KR, listOf(MAP_KT, FUN_T_R))
        }
        // A pass-through ("val") or a call containing a dot needs an explicit lambda, as in "val
        // -> val.toDto()". A method reference such as "Mapper::toB" has no dot and is passed as it
        // is.
        val itemTransformationValue = if (varName == itemTransformation || itemTransformation.contains('.')) {
            "$varName -> $itemTransformation"
        } else {
            itemTransformation
        }
        val methodCall = "${mapper.name}(${makeTransformationParams(listOf(from[0]))}, $itemTransformationValue)"
        return if (mapper.isStatic) {
            dependencies.add(mapper.owner)
            "${mapper.owner.className}.$methodCall"
        } else {
            val mapperField = classCm.injectDependency(mapper.owner)
            "${mapperField.name}.$methodCall"
        }
    }

    /**
     * Renders a literal for the type. Example: "5" for Long gives "5l", "3" for Double gives "3d",
     * while "3.5" stays the same. Any other type is mapped from a string-valued field.
     */
    private fun makeValueTransformation(type: ClassCd, value: String?): String {
        return when {
            value == null -> "null"
            type.canonicalName in setOf("java.lang.Integer", "java.lang.Short") -> value
            type == Java.string() -> "\"" + value + "\""
            type == Java.longBoxed() -> "${value}l"
            type == Java.boxedFloat() -> "${value}f"
            type == Java.boxedDouble() -> (if (value.contains('.')) value else "${value}d")
            type ==  Java.bigDecimal() -> "new BigDecimal(\"$value\")".also { dependencies.add(type) }
            type.canonicalName == "java.time.ZonedDateTime" -> "ZonedDateTime.parse(\"$value\")".also { dependencies.add(type) }
            type is ClassCm && type.isEnum -> "${className(type)}.${context.nameMapper.toConstantName(value)}"
            else -> makeTransformation(type, listOf(FieldCm.stringValue(value)))
        }
    }

    private fun makeTransformationParams(from: List<FieldCm>): String {
        // An unnamed field gives its value text and a named one its name. An unnamed field with a
        // null value throws NullPointerException.
        return from.joinToString(", ") { if (it.isUnnamed) it.value!!.toString() else it.name }
    }

    private fun makeCall(instance: String, method: String, from: List<FieldCm>, allowMethodReference: Boolean): String {
        if (allowMethodReference && from.size == 1) {
            return "$instance::$method"
        }
        val call = "$method(${makeTransformationParams(from)})"
        // A receiver of "this" gives a bare call.
        return if (instance == "this") call else "$instance.$call"
    }

    private fun getClass(typeOfCode: Any): ClassCd {
        return context.classLocator(typeOfCode).model(model).get()
    }

    private fun className(classCd: ClassCd): String = classNameFormatter.getClassName(classCd)

    /**
     * True only for a list of exactly one element that matches. An empty list or one with several
     * elements gives false.
     */
    private infix fun <T> List<T>.hasOne(predicate: (T) -> Boolean): Boolean {
        return size == 1 && predicate(this[0])
    }
}
