/*
 * Generates a validator class for an HTTP request schema. makeDeclaration registers a "validate"
 * mapper on the shared context that takes the DTO and returns VALIDATION_RESULT.
 * makeImplementation makes the class extend VALIDATION_VALIDATOR of the DTO, then adds meta fields
 * and a validation method that also receives the request's operation.
 */
package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.model.oas.HttpRequestSchema

/**
 * Unlike RestDtoValidatorBuilder, enumTypeOfCode comes before validatorTypeOfCode here, so
 * positional callers must keep this order.
 */
class RestRequestValidatorBuilder(
    private val dtoTypeOfCode: TypeOfCode<*>,
    private val enumTypeOfCode: TypeOfCode<*>,
    private val validatorTypeOfCode: TypeOfCode<*>,
    private val addDataTypeValidations: Boolean
) : ClassCmBuilderTemplate<HttpRequestSchema>() {

    override fun makeDeclaration() {
        context.registerMapper(classCm, "validate") {
            resultType = getClass(ValidationCommonTypeOfCode.VALIDATION_RESULT)
            params.add(getClass(dtoTypeOfCode).asField())
        }
    }

    override fun makeImplementation() {
        val dtoClass = classLocator(dtoTypeOfCode).declared
        val locator = classLocator(ValidationCommonTypeOfCode.VALIDATION_VALIDATOR)
        setSuperClass(locator.getGeneric(dtoClass))
        val metaFieldBuilder = MetaFieldBuilder(fields, dtoClass, getClass(ValidationCommonTypeOfCode.VALIDATION_FIELD))
        model.fields.forEach { metaFieldBuilder.add(it) }
        methods.add(ValidationMethodBuilder(
            model.schema,
            dtoClass,
            validatorTypeOfCode,
            enumTypeOfCode,
            addDataTypeValidations,
            model.operation
        ))
    }
}
