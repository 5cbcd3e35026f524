package pl.velmerel.codegen.java

import pl.velmerel.codegen.java.base.FieldCmList

/**
 * A method; one named like its class is a constructor.
 */
class MethodCm(val name: String) {

    lateinit var ownerClass: ClassCd

    val owner: ClassCd
        get() = ownerClass

    /**
     * The result type; null or void for none.
     */
    var resultType: ClassCd? = null
        @JvmName("resultType") set

    fun setResultType(resultType: ClassCd?) {
        this.resultType = resultType
    }

    val params = FieldCmList()
    val annotations: MutableList<AnnotationCm> = mutableListOf()
    val throwExceptions: MutableList<ClassCd> = mutableListOf()

    /**
     * The body; null for an abstract method.
     */
    var implBody: String? = null
        @JvmName("implBody") set

    fun setImplBody(implBody: String?) {
        this.implBody = implBody
    }

    /**
     * The classes that the body names.
     */
    val implDependencies = Dependencies()
    var accessModifier: AccessModifier = AccessModifier.PUBLIC
    var isStatic = false
    var isVarargs = false
    var description: String? = null
    var used = false

    /**
     * A mapper method maps its parameters to its result type, for other code to call.
     */
    var mapper = false

    fun registerAsMapper() {
        mapper = true
    }

    fun isConstructor() = name == ownerClass.simpleClassName

    fun markAsUsed() {
        if (!used) {
            used = true
            ownerClass.markAsUsed()
            resultType?.markAsUsed()
            params.forEach { it.type.markAsUsed() }
        }
    }

    fun collectDependencies(dependencies: Dependencies) {
        resultType?.collectDependencies(dependencies)
        params.forEach { it.collectDependencies(dependencies) }
        annotations.forEach { it.collectDependencies(dependencies) }
        throwExceptions.forEach { it.collectDependencies(dependencies) }
        dependencies.addAll(implDependencies)
    }

    override fun toString() = "$name(${params.joinToString()}): $resultType"
}
