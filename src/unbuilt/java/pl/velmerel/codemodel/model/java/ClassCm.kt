/*
 * Models a Java class, interface or enum under construction, holding its imports, supertypes,
 * fields, methods, enum items and annotations. A used flag drives what gets generated: markAsUsed
 * spreads it to interfaces, non-mapper methods and fields. Each add or set method also marks the
 * new member at once if the class is already used, so members added before or after marking end up
 * in the same state. methodsToGenerate then returns only the marked methods.
 */
package pl.velmerel.codemodel.model.java

import java.util.EnumSet

open class ClassCm private constructor(
    name: ClassName,
    override var kind: ClassKind = ClassKind.CLASS,
    override var genericParams: MutableList<ClassCd>? = null,
    genericClass: ClassCd? = null,
    superClass: ClassCd? = null,
    val imports: MutableSet<String> = linkedSetOf(),
    val interfaces: MutableList<ClassCd> = mutableListOf(),
    val fields: MutableList<FieldCm> = mutableListOf(),
    val methods: MutableList<MethodCm> = mutableListOf(),
    val enumItems: MutableList<EnumItemCm> = mutableListOf(),
    val annotations: MutableList<AnnotationCm> = mutableListOf(),
    var description: String? = null,
    private val modifiers: MutableSet<ClassModifier> = EnumSet.noneOf(ClassModifier::class.java),
) : ClassDefBase(name, genericClass), ClassCd {

    constructor(packageName: String?, className: String) :
            this(ClassName(className, packageName))

    override fun markAsUsed() {
        // Skipping an already-used class keeps repeated calls from walking the members again.
        if(!used) {
            super.markAsUsed()
            interfaces.forEach { it.markAsUsed() }
            // Mapper methods are skipped here and in addMethod, so they appear in
            // methodsToGenerate only if other code marks them.
            methods.filter { !it.mapper }.forEach { it.markAsUsed() }
            fields.forEach { it.markAsUsed() }
        }
    }

    val methodsToGenerate: List<MethodCm>
        get() = methods.filter { it.used }

    /**
     * Replacing the superclass marks the new one when this class is used, but does not unmark the
     * previous one.
     */
    override var superClass: ClassCd? = superClass
        set(type) {
            field = type
            if (used) {
                field?.markAsUsed()
            }
        }

    @JvmOverloads
    fun abstractModifier(set: Boolean = true) {
        modifiers.switch(ClassModifier.ABSTRACT, set)
    }

    val isAbstract: Boolean
        get() = modifiers.contains(ClassModifier.ABSTRACT)

    /**
     * Appends to an existing list or creates one, and returns this so calls can be chained.
     */
    fun addGenericParams(vararg genericParams: ClassCd): ClassCm {
        if (this.genericParams != null) {
            this.genericParams!! += genericParams
        } else {
            this.genericParams = genericParams.asList().toMutableList()
        }
        return this
    }

    fun addImport(importEntry: String) {
        // Rejects entries with no dot or a leading dot, such as "List" or ".List";
        // "java.util.List" passes, and the set drops duplicates.
        if(importEntry.indexOf('.') <= 0) {
            throw IllegalArgumentException("Illegal import entry '$importEntry'")
        }
        imports += importEntry
    }

    fun removeImport(importEntry: String) {
        imports -= importEntry
    }

    fun addInterface(implementedInterface: ClassCd) {
        interfaces.add(implementedInterface)
        if (used) {
            implementedInterface.markAsUsed()
        }
    }

    fun addAnnotation(annotation: AnnotationCm): ClassCm {
        annotations += annotation
        return this
    }

    fun addField(fieldCm: FieldCm): FieldCm {
        // A field with a name that is already present throws rather than replacing the existing
        // field.
        return when (fields.firstOrNull { it.name == fieldCm.name }) {
            null -> {
                fields.add(fieldCm)
                if (used) {
                    fieldCm.markAsUsed()
                }
                fieldCm
            }
            else -> throw IllegalStateException("field ${fieldCm.name} already exists")
        }
    }

    @JvmOverloads
    fun addField(name: String, type: ClassCd, builder: FieldCm.() -> Unit = {}): FieldCm {
        return addField(type.asField(name, builder))
    }

    /**
     * Conflicts are decided by matchNameAndParams; ownerClass is set only once the method is
     * accepted.
     */
    fun addMethod(methodCm: MethodCm) = when (val exists = methods.firstOrNull { it.matchNameAndParams(methodCm) }) {
        null -> {
            methodCm.ownerClass = this
            methods.add(methodCm)
            if (used && !methodCm.mapper) {
                methodCm.markAsUsed()
            }
        }

        else -> throw IllegalStateException("Can't add method: $methodCm; is in conflict with $exists")
    }

    fun addMethod(name: String, builder: MethodCm.() -> Unit) =
        addMethod(MethodCm.of(name, builder))

    @JvmOverloads
    fun addEnumItem(item: String, sort: Boolean = false): EnumItemCm {
        if (!isEnum()) {
            throw IllegalStateException("Class $className is not an enum")
        }
        val exists = this.enumItems.firstOrNull { it.name == item }
        if(exists != null) {
            return exists
        }
        return EnumItemCm(this, item).apply {
            enumItems.add(this)
            if(sort) {
                enumItems.sortBy { it.name }
            }
        }
    }

    /**
     * Matches on the model object by equality, not on the field name.
     */
    fun getField(schema: Any): FieldCm {
        return fields.firstOrNull { it.model == schema }
            ?: throw IllegalStateException("No field found for: $schema, in class: $this")
    }

    /**
     * Returns the first method with this name, so with overloads the earliest added wins.
     */
    fun getMethod(name: String): MethodCm {
        return methods.firstOrNull { it.name == name }
            ?: throw IllegalStateException("No $name method found in class: $this")
    }
}
