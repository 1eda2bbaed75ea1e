/*
 * Single-method listener that takes a click flag and returns a Boolean result.
 */
package permissions

interface PermissionClickListener {

    fun handleClick(onClick: Boolean): Boolean
}
