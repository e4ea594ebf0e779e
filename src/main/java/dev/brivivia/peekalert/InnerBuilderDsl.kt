/*
 * A separate DSL marker for inner builders, which scopes their receivers independently.
 */
package dev.brivivia.peekalert

@DslMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class InnerBuilderDsl
