/*
 * Declares the Spring RS code kinds that are bound to a model, each typed by the model element it
 * is generated from. That element is an enum or object type, a request schema, one operation, a
 * list of operations, or a whole RestApi. Every id here carries an RS_ prefix, which the
 * model-free kinds lack.
 */
package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.model.data.EnumType
import pl.velmerel.model.data.ObjectType
import pl.velmerel.model.oas.HttpRequestSchema
import pl.velmerel.model.oas.Operation
import pl.velmerel.model.oas.RestApi

object SpringRsTypeOfCode {
    @JvmStatic
    val ENUM = TypeOfCode<EnumType>("RS_ENUM")
    @JvmStatic
    val DTO = TypeOfCode<ObjectType>("RS_DTO")
    @JvmStatic
    val REQUEST_DTO = TypeOfCode<HttpRequestSchema>("RS_REQUEST_DTO")
    @JvmStatic
    val OPERATION_EXECUTOR = TypeOfCode<Operation>("RS_OPERATION_EXECUTOR")
    @JvmStatic
    val OPERATION_EXECUTOR_IMPL = TypeOfCode<Operation>("RS_OPERATION_EXECUTOR_IMPL")
    /**
     * The facade and client kinds take a list of operations, so each one is generated from a group
     * of operations rather than from a single operation.
     */
    @JvmStatic
    val FACADE = TypeOfCode<List<Operation>>("RS_FACADE")
    @JvmStatic
    val FACADE_IMPL = TypeOfCode<List<Operation>>("RS_FACADE_IMPL")
    @JvmStatic
    val REST_CONTROLLER = TypeOfCode<Operation>("RS_REST_CONTROLLER")
    @JvmStatic
    val CLIENT = TypeOfCode<List<Operation>>("RS_CLIENT")
    @JvmStatic
    val CLIENT_IMPL = TypeOfCode<List<Operation>>("RS_CLIENT_IMPL")
    @JvmStatic
    val REST_CLIENT_PROVIDER = TypeOfCode<RestApi>("RS_REST_CLIENT_PROVIDER")
    @JvmStatic
    val TEST_DATA_PROVIDER = TypeOfCode<ObjectType>("RS_TEST_DATA_PROVIDER")
}
