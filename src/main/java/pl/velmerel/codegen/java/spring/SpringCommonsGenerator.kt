/*
 * Builds the generator for the shared Java support code of a Spring project: validation types,
 * JAXB date adapters, REST response and client helpers, serialization helpers and test data. TOC
 * gathers type-of-code keys from several modules under one name so that all of them can be reached
 * through this builder. init gives the builder an empty model and lets each module's configurator
 * add its definitions to this same builder. make then wraps the builder in a Generator, whose
 * registerCodes queues the keys for output.
 */
package pl.velmerel.codegen.java.spring

import pl.velmerel.codegen.Model
import pl.velmerel.codegen.java.JavaCommonCodesConfigurator
import pl.velmerel.codegen.java.JavaCommonTypeOfCode
import pl.velmerel.codegen.java.JavaGenerator
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.jaxb.JaxbCommonCodesConfigurator
import pl.velmerel.codegen.java.jaxb.JaxbTypeOfCode
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonCodesConfiguration
import pl.velmerel.codegen.java.spring.rs.SpringRsCommonTypeOfCode
import pl.velmerel.codegen.java.spring.rs2t.SpringRs2tCommonCodesConfigurator
import pl.velmerel.codegen.java.spring.rs2t.SpringRs2tCommonTypeOfCode
import pl.velmerel.codegen.java.validation.ValidationCommonCodesConfiguration
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode
import pl.velmerel.codegen.java.validation.ValidationParams

class SpringCommonsGenerator : JavaGeneratorBuilder<Model, SpringCommonsGenerator.TOC, SpringCommonsGenerator>(TOC) {

    object TOC {

        @JvmField val JAXB_LOCAL_DATE_ADAPTER = JaxbTypeOfCode.LOCAL_DATE_ADAPTER
        @JvmField val JAXB_LOCAL_DATE_TIME_ADAPTER = JaxbTypeOfCode.LOCAL_DATE_TIME_ADAPTER
        @JvmField val VALIDATION_CONTEXT = ValidationCommonTypeOfCode.VALIDATION_CONTEXT
        @JvmField val VALIDATION_FIELD = ValidationCommonTypeOfCode.VALIDATION_FIELD
        @JvmField val VALIDATION_CHECKER = ValidationCommonTypeOfCode.VALIDATION_CHECKER
        @JvmField val VALIDATION_COMMON_CHECKERS = ValidationCommonTypeOfCode.VALIDATION_COMMON_CHECKERS
        @JvmField val VALIDATION_ERROR = ValidationCommonTypeOfCode.VALIDATION_ERROR
        @JvmField val VALIDATION_RESULT = ValidationCommonTypeOfCode.VALIDATION_RESULT
        /**
         * This key comes from the Rs2t module, although it sits among the validation aliases.
         */
        @JvmField val VALIDATION_RESULT_MAPPER = SpringRs2tCommonTypeOfCode.VALIDATION_RESULT_MAPPER
        @JvmField val VALIDATION_EXCEPTION = ValidationCommonTypeOfCode.VALIDATION_EXCEPTION
        @JvmField val VALIDATION_VALIDATOR = ValidationCommonTypeOfCode.VALIDATION_VALIDATOR
        @JvmField val VALIDATION_DICTIONARY_CHECKER = ValidationCommonTypeOfCode.VALIDATION_DICTIONARY_CHECKER
        @JvmField val VALIDATION_DICTIONARY_CODE_ENUM = ValidationCommonTypeOfCode.VALIDATION_DICTIONARY_CODE_ENUM
        @JvmField val VALIDATION_ERROR_CODE_ENUM = ValidationCommonTypeOfCode.VALIDATION_ERROR_CODE_ENUM
        @JvmField val VALIDATION_SECURITY_PRIVILEGE_ENUM = ValidationCommonTypeOfCode.SECURITY_PRIVILEGE_ENUM
        @JvmField val VALIDATION_BOOL_EXP = ValidationCommonTypeOfCode.BOOL_EXP
        @JvmField val VALIDATION_CONDITIONAL_CHECKER = ValidationCommonTypeOfCode.CONDITIONAL_CHECKER
        @JvmField val VALIDATION_CONDITION_ENUM = ValidationCommonTypeOfCode.CONDITION_ENUM
        @JvmField val VALIDATION_CONDITION_RESOLVER = ValidationCommonTypeOfCode.CONDITION_RESOLVER
        @JvmField val VALIDATION_OPERATION_ID_ENUM = ValidationCommonTypeOfCode.OPERATION_ID_ENUM

        /**
         * This key is owned by the validation module, despite its REST-oriented name.
         */
        @JvmField val REST_EXCEPTION_HANDLER = ValidationCommonTypeOfCode.REST_EXCEPTION_HANDLER
        @JvmField val ERROR_RESPONSE_PROVIDER = ValidationCommonTypeOfCode.ERROR_RESPONSE_PROVIDER
        @JvmField val ENDPOINT_PROVIDER = SpringCommonTypeOfCode.ENDPOINT_PROVIDER
        @JvmField val ENUM_VALUE_INTERFACE = JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE
        @JvmField val REST_RESPONSE_ABSTRACT = SpringRs2tCommonTypeOfCode.REST_RESPONSE_ABSTRACT
        @JvmField val REST_RESPONSE_INTERFACE = SpringRs2tCommonTypeOfCode.REST_RESPONSE_INTERFACE
        @JvmField val REST_RESPONSE_STATUS_INTERFACE = SpringRs2tCommonTypeOfCode.REST_RESPONSE_STATUS_INTERFACE
        @JvmField val REST_RESPONSE_STATUS_NO_CONTENT_INTERFACE = SpringRs2tCommonTypeOfCode.REST_RESPONSE_STATUS_NO_CONTENT_INTERFACE
        @JvmField val MAP_RAW_VALUE_SERIALIZER = SpringRs2tCommonTypeOfCode.MAP_RAW_VALUE_SERIALIZER
        @JvmField val SERIALIZATION_UTILS = SpringRsCommonTypeOfCode.SERIALIZATION_UTILS
        @JvmField val HTTP_PARAM_ENUM_CONVERTER = SpringRsCommonTypeOfCode.HTTP_PARAM_ENUM_CONVERTER
        @JvmField val REST_CLIENT = SpringRsCommonTypeOfCode.REST_CLIENT
        @JvmField val REST_CLIENT_EXCEPTION = SpringRsCommonTypeOfCode.REST_CLIENT_EXCEPTION
        @JvmField val WEB_CLIENT_EXCEPTION = SpringRsCommonTypeOfCode.WEB_CLIENT_EXCEPTION
        @JvmField val URLENCODED_OBJECT_MAPPER = SpringCommonTypeOfCode.URLENCODED_OBJECT_MAPPER

        @JvmField val TEST_DATA = JavaCommonTypeOfCode.TEST_DATA
    }

    /**
     * Produced by make. It receives the fully configured builder and only decides which codes get
     * registered.
     */
    class Generator(generatorBuilder: SpringCommonsGenerator) : JavaGenerator<Model>(generatorBuilder) {
        override fun registerCodes() {
            // The two status interface kinds are registered once for each entry of HTTP_STATUSES,
            // with the entry passed along. Every other key below is registered once, without an
            // argument.
            HTTP_STATUSES.forEach {
                register(TOC.REST_RESPONSE_STATUS_INTERFACE, it)
                register(TOC.REST_RESPONSE_STATUS_NO_CONTENT_INTERFACE, it)
            }
            register(TOC.JAXB_LOCAL_DATE_ADAPTER)
            register(TOC.JAXB_LOCAL_DATE_TIME_ADAPTER)
            register(TOC.VALIDATION_CONTEXT)
            register(TOC.VALIDATION_FIELD)
            register(TOC.VALIDATION_CHECKER)
            register(TOC.VALIDATION_COMMON_CHECKERS)
            register(TOC.VALIDATION_ERROR)
            register(TOC.VALIDATION_RESULT)
            register(TOC.VALIDATION_RESULT_MAPPER)
            register(TOC.VALIDATION_EXCEPTION)
            register(TOC.VALIDATION_VALIDATOR)
            register(TOC.VALIDATION_DICTIONARY_CHECKER)
            register(TOC.VALIDATION_DICTIONARY_CODE_ENUM)
            register(TOC.VALIDATION_ERROR_CODE_ENUM)
            register(TOC.VALIDATION_SECURITY_PRIVILEGE_ENUM)
            register(TOC.VALIDATION_BOOL_EXP)
            register(TOC.VALIDATION_CONDITIONAL_CHECKER)
            register(TOC.VALIDATION_CONDITION_ENUM)
            register(TOC.VALIDATION_CONDITION_RESOLVER)
            register(TOC.VALIDATION_OPERATION_ID_ENUM)

            register(TOC.REST_EXCEPTION_HANDLER)
            register(TOC.ERROR_RESPONSE_PROVIDER)
            // Defined in SpringCommonCodesConfiguration as the generated EndpointProvider class.
            register(TOC.ENDPOINT_PROVIDER)
            register(TOC.ENUM_VALUE_INTERFACE)
            register(TOC.REST_RESPONSE_ABSTRACT)
            register(TOC.REST_RESPONSE_INTERFACE)
            register(TOC.MAP_RAW_VALUE_SERIALIZER)
            register(TOC.SERIALIZATION_UTILS)
            register(TOC.HTTP_PARAM_ENUM_CONVERTER)
            register(TOC.REST_CLIENT)
            register(TOC.REST_CLIENT_EXCEPTION)
            register(TOC.WEB_CLIENT_EXCEPTION)
            // Defined in SpringCommonCodesConfiguration as the generated UrlEncodedObjectMapper
            // class.
            register(TOC.URLENCODED_OBJECT_MAPPER)
            register(TOC.TEST_DATA)
        }
    }

    override fun init() {
        // These codes take no input model, so the builder gets an empty one named "Commons".
        setModel(Model.empty("Commons"))
        // Every configurator receives this same builder, so their type-of-code definitions
        // accumulate on it. SpringCommonCodesConfiguration contributes ENDPOINT_PROVIDER and
        // URLENCODED_OBJECT_MAPPER.
        ValidationCommonCodesConfiguration().configure(this)
        JaxbCommonCodesConfigurator().configure(this)
        JavaCommonCodesConfigurator().configure(this)
        SpringRs2tCommonCodesConfigurator().configure(this)
        SpringCommonCodesConfiguration().configure(this)
        SpringRsCommonCodesConfiguration().configure(this)
    }

    /**
     * The return type is written fully qualified because the nested class Generator hides the
     * imported name.
     */
    override fun make(): pl.velmerel.codegen.Generator<Model> {
        getParams().get(ValidationParams::class)
        return Generator(this)
    }

}
