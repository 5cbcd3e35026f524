/*
 * Registers the shared validation classes under fixed names and builds their Java members through
 * onImplementation hooks, with the larger classes built by the extension functions further down. A
 * checker validates inside a ValidationContext, reported errors collect in a ValidationResult,
 * ValidationException carries that result, and the @ControllerAdvice handler turns the result or a
 * framework exception into a response through ErrorResponseProvider. The classes reach each other
 * through getClass, but several generated bodies also name ValidationContext, ValidationError and
 * ValidationResult as literal text. Renaming any fixed name here therefore also means editing
 * those string bodies.
 */
package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.AccessModifier.PRIVATE
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.JavaCommonTypeOfCode
import pl.velmerel.codegen.java.JavaGeneratorBuilder
import pl.velmerel.codegen.java.JavaParams
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.Lombok
import pl.velmerel.codegen.java.libs.Spring
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.ERROR_RESPONSE_PROVIDER
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.REST_EXCEPTION_HANDLER
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_CHECKER
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_COMMON_CHECKERS
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_CONTEXT
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_ERROR
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_ERROR_CODE_ENUM
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_EXCEPTION
import pl.velmerel.codegen.java.validation.ValidationCommonTypeOfCode.VALIDATION_RESULT
import pl.velmerel.codemodel.model.java.ClassKind
import pl.velmerel.codemodel.model.java.ClassKind.INTERFACE

/**
 * Configures the shared validation classes.
 */
class ValidationCommonCodesConfiguration : JavaGeneratorBuilder.Delegate() {
    /**
     * Each block ties one code type to a fixed class name and defers member generation to its
     * hook. getClass inside a hook gives the class registered here for another type, so the
     * generated code can refer to it.
     */
    override fun configure() {
        typeOfCode(VALIDATION_CHECKER) {
            className.fixed = "ValidationChecker"
            onImplementation { makeChecker() }
        }

        typeOfCode(VALIDATION_RESULT) {
            className.fixed = "ValidationResult"
            onImplementation { makeValidationResult() }
        }

        typeOfCode(REST_EXCEPTION_HANDLER) {
            className.fixed = "RestExceptionHandler"
            onImplementation { makeRestExceptionHandler() }
        }

        typeOfCode(VALIDATION_CONTEXT) {
            className.fixed = "ValidationContext"
            onImplementation {
                val errorClass = getClass(VALIDATION_ERROR)
                addGenericParams(Java.genericParamV())
                addAnnotation(Lombok.requiredArgsConstructor())
                // A checker wrapped by withError validates in a context that keeps the outer
                // context and maps each error it reports.
                fields.add("parent", classCm) {
                    isFinal = true
                }
                // Lombok's required-args constructor takes final fields in declaration order, so
                // the generated constructor is (parent, errorMapper). withError calls new
                // ValidationContext<>(ctx, error -> ...) in exactly that order, so these two
                // fields must stay in this order.
                fields.add("errorMapper", ClassCd("java.util.function.Function", errorClass, errorClass)) {
                    isFinal = true
                }
            }
        }

        typeOfCode(VALIDATION_ERROR) {
            className.fixed = "ValidationError"
            onImplementation {
                // ValidationResult is Serializable and holds a list of these.
                implementationOf(Java.serializable())
                // The builder is how every error is made: in withError, addError callers, setError
                // and the handler's toValidationResult methods.
                addAnnotation(AnnotationCm("lombok.Builder"))
                addAnnotation(Lombok.getter())
                fields.add("code", Java.string())
                fields.add("message", Java.string())
                fields.add("messageArgs", Java.objectType().asArray())
                fields.add("field", Java.string())
                // Boxed, so an error built without a status keeps null, and
                // ValidationResult.addError then reports 400 for it.
                fields.add("status", Java.boxedInteger())
                // A primitive, so the builder leaves it false unless set. setError sets it to
                // true.
                fields.add("stopValidation", Java.primitiveBoolean())
            }
        }

        typeOfCode(VALIDATION_ERROR_CODE_ENUM) {
            className.fixed = "ValidationErrorCode"
            onImplementation {
                kind = ClassKind.ENUM
                // Implementing EnumValue lets withError read the code through getValue(). The same
                // interface is what the handler's getEnumValues reads from enum classes.
                implementationOf(getClass(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE))
                addAnnotation(Lombok.requiredArgsConstructor())
                addAnnotation(Lombok.getter())
                // The code an error reports, read through getValue().
                fields.add("value", Java.string()) {
                    isFinal = true
                }
            }
        }

        typeOfCode(VALIDATION_EXCEPTION) {
            className.fixed = "ValidationException"
            onImplementation {
                // An unchecked exception, so generated code can throw it without declaring it.
                // handleAll unwraps it through the Lombok getter getResult().
                superClass = ClassCd.of("java.lang.RuntimeException")
                addAnnotation(Lombok.requiredArgsConstructor())
                addAnnotation(Lombok.getter())
                fields.add("result", getClass(VALIDATION_RESULT)) {
                    isFinal = true
                }
            }
        }

        typeOfCode(ERROR_RESPONSE_PROVIDER) {
            className.fixed = "ErrorResponseProvider"
            addManagedComponentBuilder()
            onImplementation {
                addAnnotation(AnnotationCm("lombok.extern.slf4j.Slf4j"))
                val webRequestType = ClassCd("org.springframework.web.context.request.WebRequest")
                // Three overloads share one name, and Java picks one by the static type of the
                // first argument. handleAll casts to ValidationResult or ResponseStatusException
                // to select the first two; a plain Exception reaches the last. The status comes
                // from result.getStatus(), which addError always sets.
                methods.add("toResponseEntity") {
                    resultType = Spring.responseEntity(Java.objectType())
                    params.add("result", getClass(VALIDATION_RESULT))
                    params.add("request", webRequestType)
                    // The errors are the body; the result itself also holds the request.
                    implBody = "return ResponseEntity.status(result.getStatus()).body(result.getErrors());"
                }
                methods.add("toResponseEntity") {
                    resultType = Spring.responseEntity(Java.objectType())
                    params.add("ex", "org.springframework.web.server.ResponseStatusException")
                    params.add("request", webRequestType)
                    // Status, headers and reason are copied from the exception itself, so the body
                    // is the reason text, not a list of errors.
                    implBody = "return ResponseEntity.status(ex.getStatusCode()).headers(ex.getHeaders()).body(ex.getReason());"
                }
                methods.add("toResponseEntity") {
                    resultType = Spring.responseEntity(Java.objectType())
                    params.add("ex", Java.exception())
                    params.add("request", webRequestType)
                    // Any other exception is logged and answered with status 500 and no body.
                    implBody = """
                        log.error("Request failed", ex);
                        return ResponseEntity.internalServerError().build();
                    """.trimIndent()
                }
            }
        }

        typeOfCode(VALIDATION_COMMON_CHECKERS) {
            className.fixed = "CommonCheckers"
            // The class only holds constants, so no instance is needed.
            builders += Java.privateConstructorBuilder()
            onImplementation {
                // The error codes that RestExceptionHandler reports for unreadable input.
                listOf(
                    "IS_REQUIRED", "IS_NOT_ALLOWED_VALUE", "IS_NOT_NUMBER", "IS_NOT_BASE64", "IS_NOT_BOOLEAN",
                    "IS_NOT_DOUBLE", "IS_NOT_FLOAT", "IS_NOT_INT", "IS_NOT_LONG", "IS_NOT_DATE", "IS_NOT_DATE_TIME"
                ).forEach {
                    // Each code becomes a public static final String named ERR_CODE_ plus the
                    // code, holding the code in lowercase. For example, IS_NOT_INT gives
                    // ERR_CODE_IS_NOT_INT = "is_not_int". The handler reads these constants by
                    // simple name.
                    fields.add("ERR_CODE_$it", Java.string()) {
                        accessModifier = AccessModifier.PUBLIC
                        isStatic = true
                        isFinal = true
                        value = ValueCm.escaped(it.lowercase())
                    }
                }
            }
        }
    }
}

/**
 * Generates ValidationChecker as a generic interface over V. check is the only method given no
 * body, so it is the single abstract method. That is why withError can return a lambda; adding
 * another method without a body would break that lambda.
 */
fun ClassCmBuilderTemplate<*>.makeChecker() {
    kind = INTERFACE
    addGenericParams(Java.genericParamV())

    // Takes a context typed with the same V, so a checker can only be used with a matching
    // context.
    methods.add("check") {
        params.add("ctx", getClass(VALIDATION_CONTEXT).withGeneric(Java.genericParamV()))
    }

    // Lets a caller holding a ValidationContext of unknown type run the check. It does this by
    // casting to the raw type, which is why unchecked and rawtypes warnings are suppressed.
    methods.add("polymorphicCheck") {
        params.add("ctx", getClass(VALIDATION_CONTEXT).withGeneric(Java.genericParamUnknown()))
        annotations.add(Java.suppressWarnings("unchecked", "rawtypes"))
        implBody = "check((ValidationContext) ctx);"
    }

    // Returns false unless an implementation overrides it.
    methods.add("checkNull") {
        resultType = Java.primitiveBoolean()
        implBody = "return false;"
    }

    // Returns a checker that runs this one in a child context. The child keeps the caller's
    // context as parent, and its mapper rebuilds every reported error with the given code's value.
    // Message, field, status and stopValidation are copied from the original error, so only the
    // code changes.
    methods.add("withError") {
        registerAsMapper()
        resultType = classCm
        params.add("errorCode", getClass(VALIDATION_ERROR_CODE_ENUM))
        implBody = """
            return ctx -> check(new ValidationContext<>(ctx, error -> ValidationError.builder()
                    .code(errorCode.getValue())
                    .message(error.getMessage())
                    .field(error.getField())
                    .status(error.getStatus())
                    .stopValidation(error.isStopValidation())
                    .build()));
        """.trimIndent()
    }
}

/**
 * Generates ValidationResult. It starts valid, and it becomes invalid once addError, setError or
 * setStatus sets the status. It is Serializable, so its ValidationError list must be too;
 * ValidationError therefore also implements Serializable.
 */
fun ClassCmBuilderTemplate<*>.makeValidationResult() {
    implementationOf(Java.serializable())

    fields.add("stopped", Java.primitiveBoolean()) {
        addAnnotation(Lombok.getter())
    }

    // Transient, so the request object is left out when the result is serialized. After
    // deserialization, request reads as null.
    val requestField = fields.add("request", Java.objectType()) {
        addAnnotation(Lombok.getter())
        isTransient = true
    }

    fields.add("status", Java.boxedInteger()) {
        addAnnotation(Lombok.getter())
    }

    val errorClass = getClass(VALIDATION_ERROR)
    // Starts as a new ArrayList, so errors is never null and addError can append at once.
    fields.add("errors", errorClass.asList()) {
        addAnnotation(Lombok.getter())
        value = ValueCm.newExp("java.util.ArrayList", true)
    }

    // The only constructor generated here; its parameter takes the request field's type. The
    // handler passes null because it has no request at hand when it builds a result.
    methods.add(classCm.className) {
        params.add(requestField.withName("request"))
        implBody = "this.request = request;"
    }

    // Validity depends only on status, not on errors. A result given a status through setStatus,
    // without any error, is already invalid.
    methods.add("isValid") {
        resultType = Java.primitiveBoolean()
        implBody = "return status == null;"
    }

    // Returns false if any error names this field. A null field never matches, so it always gives
    // true.
    methods.add("isFieldValid") {
        resultType = Java.primitiveBoolean()
        params.add("field", Java.string())
        implBody = """
            for (ValidationError e : errors) {
                if (field != null && field.equals(e.getField())) return false;
            }
            return true;
        """.trimIndent()
    }

    methods.add("setStatus") {
        resultType = classCm
        params.add("status", Java.primitiveInt())
        implBody = """
            this.status = status;
            return this;
        """.trimIndent()
    }

    // stopAfterFirstError is read while generating the code, not at run time, so one of two fixed
    // bodies is emitted. Each call overwrites status and stopped from the latest error. For
    // example, an error with status 404 followed by one with null status leaves status 400.
    methods.add("addError") {
        val validateParams = this@makeValidationResult.params[ValidationParams::class]
        resultType = classCm
        params.add("error", errorClass)
        implBody = """
            status = error.getStatus() == null ? 400 : error.getStatus();
            errors.add(error);
            ${if (validateParams.stopAfterFirstError) "stopped = true" else "stopped = error.isStopValidation()"};
            return this;
        """.trimIndent()
    }

    // Reads the first error, so it needs at least one error. On an empty list, ArrayList.get(0)
    // throws IndexOutOfBoundsException.
    methods.add("getMessage") {
        resultType = Java.string()
        implBody = "return errors.get(0).getMessage();"
    }
    // Goes through addError, so status is set from the given value. Because the built error has
    // stopValidation true, stopped becomes true in both generated variants of addError.
    methods.add("setError") {
        resultType = classCm
        params.add("status", Java.primitiveInt())
        params.add("message", Java.string())
        implBody = """
            addError(ValidationError.builder().status(status).message(message).stopValidation(true).build());
            return this;
        """.trimIndent()
    }
}

fun ClassCmBuilderTemplate<*>.makeRestExceptionHandler() {
    addAnnotation(AnnotationCm("lombok.extern.slf4j.Slf4j"))
    addAnnotation(AnnotationCm("org.springframework.web.bind.annotation.ControllerAdvice"))
    addAnnotation(Java.parametersAreNonnullByDefault())

    val webRequestType = ClassCd("org.springframework.web.context.request.WebRequest")
    val responseType = Spring.responseEntity(Java.objectType())
    val validationResultType = getClass(VALIDATION_RESULT)
    val mapByClassToString = Java.map(Java.classType(Java.genericParamUnknown()), Java.string())

    val javaVersion = params[JavaParams::class].javaVersion

    // Injects ErrorResponseProvider as a dependency of the handler. Its field name is spliced into
    // the handleAll bodies, so every response goes through that provider.
    val errorResponseProviderField = classCm.injectDependency(getClass(ERROR_RESPONSE_PROVIDER)).name

    // Stands for the request body as the field name when the whole body is missing. It is also a
    // temporary prefix in makeFieldPath.
    fields.add("REQ_BODY", Java.string()) {
        isStatic = true
        isFinal = true
        value = ValueCm.escaped("body")
    }

    // A static final field must be set when the class initialises. That is why its initializer
    // calls a static method, and makeInvalidCodeByClass is generated as static.
    fields.add("INVALID_CODE_BY_CLASS", mapByClassToString) {
        isStatic = true
        isFinal = true
        value = ValueCm.value("makeInvalidCodeByClass()")
    }

    // Registered for Exception.class, so it receives every exception. The instanceof checks are
    // tried in order and the first match wins. Anything unmatched falls to the Exception overload
    // of toResponseEntity, which logs it and answers with 500.
    methods.add("handleAll") {
        resultType = responseType
        params.add("ex", Java.exception())
        params.add("request", webRequestType)
        annotations.add(AnnotationCm("org.springframework.web.bind.annotation.ExceptionHandler", ValueCm.value("{Exception.class}")))
        implBody = if (javaVersion < 16) """
            |if (ex instanceof ValidationException) {
            |    return $errorResponseProviderField.toResponseEntity(((ValidationException) ex).getResult(), request);
            |}
            |if (ex instanceof HttpMessageNotReadableException) {
            |   return $errorResponseProviderField.toResponseEntity(toValidationResult((HttpMessageNotReadableException) ex), request);
            |}
            |if (ex instanceof MethodArgumentTypeMismatchException) {
            |   return $errorResponseProviderField.toResponseEntity(new MatmExceptionConverter((MethodArgumentTypeMismatchException) ex).convert(), request);
            |}
            |if (ex instanceof ResponseStatusException) {
            |   return $errorResponseProviderField.toResponseEntity((ResponseStatusException) ex, request);
            |}
            |if (ex instanceof MissingServletRequestParameterException) {
            |   return $errorResponseProviderField.toResponseEntity(toValidationResult((MissingServletRequestParameterException) ex), request);
            |}
            |if (ex instanceof MissingRequestHeaderException) {
            |   return $errorResponseProviderField.toResponseEntity(toValidationResult((MissingRequestHeaderException) ex), request);
            |}
            |return $errorResponseProviderField.toResponseEntity(ex, request);
            """.trimMargin() else """
            |if (ex instanceof ValidationException vex) {
            |    return $errorResponseProviderField.toResponseEntity(vex.getResult(), request);
            |}
            |if (ex instanceof HttpMessageNotReadableException hmnrex) {
            |   return $errorResponseProviderField.toResponseEntity(toValidationResult(hmnrex), request);
            |}
            |if (ex instanceof MethodArgumentTypeMismatchException matmex) {
            |   return $errorResponseProviderField.toResponseEntity(new MatmExceptionConverter(matmex).convert(), request);
            |}
            |if (ex instanceof ResponseStatusException rsex) {
            |   return $errorResponseProviderField.toResponseEntity(rsex, request);
            |}
            |if (ex instanceof MissingServletRequestParameterException msrpe) {
            |   return $errorResponseProviderField.toResponseEntity(toValidationResult(msrpe), request);
            |}
            |if (ex instanceof MissingRequestHeaderException mrhex) {
            |   return $errorResponseProviderField.toResponseEntity(toValidationResult(mrhex), request);
            |}
            |return $errorResponseProviderField.toResponseEntity(ex, request);
            """.trimMargin()
        implDependencies.add(getClass(VALIDATION_EXCEPTION))
        implDependencies.add("org.springframework.web.server.ResponseStatusException")
    }

    // Builds a result that has no request and one error with no status. addError therefore sets
    // status 400. For example, a missing query parameter page gives field "page (QUERY
    // parameter)", code "is_required" and status 400.
    methods.add("toValidationResult") {
        accessModifier = PRIVATE
        resultType = validationResultType
        params.add("field", Java.string())
        params.add("code", Java.string())
        implBody = """
            return new ValidationResult(null).addError(ValidationError.builder()
                    .field(field)
                    .code(code)
                    .build());
        """.trimIndent()
        implDependencies.add(getClass(VALIDATION_ERROR))
    }

    // For a value outside an enum. For example, field color with allowed values [red, green] gives
    // the message "color should have one of values: [red, green]". messageArgs holds the same list
    // text.
    methods.add("toValidationResult") {
        accessModifier = PRIVATE
        resultType = validationResultType
        params.add("field", Java.string())
        params.add("allowedValues", Java.list(Java.string()))
        implBody = """
            return new ValidationResult(null).addError(ValidationError.builder()
                    .field(field)
                    .code(ERR_CODE_IS_NOT_ALLOWED_VALUE)
                    .message(String.format("%s should have one of values: %s", field, allowedValues))
                    .messageArgs(new Object[]{allowedValues.toString()})
                    .build());
        """.trimIndent()
    }

    // Reads each enum constant through EnumValue.getValue(). Callers check isEnum() first, because
    // getEnumConstants() returns null for a class that is not an enum. The constants are read as
    // EnumValue, so the enum is expected to implement it.
    methods.add("getEnumValues") {
        accessModifier = PRIVATE
        resultType = Java.list(Java.string())
        params.add("enumClass", Java.classType(getClass(JavaCommonTypeOfCode.ENUM_VALUE_INTERFACE)))
        implDependencies.add("java.util.Arrays")
        // Stream.toList() exists only from Java 16; older targets use Collectors.toList(), which
        // needs the extra Collectors dependency.
        if (javaVersion >= 16)
            implBody = """
                return Arrays.stream(enumClass.getEnumConstants()).map(EnumValue::getValue).toList();
            """.trimIndent()
        else {
            implDependencies.add(Java.collectors())
            implBody = """
                return Arrays.stream(enumClass.getEnumConstants()).map(EnumValue::getValue).collect(Collectors.toList());
            """.trimIndent()
        }
    }

    // The fallback when an input error cannot be mapped to a field and code. It has no status, so
    // addError gives 400.
    methods.add("makeUnknownValidationResult") {
        accessModifier = PRIVATE
        resultType = validationResultType
        implBody = """
            return new ValidationResult(null).addError(ValidationError.builder()
                    .code("invalid_input")
                    .message("invalid_input")
                    .build());
        """.trimIndent()
    }

    // Suffixes the parameter name with its location, so the field text says where the missing
    // value was expected.
    methods.add("toValidationResult") {
        accessModifier = PRIVATE
        resultType = validationResultType
        params.add("ex", "org.springframework.web.bind.MissingServletRequestParameterException")
        implBody = """
            return toValidationResult(ex.getParameterName() + " (QUERY parameter)", ERR_CODE_IS_REQUIRED);
        """.trimIndent()
    }

    methods.add("toValidationResult") {
        accessModifier = PRIVATE
        resultType = validationResultType
        params.add("ex", "org.springframework.web.bind.MissingRequestHeaderException")
        implBody = """
            return toValidationResult(ex.getHeaderName() + " (HEADER parameter)", ERR_CODE_IS_REQUIRED);
        """.trimIndent()
    }

    // The checks run in order. First, a missing body is found by the exception's message prefix
    // and reported as field "body" with is_required. Next, a Jackson type mismatch is reported at
    // its JSON path, either by target class or by listing the enum's allowed values. A mismatch
    // matching neither goes on to the next check, since MismatchedInputException extends
    // JsonMappingException. A JsonMappingException caused by NullPointerException is reported as
    // is_required. Anything else is logged at info and becomes invalid_input.
    methods.add("toValidationResult") {
        accessModifier = PRIVATE
        annotations.add(Java.suppressWarnings())
        resultType = validationResultType
        params.add("ex", ClassCd("org.springframework.http.converter.HttpMessageNotReadableException"))
        implBody = if (javaVersion < 16) """
            if (ex.getMessage() != null && ex.getMessage().startsWith("Required request body is missing")) {
                return toValidationResult(REQ_BODY, ERR_CODE_IS_REQUIRED);
            }
            if (ex.getCause() instanceof MismatchedInputException) {
                MismatchedInputException cex = (MismatchedInputException) ex.getCause();
                String field = makeFieldPath(cex.getPath());
                String codeByClass = INVALID_CODE_BY_CLASS.get(cex.getTargetType());
                if (codeByClass != null) {
                    return toValidationResult(field, codeByClass);
                }
                if (cex.getTargetType() != null && cex.getTargetType().isEnum()) {
                    return toValidationResult(field, getEnumValues((Class<EnumValue>) cex.getTargetType()));
                }
            }
            if (ex.getCause() instanceof JsonMappingException
                    && ex.getCause().getCause() instanceof NullPointerException) {
                JsonMappingException jme = (JsonMappingException) ex.getCause();
                return toValidationResult(makeFieldPath(jme.getPath()), ERR_CODE_IS_REQUIRED);
            }
            log.info("Invalid request", ex);
            return makeUnknownValidationResult();
        """.trimIndent() else """
            if (ex.getMessage() != null && ex.getMessage().startsWith("Required request body is missing")) {
                return toValidationResult(REQ_BODY, ERR_CODE_IS_REQUIRED);
            }
            if (ex.getCause() instanceof MismatchedInputException cex) {
                String field = makeFieldPath(cex.getPath());
                String codeByClass = INVALID_CODE_BY_CLASS.get(cex.getTargetType());
                if (codeByClass != null) {
                    return toValidationResult(field, codeByClass);
                }
                if (cex.getTargetType() != null && cex.getTargetType().isEnum()) {
                    return toValidationResult(field, getEnumValues((Class<EnumValue>) cex.getTargetType()));
                }
            }
            if (ex.getCause() instanceof JsonMappingException jme
                    && jme.getCause() instanceof NullPointerException) {
                return toValidationResult(makeFieldPath(jme.getPath()), ERR_CODE_IS_REQUIRED);
            }
            log.info("Invalid request", ex);
            return makeUnknownValidationResult();
        """.trimIndent()
        // Both Jackson exception types are used only inside this body, so they are added as
        // dependencies here.
        implDependencies.add("com.fasterxml.jackson.databind.exc.MismatchedInputException")
        implDependencies.add("com.fasterxml.jackson.databind.JsonMappingException")
    }

    // Turns a Jackson reference path into a field path. For example, refs items, list index 2,
    // then price give items[2].price. A map key is appended in brackets, so a key color under
    // attrs gives attrs[color]. A reference with no field name that comes from neither a map nor a
    // list appends .NULL.
    methods.add("makeFieldPath") {
        accessModifier = PRIVATE
        resultType = Java.string()
        params.add("path", Java.list(ClassCd("com.fasterxml.jackson.databind.JsonMappingException.Reference")))
        val bufIsEmpty = if (javaVersion < 15) "buf.length() == 0" else "buf.isEmpty()"
        val bufIsNotEmpty = if (javaVersion < 15) "buf.length() > 0" else "!buf.isEmpty()"
        // A list at the top of the body gets the "body" prefix so its index follows a name, and
        // the prefix is removed at the end. For example, index 0 and field name first give
        // body[0].name, which is returned as [0].name.
        implBody = """
            |StringBuilder buf = new StringBuilder();
            |path.forEach(ref -> {
            |    if (ref.getFrom() instanceof Map) {
            |        buf.append(String.format("[%s]", ref.getFieldName()));
            |    } else if (ref.getFieldName() != null) {
            |        if ($bufIsNotEmpty) buf.append('.');
            |        buf.append(ref.getFieldName());
            |    } else if (ref.getFrom() instanceof List) {
            |        if ($bufIsEmpty) buf.append(REQ_BODY);
            |        buf.append(String.format("[%d]", ref.getIndex()));
            |    } else {
            |        buf.append(".NULL");
            |    }
            |});
            |String result = buf.toString();
            |if (result.startsWith(REQ_BODY + '.')) return result.substring(REQ_BODY.length() + 1);
            |if (result.startsWith(REQ_BODY + '[')) return result.substring(REQ_BODY.length());
            |return result;
            """.trimMargin()
    }

    // Jackson and Spring may report either the boxed or the primitive class as the target type, so
    // both are mapped to the same code. byte[] maps to is_not_base64. LocalDateTime and
    // ZonedDateTime both map to is_not_date_time. A class not in the map gives null, and callers
    // then fall back.
    methods.add("makeInvalidCodeByClass") {
        accessModifier = PRIVATE
        isStatic = true
        resultType = Java.map(Java.classType(Java.genericParamUnknown()), Java.string())
        implBody = """
            Map<Class<?>, String> result = new HashMap<>();
            result.put(BigDecimal.class, ERR_CODE_IS_NOT_NUMBER);
            result.put(byte[].class, ERR_CODE_IS_NOT_BASE64);
            result.put(Boolean.class, ERR_CODE_IS_NOT_BOOLEAN);
            result.put(boolean.class, ERR_CODE_IS_NOT_BOOLEAN);
            result.put(Double.class, ERR_CODE_IS_NOT_DOUBLE);
            result.put(double.class, ERR_CODE_IS_NOT_DOUBLE);
            result.put(Float.class, ERR_CODE_IS_NOT_FLOAT);
            result.put(float.class, ERR_CODE_IS_NOT_FLOAT);
            result.put(Integer.class, ERR_CODE_IS_NOT_INT);
            result.put(int.class, ERR_CODE_IS_NOT_INT);
            result.put(Long.class, ERR_CODE_IS_NOT_LONG);
            result.put(long.class, ERR_CODE_IS_NOT_LONG);
            result.put(LocalDate.class, ERR_CODE_IS_NOT_DATE);
            result.put(LocalDateTime.class, ERR_CODE_IS_NOT_DATE_TIME);
            result.put(ZonedDateTime.class, ERR_CODE_IS_NOT_DATE_TIME);
            return result;
        """.trimIndent()
        implDependencies.add("java.math.BigDecimal")
        implDependencies.add("java.time.LocalDate")
        implDependencies.add("java.time.LocalDateTime")
        implDependencies.add("java.time.ZonedDateTime")
        implDependencies.add("java.util.HashMap")
        // The "*" dependency on CommonCheckers is what lets every body in this handler name the
        // ERR_CODE_ constants without a class prefix.
        implDependencies.add(getClass(VALIDATION_COMMON_CHECKERS), "*")
    }

    // Converts a MethodArgumentTypeMismatchException, thrown when a request parameter cannot be
    // converted to its declared type. Its methods call the handler's private toValidationResult,
    // getEnumValues and makeUnknownValidationResult.
    addNestedClass("MatmExceptionConverter") {
        addAnnotation(Lombok.requiredArgsConstructor())
        classCm.accessModifier = PRIVATE
        fields.add("ex", ClassCd("org.springframework.web.method.annotation.MethodArgumentTypeMismatchException")) {
            isFinal = true
        }
        // An enum type gives the allowed-values error. Otherwise the code is looked up by class,
        // and a class not in the map gives invalid_input. For example, a query parameter limit
        // declared as int that receives abc gives field "limit (QUERY parameter)" and code
        // "is_not_int".
        methods.add("convert") {
            resultType = validationResultType
            annotations.add(Java.suppressWarnings())
            implBody = """
                Class<?> dataType = getDataType();
                if (dataType.isEnum()) {
                   return toValidationResult(getField(), getEnumValues((Class<EnumValue>) dataType));
                }
                String code = INVALID_CODE_BY_CLASS.get(getDataType());
                return code != null ? toValidationResult(getField(), code) : makeUnknownValidationResult();
            """.trimIndent()
        }
        // Name, then location, then list index. For example, ids=1&ids=x for a List<Integer> query
        // parameter gives "ids (QUERY parameter)[1]".
        methods.add("getField") {
            accessModifier = PRIVATE
            resultType = Java.string()
            implBody = """
                return ex.getName() + getParamLocation() + getListIndex();
            """.trimIndent()
        }
        // The header check comes first. Any parameter without either annotation, such as a path
        // variable, gets no location text.
        methods.add("getParamLocation") {
            accessModifier = PRIVATE
            resultType = Java.string()
            implBody = """
                if (isAnnotated(RequestHeader.class)) return " (HEADER parameter)";
                if (isAnnotated(RequestParam.class)) return " (QUERY parameter)";
                return "";
            """.trimIndent()
            implDependencies.add("org.springframework.web.bind.annotation.RequestHeader")
            implDependencies.add("org.springframework.web.bind.annotation.RequestParam")
        }
        // The index is the position of the failed value in the raw String[] of request values.
        // When the value is not found there, indexOf gives -1, so the text is [-1]. When the cause
        // or the value has another type, the index shown is [?].
        methods.add("getListIndex") {
            accessModifier = PRIVATE
            resultType = Java.string()
            implBody = if (javaVersion < 16) """
                if (isListParam()) {
                    if (ex.getCause() instanceof ConversionFailedException && ex.getValue() instanceof String[]) {
                        ConversionFailedException cfe = (ConversionFailedException) ex.getCause();
                        int index = Arrays.asList((Object[]) ex.getValue()).indexOf(cfe.getValue());
                        return String.format("[%d]", index);
                    }
                    return "[?]";
                }
                return "";
            """.trimIndent() else """
                if (isListParam()) {
                    if (ex.getCause() instanceof ConversionFailedException cfe && ex.getValue() instanceof String[]) {
                        int index = Arrays.asList((Object[]) ex.getValue()).indexOf(cfe.getValue());
                        return String.format("[%d]", index);
                    }
                    return "[?]";
                }
                return "";
            """.trimIndent()
            implDependencies.add("org.springframework.core.convert.ConversionFailedException")
        }
        // For a List parameter, the element type is used if its first type argument is a plain
        // class. For example, List<Integer> gives Integer. A wildcard or nested generic argument
        // falls back to List.class, which is neither an enum nor in the code map, so convert gives
        // invalid_input.
        methods.add("getDataType") {
            accessModifier = PRIVATE
            resultType = Java.classType(Java.genericParamUnknown())
            implBody = if (javaVersion < 16) """
                if (isListParam()) {
                    Type parameterizedType = ex.getParameter().getParameter().getParameterizedType();
                    if (parameterizedType instanceof ParameterizedType) {
                        Type[] params = ((ParameterizedType) parameterizedType).getActualTypeArguments();
                        if (params.length > 0 && params[0] instanceof Class) {
                            return (Class<?>) params[0];
                        }
                    }
                }
                return ex.getParameter().getParameterType();
            """.trimIndent() else """
                if (isListParam()) {
                    Type parameterizedType = ex.getParameter().getParameter().getParameterizedType();
                    if (parameterizedType instanceof ParameterizedType pt) {
                        Type[] params = pt.getActualTypeArguments();
                        if (params.length > 0 && params[0] instanceof Class) {
                            return (Class<?>) params[0];
                        }
                    }
                }
                return ex.getParameter().getParameterType();
            """.trimIndent()
            implDependencies.add("java.lang.reflect.ParameterizedType")
            implDependencies.add("java.lang.reflect.Type")
        }
        // Compares with List.class exactly, so parameters declared as ArrayList, Set or other
        // collections are not treated as lists.
        methods.add("isListParam") {
            accessModifier = PRIVATE
            resultType = Java.primitiveBoolean()
            implBody = """
                return ex.getParameter().getParameterType() == List.class;
            """.trimIndent()
        }
        // Looks the annotation up on the method parameter that failed conversion.
        methods.add("isAnnotated") {
            accessModifier = PRIVATE
            resultType = Java.primitiveBoolean()
            params.add("annotation", Java.classType(Java.genericParamUnknown().withSuper(Java.annotation())))
            implBody = """
                return ex.getParameter().getParameterAnnotation(annotation) != null;
            """.trimIndent()
        }
    }
}
