/*
 * Device record; id defaults to 0 and connectDate to the construction time in milliseconds.
 */
package device

data class DeviceEntity(
    val id: Long = 0,
    val deviceName: String?,
    val serialNumber: String?,
    val identifierString: String?,
    val connectDate: Long = System.currentTimeMillis()
)
