package pl.velmerel.codegen.java

import pl.velmerel.codegen.java.base.FieldCmList
import pl.velmerel.codegen.java.internal.ClassName
import pl.velmerel.codemodel.model.java.ClassKind

/**
 * A class to generate, with its members.
 */
class ClassCm(
    name: ClassName,
    forceGeneration: Boolean = false,
    /**
     * The class that this nested class stands in.
     */
    val outerClass: ClassCm? = null
) : ClassCd(name, forceGeneration = forceGeneration) {

    constructor(className: String, packageName: String?, forceGeneration: Boolean = false) :
            this(ClassName(className, packageName), forceGeneration)

    override var kind: ClassKind = ClassKind.CLASS
    override var genericParams: MutableList<ClassCd> = mutableListOf()
    override var superClass: ClassCd? = null
    var accessModifier: AccessModifier = AccessModifier.PUBLIC
    var isAbstract = false
    var description: String? = null
    val interfaces: MutableList<ClassCd> = mutableListOf()
    val annotations: MutableList<AnnotationCm> = mutableListOf()
    val fields = FieldCmList()
    val methods = MethodCmList(this)
    val enumItems: MutableList<EnumItemCm> = mutableListOf()
    val nestedClasses: MutableList<ClassCm> = mutableListOf()

    /**
     * The fields of the components that the class gets injected, in order.
     */
    val injectedDependencies: MutableList<FieldCm> = mutableListOf()

    /**
     * The imports of the file that holds the class; the class itself keeps its simple name.
     */
    val imports: Imports
        get() = outerClass?.imports ?: Imports(packageName, collectAllDependencies(Dependencies().add(this)))

    fun addGenericParams(vararg genericParams: ClassCd) = apply { this.genericParams += genericParams }

    fun addAnnotation(annotation: AnnotationCm) = apply { annotations += annotation }

    /**
     * A final field of an injected component, named after its class unless [fieldName] is given; the same
     * component is injected once.
     */
    @JvmOverloads
    fun injectDependency(classCd: ClassCd, fieldName: String? = null): FieldCm {
        val name = fieldName ?: classCd.simpleClassName.replaceFirstChar { it.lowercaseChar() }
        return injectedDependencies.firstOrNull { it.name == name } ?: fields.add(name, classCd) {
            isFinal = true
        }.also { injectedDependencies += it }
    }

    fun addNestedClass(name: String): ClassCm =
        ClassCm(ClassName("$className.$name", packageName), outerClass = this).also { nestedClasses += it }

    /**
     * The classes that the class and its nested classes name.
     */
    fun collectAllDependencies(dependencies: Dependencies = Dependencies()): Dependencies {
        genericParams.forEach { it.superClass?.collectDependencies(dependencies) }
        superClass?.collectDependencies(dependencies)
        interfaces.forEach { it.collectDependencies(dependencies) }
        annotations.forEach { it.collectDependencies(dependencies) }
        fields.forEach { it.collectDependencies(dependencies) }
        methods.forEach { it.collectDependencies(dependencies) }
        enumItems.forEach { item -> item.value?.let { dependencies.addAll(it.dependencies) } }
        nestedClasses.forEach { it.collectAllDependencies(dependencies) }
        return dependencies
    }
}

/**
 * The methods of a class.
 */
class MethodCmList(private val owner: ClassCm) : ArrayList<MethodCm>() {

    @JvmOverloads
    fun add(name: String, builder: MethodCm.() -> Unit = {}): MethodCm {
        val method = MethodCm(name)
        method.ownerClass = owner
        method.builder()
        add(method)
        return method
    }
}

/**
 * An item of an enum, with the arguments of its constructor.
 */
class EnumItemCm @JvmOverloads constructor(val name: String, val value: ValueCm? = null)

/**
 * A `package-info.java` file: the annotations of a package.
 */
class PackageInfoCm(val packageName: String, val baseDir: String, val annotations: List<AnnotationCm> = emptyList())

/**
 * The class of a canonical name.
 */
fun asClassCd(canonicalName: String): ClassCd = ClassCd.of(canonicalName)
