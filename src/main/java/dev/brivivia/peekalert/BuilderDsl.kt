/*
 * A DSL marker that blocks implicit access to outer annotated builder receivers.
 */
package dev.brivivia.peekalert

@DslMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class BuilderDsl
