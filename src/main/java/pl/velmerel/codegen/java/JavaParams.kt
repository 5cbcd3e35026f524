package pl.velmerel.codegen.java

import kotlin.properties.Delegates

import pl.velmerel.codegen.CodeDecorator
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.base.IClassCmBuilder
import pl.velmerel.codegen.java.builders.AnnotatedBuilder
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codemodel.model.java.DefaultJavaNameMapper
import pl.velmerel.codemodel.model.java.JavaNameMapper

/**
 * Contains parameters for Java code generation.
 */
class JavaParams {

    /**
     * Defines a java name mapper.
     */
    var nameMapper: JavaNameMapper = DefaultJavaNameMapper()

    @JvmName("nameMapper")
    fun nameMapper(value: JavaNameMapper) = apply { nameMapper = value }

    /**
     * Defines a dependency injection builder that builds class constructors for dependency injection.
     */
    var dependencyInjectionBuilder: IClassCmBuilder<Any?> = Spring.diWithConstructorBuilder().priority(90)

    @JvmName("dependencyInjectionBuilder")
    fun dependencyInjectionBuilder(value: IClassCmBuilder<Any?>) = apply { dependencyInjectionBuilder = value }

    /**
     * Defines an annotation used to mark that the class is handled by a DI container.
     */
    var managedComponentBuilder: IClassCmBuilder<Any?>? = AnnotatedBuilder.by("org.springframework.stereotype.Component").priority(10)

    @JvmName("managedComponentBuilder")
    fun managedComponentBuilder(value: IClassCmBuilder<Any?>?) = apply { managedComponentBuilder = value }

    /**
     * Defines if the enum `fromValue` method should always be generated when the enum class is constructed.
     */
    var isAlwaysGenerateEnumFromValueMethod: Boolean = false

    @JvmName("isAlwaysGenerateEnumFromValueMethod")
    fun isAlwaysGenerateEnumFromValueMethod(value: Boolean) = apply { isAlwaysGenerateEnumFromValueMethod = value }

    /**
     * Defines a version of the java source/target code language.
     */
    var javaVersion: Int by Delegates.observable(pl.velmerel.javaVersion){ _,_,_ -> generatedAnnotationClass = defaultGeneratedAnnotationClass(javaVersion) }

    @JvmName("javaVersion")
    fun javaVersion(value: Int) = apply { javaVersion = value }

    /**
     * Defines an `@Generated` annotation class used to mark that the class was generated.
     * The annotation is added if the Generated strategy indicates the generated class.
     */
    var generatedAnnotationClass: String by Delegates.observable(defaultGeneratedAnnotationClass(javaVersion)){ _,_,_ -> generatedAnnotation = makeGeneratedAnnotation() }

    @JvmName("generatedAnnotationClass")
    fun generatedAnnotationClass(value: String) = apply { generatedAnnotationClass = value }

    /**
     * Defines an `@Generated` annotation value used to create `@Generated` annotations.
     */
    var generatedAnnotationValue: String by Delegates.observable("pl.velmerel.codegen"){ _,_,_ -> generatedAnnotation = makeGeneratedAnnotation() }

    @JvmName("generatedAnnotationValue")
    fun generatedAnnotationValue(value: String) = apply { generatedAnnotationValue = value }

    /**
     * Defines a `@Generated` constant annotation used to create the annotation and recognize generated classes.
     */
    var generatedAnnotation: AnnotationCm by Delegates.observable(makeGeneratedAnnotation()) { _,_,_ -> generatedMarkBuilder = makeGeneratedStrategy() }

    @JvmName("generatedAnnotation")
    fun generatedAnnotation(value: AnnotationCm) = apply { generatedAnnotation = value }

    /**
     * Defines a strategy used to mark non-nested classes with the `@Generated` annotation.
     */
    var generatedMarkBuilder: IClassCmBuilder<Any?> = makeGeneratedStrategy()

    @JvmName("generatedMarkBuilder")
    fun generatedMarkBuilder(value: IClassCmBuilder<Any?>) = apply { generatedMarkBuilder = value }


    /**
     * A list of [CodeDecorator] may be used to decorate the generated java code.
     */
    val codeDecorators = mutableListOf<CodeDecorator>()

    @JvmName("addCodeDecorator")
    fun addCodeDecorator(decorator: CodeDecorator) = apply {
        codeDecorators += decorator
    }

    /**
     * Configures the licence header added on top of source files.
     * The [licenceHeader] string is used to create the licence header at the beginning of generated source files.
     * An empty string removes the licence header.
     */
    @JvmName("licenceHeader")
    fun licenceHeader(licenceHeader: String) = apply {
        codeDecorators.removeIf { it is LicenceDecorator }
        if (licenceHeader.isNotEmpty()) {
            codeDecorators += LicenceDecorator(licenceHeader)
        }
    }

    /**
     * Defines a licence header added on top of generated source files.
     * Set value to modify the licence or set value to empty string to remove the licence.
     */
    var licenceHeader: String = ""
        set(value) {
            field = value
            licenceHeader(value)
        }

    private fun makeGeneratedAnnotation() = AnnotationCm(generatedAnnotationClass, ValueCm.escaped(generatedAnnotationValue))

    private fun makeGeneratedStrategy(): ClassCmBuilderTemplate<Any?> =
        AnnotatedBuilder(listOf(generatedAnnotation)) { classCm -> !classCm.isNested }.priority(100)
    private fun defaultGeneratedAnnotationClass(javaVersion: Int) =
        if (javaVersion > 8) {
            "javax.annotation.processing.Generated"
        } else {
            "javax.annotation.Generated"
        }

    fun copy(): JavaParams {
        val result = JavaParams()
            .nameMapper(nameMapper)
            .javaVersion(javaVersion)
            .dependencyInjectionBuilder(dependencyInjectionBuilder)
            .managedComponentBuilder(managedComponentBuilder)
            .isAlwaysGenerateEnumFromValueMethod(isAlwaysGenerateEnumFromValueMethod)
            .generatedAnnotationClass(generatedAnnotationClass)
            .generatedAnnotationValue(generatedAnnotationValue)
            .generatedAnnotation(generatedAnnotation)
            .generatedMarkBuilder(generatedMarkBuilder)
            .licenceHeader(licenceHeader)
        result.codeDecorators.clear()
        result.codeDecorators += codeDecorators
        return result
    }
}
