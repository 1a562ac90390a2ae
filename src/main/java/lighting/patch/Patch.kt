/*
 * Base type for a protocol-specific fixture address: it exposes the protocol's enum name and
 * declares merge, copy and display text.
 */
package lighting.patch

abstract class Patch(private val protocol: Protocol) {
    fun protocolName() = this.protocol.name
    abstract fun merge(otherPatch: Patch): Patch?
    abstract fun copy(): Patch
    abstract fun getDescription(): String
    abstract fun getAddressLabel(): String

    companion object
}
