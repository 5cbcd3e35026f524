/*
 * Declares shared code-kind keys for the RS2T Spring generator. Each key is built from the string
 * "RS2T;" plus its property name. Four keys carry no type argument, and the two status kinds are
 * typed by Int.
 */
package pl.velmerel.codegen.java.spring.rs2t

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.TypeOfCodeWithNoModel

object SpringRs2tCommonTypeOfCode {
    @JvmStatic
    val VALIDATION_RESULT_MAPPER = TypeOfCodeWithNoModel("RS2T;VALIDATION_RESULT_MAPPER")
    @JvmStatic
    val MAP_RAW_VALUE_SERIALIZER = TypeOfCodeWithNoModel("RS2T;MAP_RAW_VALUE_SERIALIZER")
    @JvmStatic
    val REST_RESPONSE_INTERFACE = TypeOfCodeWithNoModel("RS2T;REST_RESPONSE_INTERFACE")
    @JvmStatic
    val REST_RESPONSE_ABSTRACT = TypeOfCodeWithNoModel("RS2T;REST_RESPONSE_ABSTRACT")
    @JvmStatic
    val REST_RESPONSE_STATUS_INTERFACE = TypeOfCode<Int>("RS2T;REST_RESPONSE_STATUS_INTERFACE")
    @JvmStatic
    val REST_RESPONSE_STATUS_NO_CONTENT_INTERFACE =
        TypeOfCode<Int>("RS2T;REST_RESPONSE_STATUS_NO_CONTENT_INTERFACE")
}
