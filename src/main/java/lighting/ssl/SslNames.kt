package lighting.ssl

fun SslLibrary?.getLibraryDisplayName(): String {
    return this?.name.getBaseName()
}

/**
 * "lib/Stage.v2.ssl" gives "Stage.v2". With no slash or no dot, that part is kept whole, and null
 * gives BlankName.
 */
fun String?.getBaseName(): String {
    return this
        ?.substringAfterLast("/")
        ?.substringBeforeLast(".") ?: "BlankName"
}

/**
 * Red, green and blue channels give "RGB"; an unmatched channel adds "E".
 */
fun SslLibrary?.summarizeChannels() =
        if (this != null) {
            if (this.channelList.isNotEmpty()) {
                buildString {
                    channelList.forEach { channel ->
                        append(channel.getShortName())
                    }
                }
            } else "NoChannels"
        } else {
            "NoProfile"
        }
