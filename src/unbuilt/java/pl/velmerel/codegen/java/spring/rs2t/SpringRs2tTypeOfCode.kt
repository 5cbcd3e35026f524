/*
 * Declares the RS2T code-kind keys, each a TypeOfCode whose type argument is a list of Operation,
 * a single Operation, EnumType, ObjectType or HttpRequestSchema. Each key string is "RS2T;"
 * followed by the property name.
 */
package pl.velmerel.codegen.java.spring.rs2t

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.model.data.EnumType
import pl.velmerel.model.data.ObjectType
import pl.velmerel.model.oas.HttpRequestSchema
import pl.velmerel.model.oas.Operation

object SpringRs2tTypeOfCode {
    @JvmStatic
    val REST_CLIENT = TypeOfCode<List<Operation>>("RS2T;REST_CLIENT")
    @JvmStatic
    val REST_CLIENT_IMPL = TypeOfCode<List<Operation>>("RS2T;REST_CLIENT_IMPL")
    /**
     * Unlike REST_CONTROLLER below, which is typed by a single Operation, this kind is typed by a
     * whole List<Operation>.
     */
    @JvmStatic
    val REST_CONTROLLER_MO = TypeOfCode<List<Operation>>("RS2T;REST_CONTROLLER_MO")
    @JvmStatic
    val REST_CONTROLLER = TypeOfCode<Operation>("RS2T;REST_CONTROLLER")
    @JvmStatic
    val FACADE = TypeOfCode<List<Operation>>("RS2T;FACADE")
    @JvmStatic
    val FACADE_IMPL = TypeOfCode<List<Operation>>("RS2T;FACADE_IMPL")
    @JvmStatic
    val ENUM = TypeOfCode<EnumType>("RS2T;ENUM")
    @JvmStatic
    val DTO = TypeOfCode<ObjectType>("RS2T;DTO")
    /**
     * The request kinds (REQUEST_DTO, REQUEST_MAPPER, REST_REQUEST_DTO) are typed by
     * HttpRequestSchema. The response kinds are typed by Operation.
     */
    @JvmStatic
    val REQUEST_DTO = TypeOfCode<HttpRequestSchema>("RS2T;REQUEST_DTO")
    @JvmStatic
    val RESPONSE_DTO = TypeOfCode<Operation>("RS2T;RESPONSE_DTO")
    @JvmStatic
    val REST_MAPPER = TypeOfCode<ObjectType>("RS2T;REST_MAPPER")
    @JvmStatic
    val REQUEST_MAPPER = TypeOfCode<HttpRequestSchema>("RS2T;REQUEST_MAPPER")
    @JvmStatic
    val RESPONSE_MAPPER = TypeOfCode<Operation>("RS2T;RESPONSE_MAPPER")
    @JvmStatic
    val REST_REQUEST_DTO = TypeOfCode<HttpRequestSchema>("RS2T;REST_REQUEST_DTO")
    @JvmStatic
    val REST_DTO = TypeOfCode<ObjectType>("RS2T;REST_DTO")
}
