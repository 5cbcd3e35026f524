/*
 * Registers generated classes for a data schema and then, recursively, for each nested field,
 * linking each nested class to its parent through NestedClassCtx. An enum schema met under the DTO
 * type of code is registered under the enum type of code instead. An object schema gets a class
 * whose builder becomes the parent of its nested fields. A request schema follows the same path
 * but uses a separate type of code for its nested classes.
 */
package pl.velmerel.codegen.java.spring

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.JavaGenerator
import pl.velmerel.codegen.java.NestedClassCtx
import pl.velmerel.codegen.java.base.ClassBuilder
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.ObjectType
import pl.velmerel.model.oas.HttpRequestSchema

class DataSchemaCodesRegistrar(private val generator: JavaGenerator<*>, private val dtoToc: TypeOfCode<*>, private val enumToc: TypeOfCode<*>) {

    fun register(schema: DataSchema, typeOfCode: TypeOfCode<*>, nestedCtx: NestedClassCtx? = null) {
        // The two checks are independent, so a schema flagged both enum and object is registered
        // both ways.
        if (schema.isEnum && typeOfCode == dtoToc) {
            generator.register(enumToc, schema, nestedCtx)
        }
        if (schema.isObject) {
            // A null result means no builder came back, and the nested fields are then skipped.
            generator.register(typeOfCode, schema, nestedCtx)?.also {
                registerNested(schema.objectType!!, it, typeOfCode)
            }
        }
    }

    fun register(requestSchema: HttpRequestSchema, typeOfCode: TypeOfCode<in HttpRequestSchema>, nestedTypeOfCode: TypeOfCode<*>) {
        generator.register(typeOfCode, requestSchema)?.also {
            registerNested(requestSchema.schema, it, nestedTypeOfCode)
        }
    }

    private fun registerNested(objectType: ObjectType, parentBuilder: ClassBuilder<*>, typeOfCode: TypeOfCode<*>) {
        objectType.fields.forEach {
            if (it.isNested) {
                // for array fields the nested class is built from the items schema
                register(
                    if (it.isArray) it.arrayType!!.itemsSchema!! else it,
                    typeOfCode,
                    NestedClassCtx(parentBuilder.classCd as ClassCm, it.code!!)
                )
            }
        }
    }

}
