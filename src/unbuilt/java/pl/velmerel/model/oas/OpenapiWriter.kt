/*
 * Turns a RestApi into OpenAPI text and writes it to files, as JSON or YAML. The static write
 * functions keep only each file's name, build one writer over that map and flush every API to its
 * file. toText converts the API through RestApiMapper, serializes it and then swaps line breaks if
 * a non-default separator is set.
 */
package pl.velmerel.model.oas

import java.io.File
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import org.json.JSONObject
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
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

internal val propertiesWithDataValue = setOf("minimum", "maximum", "multipleOf", "default", "example")

class OpenapiWriter(private val outputCfg: Map<RestApi, String>) {

    // YAML output uses block style with unquoted plain scalars.
    val yamlDumperOptions = DumperOptions().also {
        it.defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
        it.defaultScalarStyle = DumperOptions.ScalarStyle.PLAIN
        it.isPrettyFlow = true
    }

    var charset: Charset = StandardCharsets.UTF_8

    var lineSeparator: String = System.lineSeparator()

    companion object {
        @JvmStatic
        fun write(api: RestApi, file: File) {
            write(mapOf(Pair(api, file)))
        }

        @JvmStatic
        fun write(outputCfg: Map<RestApi, File>) {
            // Only the file name is kept, so its ending alone picks the format.
            val destination = outputCfg.mapValues { it.value.name }
            val writer = OpenapiWriter(destination)
            outputCfg.forEach { (api, file) -> writer.flush(api, file) }
        }
    }

    private fun flush(api: RestApi, file: File) {
        // Creates missing parent directories; parentFile is null for a bare file name, so nothing
        // is created then.
        file.parentFile?.mkdirs()
        file.writeText(this.toText(api))
    }

    fun toText(api: RestApi): String {
        // getValue throws if the API has no entry. The test is case-sensitive, so "api.json" gives
        // JSON but "api.JSON" gives YAML.
        val toJson = outputCfg.getValue(api).endsWith("json")
        val openApi = RestApiMapper.toOpenApi(api, outputCfg)
        val outText = if (toJson) prettyJson(openApi) else Yaml(yamlDumperOptions).dump(openApi)
        if (lineSeparator == System.lineSeparator()) {
            return outText
        }
        // rewrite the text with the configured line separator
        val buf = StringBuilder(outText.length + outText.length / 10)
        for (line in outText.lines()) {
            buf.append(line).append(lineSeparator)
        }
        // lines() gives one item more than there are line breaks, so the last separator is dropped
        return buf.substring(0, buf.length - lineSeparator.length)
    }

    private fun prettyJson(map: Map<Any, Any>): String {
        // Indents nested JSON by two spaces.
        return JSONObject(map).toString(2)
    }

}
