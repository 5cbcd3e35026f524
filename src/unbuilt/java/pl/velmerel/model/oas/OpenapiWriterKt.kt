@file:JvmName("OpenapiWriterKt")

package pl.velmerel.model.oas

import pl.velmerel.model.data.DataTypeCode
import pl.velmerel.model.data.DataTypeCode.*

internal val dataTypeMap = mapOf(
    NUMBER to "number",
    DECIMAL to "number",
    FLOAT to "number",
    DOUBLE to "number",
    INT16 to "integer",
    INT32 to "integer",
    INT64 to "integer",
    BOOLEAN to "boolean",
    DataTypeCode.STRING to "string",
    ENUM to "string",
    DATE to "string",
    DATE_TIME to "string",
    BASE64 to "string",
    BINARY to "string",
    OBJECT to "object",
    MAP to "object",
    ARRAY to "array"
)

/**
 * In OpenAPI these keywords hold a value of the described type, such as a numeric bound, a default
 * or an example.
 */
internal val propertiesWithDataValue = setOf("minimum", "maximum", "multipleOf", "default", "example")
