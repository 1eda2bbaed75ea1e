/*
 * Callback for a permission prompt: the request click, optionally flagged, and the granted result.
 */
package permissions

interface PermissionCallback {

    fun onRequestPermissionClick(clicked: Boolean = false)

    fun onPermissionGranted()
}
