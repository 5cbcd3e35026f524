/*
 * Describes one Java field for code generation: type, name, optional value, annotations, access
 * level, modifiers and an attached model object. Setters change this instance and return it for
 * chaining, while withModel and alias build new instances. Dependency collection and usage marking
 * pass on to the type and to each annotation.
 */
package pl.velmerel.codemodel.model.java

import java.util.EnumSet
import pl.velmerel.codemodel.model.java.AccessModifier.PRIVATE
import pl.velmerel.codemodel.model.java.AccessModifier.PUBLIC
import pl.velmerel.codemodel.model.java.FieldModifier.FINAL
import pl.velmerel.codemodel.model.java.FieldModifier.STATIC
import pl.velmerel.codemodel.model.java.FieldModifier.TRANSIENT

class FieldCm(
    var type: ClassCd,
    var name: String? = null,
    var value: ValueCm? = null,
    var annotations: MutableList<AnnotationCm>? = null,
    var model: Any? = null,
    var description: String? = null,
    accessModifier: AccessModifier = PRIVATE,
    private val modifiers: MutableSet<FieldModifier> = EnumSet.noneOf(FieldModifier::class.java),
    private var nonnull: Boolean = false
) {

    /**
     * Only setPublic changes this after construction, so no setter here returns a field to
     * PRIVATE.
     */
    var accessModifier: AccessModifier = accessModifier
        private set

    companion object {

        @JvmStatic
        @JvmOverloads
        fun of(name: String, type: ClassCd, builder: FieldCm.() -> Unit = {}): FieldCm {
            return name.asField(type).apply(builder)
        }

        @JvmStatic
        fun stringValue(value: String): FieldCm = FieldCm(ClassCd.stringType(), value = ValueCm.escaped(value))
    }

    fun withModel(model: Any): FieldCm {
        // Copies the annotation list and modifier set so later edits to one field leave the other
        // alone, while the type, value and annotation objects stay shared.
        return FieldCm(type, name, value, annotations?.toMutableList(), model, description, accessModifier, EnumSet.copyOf(modifiers), nonnull)
    }

    fun alias(name: String): FieldCm {
        // Keeps only the type and the new name, so value, annotations, modifiers and nonnull go
        // back to their defaults and the alias is private.
        return FieldCm(type, name)
    }

    fun collectDependencies(dependencies: MutableCollection<ClassCd>) {
        type.collectDependencies(dependencies)
        annotations?.forEach { it.collectDependencies(dependencies) }
    }

    fun markAsUsed() {
        type.markAsUsed()
        annotations?.forEach { it.markAsUsed() }
    }

    fun addAnnotation(annotation: AnnotationCm): FieldCm {
        // The list is created on the first add, so a field that never gets an annotation keeps
        // null.
        if (annotations != null) {
            annotations?.add(annotation)
        } else {
            annotations = mutableListOf(annotation)
        }
        return this
    }

    fun hasAnnotation(annotationClass: String): Boolean {
        // Matches by canonical name, such as "java.lang.Override"; a null list gives false.
        return annotations?.any { it.annotationClass.canonicalName == annotationClass } ?: false
    }

    fun assign(value: String): FieldCm = assign(ValueCm.value(value))

    fun assign(value: ValueCm): FieldCm {
        this.value = value
        return this
    }

    @JvmOverloads
    fun setNonnull(nonnull: Boolean = true): FieldCm {
        this.nonnull = nonnull
        return this
    }

    fun isNonnull(): Boolean = nonnull

    fun setPublic(): FieldCm {
        accessModifier = PUBLIC
        return this
    }

    fun isPrivate(): Boolean = accessModifier == PRIVATE

    @JvmOverloads
    fun setFinal(set: Boolean = true): FieldCm {
        modifiers.switch(FINAL, set)
        return this
    }

    fun isFinal(): Boolean = modifiers.contains(FINAL)

    @JvmOverloads
    fun setStatic(set: Boolean = true): FieldCm {
        modifiers.switch(STATIC, set)
        return this
    }

    fun isStatic(): Boolean = modifiers.contains(STATIC)

    @JvmOverloads
    fun setTransient(set: Boolean = true): FieldCm {
        modifiers.switch(TRANSIENT, set)
        return this
    }

    fun isTransient(): Boolean = modifiers.contains(TRANSIENT)

    override fun toString(): String = "$name: $type"
}
