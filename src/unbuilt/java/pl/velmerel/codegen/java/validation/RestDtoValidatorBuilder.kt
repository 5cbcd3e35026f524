/*
 * Generates a checker class for an object DTO that implements VALIDATION_CHECKER parameterized by
 * the DTO class, holds one meta field per model field, and gets a validation method built from the
 * same model and type keys.
 */
package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.model.data.ObjectType

class RestDtoValidatorBuilder(
    private val dtoTypeOfCode: TypeOfCode<*>,
    private val validatorTypeOfCode: TypeOfCode<*>,
    private val enumTypeOfCode: TypeOfCode<*>,
    private var addDataTypeValidations: Boolean = false
) : ClassCmBuilderTemplate<ObjectType>() {

    override fun makeImplementation() {
        // Resolved once and reused as the generic argument, the owner of the meta fields and the
        // subject of the validation method.
        val dtoClass = classLocator(dtoTypeOfCode).declared
        val locator = classLocator(ValidationCommonTypeOfCode.VALIDATION_CHECKER)
        implementationOf(locator.getGeneric(dtoClass))
        val metaFieldBuilder = MetaFieldBuilder(fields, dtoClass, getClass(ValidationCommonTypeOfCode.VALIDATION_FIELD))
        model.fields.forEach { metaFieldBuilder.add(it) }
        methods.add(ValidationMethodBuilder(model, dtoClass, validatorTypeOfCode, enumTypeOfCode, addDataTypeValidations))
    }
}
