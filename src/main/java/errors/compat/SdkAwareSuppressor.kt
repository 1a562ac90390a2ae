package errors.compat

import android.os.Build

/**
 * An [z6.a_2] whose [a] records `exception` as suppressed by `cause` through
 * [Throwable.addSuppressed][java.lang.Throwable.addSuppressed] when the SDK
 * level is unknown or at least 19, and otherwise falls back to the
 * superclass implementation.
 */
internal abstract class SdkAwareSuppressor : z6.a_2() {
    override fun a(cause: Throwable, exception: Throwable) {
        // KITKAT is API 19, the first Android level with Throwable.addSuppressed.
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.a(cause, exception)
        }
    }

    /**
     * An unreadable SDK level is treated as new enough.
     */
    private fun isSdkAtLeast(level: Int): Boolean =
        SdkVersion.sdkInt?.let { it >= level } ?: true
}

/**
 * `Build.VERSION.SDK_INT` read through reflection; null when it cannot be
 * read or is not positive.
 */
private object SdkVersion {
    @JvmField
    val sdkInt: Int? =
        runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
}
