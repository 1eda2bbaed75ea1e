/*
 * Abstract base for resettable tasks that expose one untyped value.
 */
package app.task

abstract class Task {
    abstract fun reset()
    abstract fun getValue(): kotlin.Any?
}
