/*
 * Declares generic Java type descriptors that the collection mapping code passes to findMapper as
 * a helper's return and parameter types.
 */
@file:JvmName("MappingExpressionBuilderKt")

package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.java.ClassCd

internal val FUN_T_R = ClassCd.of("java.util.function.Function<T, R>")
internal val LIST_R = ClassCd.of("java.util.List<R>")
internal val LIST_T = ClassCd.of("java.util.List<T>")
internal val MAP_KT = ClassCd.of("java.util.Map<K, T>")
internal val MAP_KR = ClassCd.of("java.util.Map<K, R>")
