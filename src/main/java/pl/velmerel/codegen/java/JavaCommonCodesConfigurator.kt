/*
 * Configures the shared EnumValue interface: an abstract getValue and a static fromValue that
 * looks up an enum constant by its value.
 */
package pl.velmerel.codegen.java

import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codemodel.model.java.ClassKind

/**
 * Configures the classes shared by all Java modules.
 */
class JavaCommonCodesConfigurator : JavaGeneratorBuilder.Delegate() {
    override fun configure() {
        typeOfCode(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE) {
            className.fixed = "EnumValue"
            onImplementation {
                // As an interface with no body for getValue, the interface leaves each
                // implementing enum to supply that method.
                kind = ClassKind.INTERFACE
                methods.add("getValue") {
                    resultType = Java.string()
                }
                methods.add("fromValue") {
                    // T is bounded by this interface, so the body can call getValue on each
                    // constant; e.g. fromValue("a", Color.class) returns the Color item whose
                    // value is "a".
                    val enumType = Java.genericParamT().withSuper(classCm)
                    // Static, so callers pass the enum class explicitly rather than an instance.
                    isStatic = true
                    resultType = enumType
                    params.add("value", Java.string())
                    params.add("enumClass", Java.classType(enumType))
                    // An unknown value throws, so Spring reports a conversion failure for it.
                    implBody = """
                        for (T item : enumClass.getEnumConstants()) {
                            if (item.getValue().equals(value)) {
                                return item;
                            }
                        }
                        throw new IllegalArgumentException("Unknown value of " + enumClass.getSimpleName() + ": " + value);
                    """.trimIndent()
                }
            }
        }
    }
}
