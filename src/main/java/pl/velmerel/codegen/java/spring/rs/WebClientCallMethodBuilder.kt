/*
 * Provides two lookup tables that turn HTTP status codes and media-type strings into upper-case
 * constant names, plus a list helper that moves a chosen item to the front and keeps the rest in
 * order. Both tables are read-only maps, so looking up a key that is not listed yields null.
 */
package pl.velmerel.codegen.java.spring.rs

/**
 * Covers only 4xx and 5xx codes, with gaps such as 427 and 430. Codes 413 and 414 are each listed
 * twice, and mapOf keeps the later pair, so 413 resolves to REQUEST_ENTITY_TOO_LARGE and 414 to
 * REQUEST_URI_TOO_LONG. The map therefore holds one entry per code.
 */
internal val httpStatusErrorMap: Map<Int, String> = mapOf(
    400 to "BAD_REQUEST",
    401 to "UNAUTHORIZED",
    402 to "PAYMENT_REQUIRED",
    403 to "FORBIDDEN",
    404 to "NOT_FOUND",
    405 to "METHOD_NOT_ALLOWED",
    406 to "NOT_ACCEPTABLE",
    407 to "PROXY_AUTHENTICATION_REQUIRED",
    408 to "REQUEST_TIMEOUT",
    409 to "CONFLICT",
    410 to "GONE",
    411 to "LENGTH_REQUIRED",
    412 to "PRECONDITION_FAILED",
    413 to "PAYLOAD_TOO_LARGE",
    413 to "REQUEST_ENTITY_TOO_LARGE",
    414 to "URI_TOO_LONG",
    414 to "REQUEST_URI_TOO_LONG",
    415 to "UNSUPPORTED_MEDIA_TYPE",
    416 to "REQUESTED_RANGE_NOT_SATISFIABLE",
    417 to "EXPECTATION_FAILED",
    418 to "I_AM_A_TEAPOT",
    419 to "INSUFFICIENT_SPACE_ON_RESOURCE",
    420 to "METHOD_FAILURE",
    421 to "DESTINATION_LOCKED",
    422 to "UNPROCESSABLE_ENTITY",
    423 to "LOCKED",
    424 to "FAILED_DEPENDENCY",
    425 to "TOO_EARLY",
    426 to "UPGRADE_REQUIRED",
    428 to "PRECONDITION_REQUIRED",
    429 to "TOO_MANY_REQUESTS",
    431 to "REQUEST_HEADER_FIELDS_TOO_LARGE",
    451 to "UNAVAILABLE_FOR_LEGAL_REASONS",
    500 to "INTERNAL_SERVER_ERROR",
    501 to "NOT_IMPLEMENTED",
    502 to "BAD_GATEWAY",
    503 to "SERVICE_UNAVAILABLE",
    504 to "GATEWAY_TIMEOUT",
    505 to "HTTP_VERSION_NOT_SUPPORTED",
    506 to "VARIANT_ALSO_NEGOTIATES",
    507 to "INSUFFICIENT_STORAGE",
    508 to "LOOP_DETECTED",
    509 to "BANDWIDTH_LIMIT_EXCEEDED",
    510 to "NOT_EXTENDED",
    511 to "NETWORK_AUTHENTICATION_REQUIRED",
)

internal val mediaTypeMap: Map<String, String> = mapOf(
    "*/*" to "ALL",
    "application/atom+xml" to "APPLICATION_ATOM_XML",
    "application/cbor" to "APPLICATION_CBOR",
    "application/x-www-form-urlencoded" to "APPLICATION_FORM_URLENCODED",
    "application/graphql+json" to "APPLICATION_GRAPHQL",
    "application/graphql-response+json" to "APPLICATION_GRAPHQL_RESPONSE",
    "application/json" to "APPLICATION_JSON",
    "application/json;charset=UTF-8" to "APPLICATION_JSON_UTF8",
    "application/octet-stream" to "APPLICATION_OCTET_STREAM",
    "application/pdf" to "APPLICATION_PDF",
    "application/problem+json" to "APPLICATION_PROBLEM_JSON",
    "application/problem+json;charset=UTF-8" to "APPLICATION_PROBLEM_JSON_UTF8",
    "application/problem+xml" to "APPLICATION_PROBLEM_XML",
    "application/x-protobuf" to "APPLICATION_PROTOBUF",
    "application/rss+xml" to "APPLICATION_RSS_XML",
    "application/x-ndjson" to "APPLICATION_NDJSON",
    "application/stream+json" to "APPLICATION_STREAM_JSON",
    "application/xhtml+xml" to "APPLICATION_XHTML_XML",
    "application/xml" to "APPLICATION_XML",
    "application/yaml" to "APPLICATION_YAML",
    "image/gif" to "IMAGE_GIF",
    "image/jpeg" to "IMAGE_JPEG",
    "image/png" to "IMAGE_PNG",
    "multipart/form-data" to "MULTIPART_FORM_DATA",
    "multipart/mixed" to "MULTIPART_MIXED",
    "multipart/related" to "MULTIPART_RELATED",
    "text/event-stream" to "TEXT_EVENT_STREAM",
    "text/html" to "TEXT_HTML",
    "text/markdown" to "TEXT_MARKDOWN",
    "text/plain" to "TEXT_PLAIN",
    "text/xml" to "TEXT_XML",
)

// Moves the given item to the front of the list, if the list contains it.
internal fun <T> List<T>.withFirstItem(firstItem: T): List<T> = if (firstItem in this) listOf(firstItem) + minus(firstItem) else this
