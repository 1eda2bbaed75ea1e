/*
 * Visitor that turns declarations into callable wrappers bound to the container given to the
 * constructor. Functions always become FunctionImpl. Properties choose a class by whether they are
 * mutable and by how many receivers they have.
 */
package reflect

import descriptors.FunctionDeclaration
import descriptors.PropertyDeclaration
import visitors.DeclarationVisitor

/**
 * Creates callable wrappers for property and function declarations.
 */
open class PropertyAccessorCreator(private val container: DeclarationContainer) :
    DeclarationVisitor<CallableImpl<*>, Unit>() {
    override fun visitProperty(descriptor: PropertyDeclaration, data: Unit): CallableImpl<*> {
        // Counts dispatch and extension receivers, giving 0 to 2. For example, an extension
        // property declared inside a class has both, so the count 2 selects Property2Impl or
        // MutableProperty2Impl.
        val receivers = (if (descriptor.dispatchReceiver() != null) 1 else 0) +
                        (if (descriptor.extensionReceiver() != null) 1 else 0)
        return if (descriptor.isMutable()) {
            when (receivers) {
                0 -> MutableProperty0Impl(container, descriptor)
                1 -> MutableProperty1Impl(container, descriptor)
                2 -> MutableProperty2Impl(container, descriptor)
                else -> throw UnsupportedReflectionError("Unsupported property: $descriptor")
            }
        } else {
            when (receivers) {
                0 -> Property0Impl(container, descriptor)
                1 -> Property1Impl(container, descriptor)
                2 -> Property2Impl(container, descriptor)
                else -> throw UnsupportedReflectionError("Unsupported property: $descriptor")
            }
        }
    }

    override fun visitFunction(descriptor: FunctionDeclaration, data: Unit): CallableImpl<*> = FunctionImpl(container, descriptor)
}
