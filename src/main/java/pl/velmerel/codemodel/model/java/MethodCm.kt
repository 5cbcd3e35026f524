/*
 * Mutable model of one Java method: owner, result type, parameters, annotations, body text, access
 * and modifiers. Setters return the same instance through also, so calls chain, and `of` runs a
 * builder lambda on a fresh instance. markAsUsed spreads the used flag to owner, result and
 * parameter types, while collectDependencies gathers referenced types into a caller-supplied
 * collection.
 */
package pl.velmerel.codemodel.model.java

import java.util.EnumSet

class MethodCm(
    var ownerClass: ClassCd? = null,
    var ownerInterface: ClassCd? = null,
    val name: String,
    var resultType: ClassCd? = null,
    val params: MutableList<FieldCm> = mutableListOf(),
    var annotations: MutableList<AnnotationCm>? = null,
    var implBody: String? = null,
    val implDependencies: MutableList<ClassCd> = mutableListOf(),
    var description: String? = null,
    var used: Boolean = false,
    var mapper: Boolean = false,
    var accessModifier: AccessModifier = AccessModifier.PUBLIC,
    val modifiers: MutableSet<MethodModifier> = EnumSet.noneOf(MethodModifier::class.java),
) {

    /**
     * When both owners are set, the interface wins.
     */
    val owner get() = ownerInterface ?: ownerClass
    val paramTypes get() = params.map { it.type }

    /**
     * False whenever ownerClass is null, since the safe call yields null.
     */
    fun isConstructor() = name == ownerClass?.className

    fun isPublic() = accessModifier == AccessModifier.PUBLIC
    fun isPrivate() = accessModifier == AccessModifier.PRIVATE

    @JvmOverloads
    fun staticModifier(set: Boolean = true) = also { modifiers.switch(MethodModifier.STATIC, set) }
    fun isStatic() = modifiers.contains(MethodModifier.STATIC)
    fun privateModifier() = also { accessModifier = AccessModifier.PRIVATE }

    /**
     * Parameter names are ignored; the type lists must match in order, so (int, String) differs
     * from (String, int).
     */
    fun matchNameAndParams(methodCm: MethodCm) =
        name == methodCm.name && paramTypes == methodCm.paramTypes

    fun setResultType(canonicalName: String) {
        resultType = ClassCd.of(canonicalName)
    }

    fun addParam(name: String, type: ClassCd) = also { this.params.add(type.asField(name)) }
    fun addParam(name: String, type: String) = also { this.params.add(name.asField(ClassCd.of(type))) }
    fun addParam(param: FieldCm) = also { this.params.add(param) }
    fun addParams(vararg params: FieldCm) = also { this.params.addAll(params) }
    fun addParams(params: List<FieldCm>) = also { this.params.addAll(params) }
    fun ownerClass(ownerClass: ClassCd) = also { this.ownerClass = ownerClass }

    /**
     * The flag is set before propagating, so any repeat call, even a re-entrant one, stops at
     * once.
     */
    fun markAsUsed() {
        if (!this.used) {
            this.used = true
            ownerClass?.markAsUsed()
            ownerInterface?.markAsUsed()
            this.resultType?.markAsUsed()
            this.params.forEach { it.markAsUsed() }
        }
    }

    fun annotations(annotations: MutableList<AnnotationCm>?) = also { this.annotations = annotations }
    fun addAnnotation(annotation: AnnotationCm) = also {
        // The list is created lazily on the first annotation.
        if (annotations != null) annotations?.add(annotation)
        else annotations = mutableListOf(annotation)
    }

    fun description(description: String?) = also { this.description = description }
    fun resultType(resultType: ClassCd?) = also { this.resultType = resultType }
    fun implBody(implBody: String?) = also { this.implBody = implBody }
    /**
     * Unlike markAsUsed, this only writes the flag and marks no related types.
     */
    fun used(used: Boolean) = also { this.used = used }
    fun addImplDependencies(vararg dependencies: ClassCd) = also { this.implDependencies.addAll(dependencies) }
    /**
     * Owners are not collected; whether duplicates survive depends on the collection the caller
     * passes.
     */
    fun collectDependencies(dependencies: MutableCollection<ClassCd>) {
        resultType?.collectDependencies(dependencies)
        params.forEach { it.collectDependencies(dependencies) }
        annotations?.forEach { it.collectDependencies(dependencies) }
        implDependencies.forEach { it.collectDependencies(dependencies) }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun of(name: String, builder: MethodCm.() -> Unit = {}) = MethodCm(name = name).apply(builder)
    }
}
