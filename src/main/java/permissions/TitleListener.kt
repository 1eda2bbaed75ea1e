/*
 * Listener whose visibility and title callbacks do nothing by default, so implementers override
 * only the ones they need.
 */
package permissions

interface TitleListener {

    fun onVisibilityChanged(onChange: Boolean) {}

    fun showTitle(title: String) {}
}
