/*
 * Serves as the base for builders that produce a method body as a string. makeImplementation first
 * creates the class name formatter and then stores the result of the subclass's makeImplBody on
 * methodCm. The helpers resolve types through context, inject component fields into classCm, and
 * add every referenced type to the method's implementation dependencies. Variable declarations are
 * appended as lines to codeBuf.
 */
package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.Dependencies
import pl.velmerel.codegen.java.FieldCm
import pl.velmerel.codegen.java.JavaNameMapper
import pl.velmerel.codegen.java.formatter.ClassNameFormatter
import pl.velmerel.codegen.java.formatter.CodeBuffer
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.toGetter

abstract class BaseMethodCmBuilder<T>(model: T) : MethodCmBuilder<T>(model) {

    /**
     * This is assigned only in makeImplementation; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var classNameFormatter: ClassNameFormatter
    val codeBuf = CodeBuffer()
    val nameMapper: JavaNameMapper
        get() = context.nameMapper
    /**
     * This forwards to methodCm, so each add lands directly on the method's implementation
     * dependencies.
     */
    val dependencies: Dependencies
        get() = methodCm.implDependencies
    val params: CodegenParams
        get() = context.params

    abstract fun makeImplBody(): String

    override fun makeImplementation() {
        // This must run before makeImplBody so the body code can use the formatter.
        classNameFormatter = ClassNameFormatter(classCm)
        methodCm.implBody = makeImplBody()
    }

    //-- TypeLocator --------------------------------------
    @JvmOverloads
    fun getClass(typeOfCode: Any, model: Any? = this.model): ClassCd {
        // A ClassCd is returned unchanged; any other key is resolved by context, using the
        // builder's own model by default.
        return if (typeOfCode is ClassCd) typeOfCode
        else context.getClass(typeOfCode, model)
    }

    fun classLocator(typeOfCode: Any): ClassLocator = context.classLocator(typeOfCode).model(model)

    //-- MappingExpressionBuilder --------------------------------------
    @JvmOverloads
    fun mapping(model: Any? = this.model) = MappingExpressionBuilder(context, model, dependencies)

    //-- Class dependencies --------------------------------------
    @JvmOverloads
    fun injectDependency(classCd: ClassCd, fieldName: String? = null) = classCm.injectDependency(classCd, fieldName)

    /**
     * Returns the name of the field that injectDependency gives for the resolved class.
     */
    @JvmOverloads
    fun componentRef(typeOfCode: Any, fieldName: String? = null): String =
        injectDependency(getClass(typeOfCode), fieldName).name

    /**
     * For example, if the injected field is named repo, callExp "save(x)" gives "repo.save(x)".
     */
    fun callComponent(typeOfCode: Any, callExp: String) = "${injectDependency(getClass(typeOfCode)).name}.$callExp"

    /**
     * Each path segment is first mapped to a field name, and toGetter then builds the chain from
     * those names.
     */
    fun getter(vararg path: String) = toGetter(path.map { nameMapper.toFieldName(it) })

    //-- Var --------------------------------------
    fun addVarDeclaration(field: FieldCm) = addVarDeclaration(field.name, field.type, field.value.toString())

    /**
     * Records varType as a dependency, appends one declaration line, and returns varName so
     * callers can use it in later expressions.
     */
    fun addVarDeclaration(varName: String, varType: ClassCd, varExp: String): String {
        dependencies.add(varType)
        // The literal "new" is a marker that is replaced by a no-argument constructor call on
        // varType's simple name.
        val fixedVarExp = if (varExp == "new") varType.newExp().toString() else varExp
        codeBuf.addLines("${varType.className} $varName = $fixedVarExp;")
        return varName
    }

    /**
     * Records the Optional type so that the bare name Optional in the returned text is covered.
     */
    fun ofNullable(expression: String): String {
        dependencies.add(Java.optional())
        return "Optional.ofNullable($expression)"
    }
}
