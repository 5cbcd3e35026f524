package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.java.JavaCommonTypeOfCode
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.libs.Java

/**
 * Builds the static method that writes a parameter value as the text that EnumValueConverter and
 * Spring's conversion read back.
 */
class SerializationUtilsBuilder : ClassCmBuilderTemplate<Any?>() {

    override fun makeImplementation() {
        val enumValue = getClass(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE).className
        methods.add("toParamValue") {
            isStatic = true
            resultType = Java.string()
            params.add("value", Java.objectType())
            // An EnumValue gives its value, a collection its items joined with commas, anything
            // else String.valueOf, so null gives "null".
            implBody = """
                if (value instanceof $enumValue) {
                    return (($enumValue) value).getValue();
                }
                if (value instanceof Collection) {
                    return ((Collection<?>) value).stream().map(${classCm.className}::toParamValue).collect(Collectors.joining(","));
                }
                return String.valueOf(value);
            """.trimIndent()
            implDependencies.add(getClass(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE), Java.collectors())
            implDependencies.add("java.util.Collection")
        }
    }
}
