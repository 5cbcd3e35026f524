/*
 * Builds one enum model that exercises many formatting features at once and compares
 * ClassCmFormatter's output with the expected Java source. The model carries a description, an
 * annotation with an escaped and a raw value, and two items. It also has a final field, a private
 * constructor and a static generic varargs method. The remaining parts are a method using a
 * clashing and a nested type name, a star static import, and a nested interface.
 */
package pl.velmerel.codegen.java.formatter

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.EnumItemCm
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codemodel.model.java.ClassKind

class ClassCmFormatterTest {

    @Test
    fun `imports, clashing names, nested types, generics, enum items and varargs are written as Java`() {
        val enumCm = ClassCm("Color", "a.b").apply {
            kind = ClassKind.ENUM
            description = "Colors."
            // ValueCm.escaped prints quoted and ValueCm.value prints raw, giving name = "c" and
            // size = 2.
            addAnnotation(AnnotationCm("x.Tag", mapOf("name" to ValueCm.escaped("c"), "size" to ValueCm.value("2"))))
            enumItems += EnumItemCm("RED", ValueCm.escaped("red"))
            enumItems += EnumItemCm("BLUE", ValueCm.escaped("blue"))
            fields.add("value", Java.string()) { isFinal = true }
            methods.add("Color") {
                accessModifier = AccessModifier.PRIVATE
                params.add("value", Java.string())
                implBody = "this.value = value;"
            }
            methods.add("names") {
                isStatic = true
                // With isVarargs set, the last array parameter T[] prints as T..., and using the
                // generic parameter T makes the method declare <T>.
                isVarargs = true
                resultType = Java.list(Java.genericParamT())
                params.add("items", Java.genericParamT().asArray())
                throwExceptions.add(ClassCd.of("java.io.IOException"))
                implBody = "return List.of(items);"
            }
            methods.add("other") {
                // This Color clashes with the enum's own name, so the expected output keeps it
                // fully qualified as x.y.Color and imports nothing for it.
                resultType = ClassCd.of("x.y.Color")
                // A nested type is imported through its outer class and written as
                // GenericConverter.ConvertiblePair.
                params.add("pair", "org.springframework.core.convert.converter.GenericConverter.ConvertiblePair")
                // The star member becomes import static a.b.Checks.*, which is sorted first among
                // the imports.
                implDependencies.add(ClassCd.of("a.b.Checks"), "*")
                implBody = "return null;"
            }
            addNestedClass("Part").apply {
                kind = ClassKind.INTERFACE
                methods.add("size") { resultType = Java.primitiveInt() }
            }
        }
        assertEquals(
            """
            |package a.b;
            |
            |import static a.b.Checks.*;
            |import java.io.IOException;
            |import java.util.List;
            |import org.springframework.core.convert.converter.GenericConverter;
            |import x.Tag;
            |
            |/**
            | * Colors.
            | */
            |@Tag(name = "c", size = 2)
            |public enum Color {
            |    RED("red"), BLUE("blue");
            |
            |    private final String value;
            |
            |    private Color(String value) {
            |        this.value = value;
            |    }
            |
            |    public static <T> List<T> names(T... items) throws IOException {
            |        return List.of(items);
            |    }
            |
            |    public x.y.Color other(GenericConverter.ConvertiblePair pair) {
            |        return null;
            |    }
            |
            |    public interface Part {
            |        int size();
            |    }
            |}
            |""".trimMargin(), ClassCmFormatter().format(enumCm)
        )
    }
}
