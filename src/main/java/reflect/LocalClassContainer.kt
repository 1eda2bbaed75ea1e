/*
 * Declaration container for local declarations. Constructors, ownerClass, functions and properties
 * all throw UnsupportedReflectionError through unsupported(). localProperty instead returns null
 * for every index, so callers that reach it get no result rather than an error.
 */
package reflect

import descriptors.ConstructorDeclaration
import descriptors.FunctionDeclaration
import descriptors.PropertyDeclaration
import names.DeclarationName

/**
 * Returns Nothing, so each member that delegates here type-checks against any declared return
 * type.
 */
private fun unsupported(): Nothing {
    throw UnsupportedReflectionError("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection")
}

/**
 * Container for local declarations, whose members cannot be introspected.
 */
object LocalClassContainer : DeclarationContainer() {

    override val constructors: Collection<ConstructorDeclaration>
        get() = unsupported()

    override fun ownerClass(): Class<*> = unsupported()

    override fun localProperty(index: Int): PropertyDeclaration? = null

    override fun functions(name: DeclarationName): Collection<FunctionDeclaration> = unsupported()

    override fun properties(name: DeclarationName): Collection<PropertyDeclaration> = unsupported()
}
