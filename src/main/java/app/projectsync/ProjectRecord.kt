/*
 * Holds one project as seen from up to three sides: the local copy, the sync row stored by
 * ProjectDatabaseHelper, and the cloud copy. Every field is nullable, so a record can carry just
 * one side. The three secondary constructors each fill one group of fields and set the rest to
 * null. equals compares all fifteen fields, so two records match only when every side agrees.
 * Local and sync fields can be reassigned after construction, while the cloud fields stay fixed.
 */
package app.projectsync

/**
 * The secondary constructors pass their values by position, so reordering these parameters would
 * silently shift values between fields of the same type.
 */
class ProjectRecord(

    var localUID: String?,
    var localName: String?,
    var localLastUpdatedUTCMillis: Long?,

    var syncUID: String?,
    var syncLastLocalUpdatedUTCMillis: Long?,
    var syncLastCloudName: String?,
    var syncLastCloudUpdatedDate: String?,
    var syncLastCloudVersion: Long?,
    var syncLastCloudChecksum: String?,

    var cloudUID: String?,
    val cloudName: String?,
    val cloudURL: String?,
    val cloudLastUpdatedDate: String?,
    val cloudLastVersion: Long?,
    val cloudLastChecksum: String?

) {

    /**
     * For a project known only on the device; ProjectRecord("a", "Notes", 1000) leaves all twelve
     * sync and cloud fields null.
     */
    constructor(

        localUID: String,
        localName: String,
        localLastUpdatedUTCMillis: Long

    ) : this(

        localUID,
        localName,
        localLastUpdatedUTCMillis,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null

    )

    /**
     * Matches a stored sync row: localUID and cloudUID form the link and the five syncLast fields
     * form the snapshot, while localName, localLastUpdatedUTCMillis and the five cloud fields
     * after cloudUID stay null.
     */
    constructor(

        localUID: String?,
        syncUID: String?,
        cloudUID: String?,
        syncLastLocalUpdatedUTCMillis: Long?,
        syncLastCloudName: String?,
        syncLastCloudUpdatedDate: String?,
        syncLastCloudVersion: Long?,
        syncLastCloudChecksum: String?

    ) : this(

        localUID,
        null,
        null,
        syncUID,
        syncLastLocalUpdatedUTCMillis,
        syncLastCloudName,
        syncLastCloudUpdatedDate,
        syncLastCloudVersion,
        syncLastCloudChecksum,
        cloudUID,
        null,
        null,
        null,
        null,
        null

    )

    /**
     * For a project found only in the cloud; all local and sync fields, including syncUID, are
     * null.
     */
    constructor(

        cloudUID: String,
        cloudName: String,
        cloudURL: String,
        cloudLastUpdatedDate: String,
        cloudLastVersion: Long,
        cloudLastChecksum: String

    ) : this(

        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        cloudUID,
        cloudName,
        cloudURL,
        cloudLastUpdatedDate,
        cloudLastVersion,
        cloudLastChecksum

    )

    /**
     * A null argument or an object of any other type falls through to the final false.
     */
    override fun equals(other: Any?): Boolean {

        other?.also { review ->

            if (review is ProjectRecord) {
                // Inside with, bare names are the other record's fields and this@ProjectRecord is
                // the receiver, so each line compares one field on both sides; nullable == treats
                // two nulls as equal.
                with(review) {

                    if (localUID == this@ProjectRecord.localUID
                        && localName == this@ProjectRecord.localName
                        && localLastUpdatedUTCMillis == this@ProjectRecord.localLastUpdatedUTCMillis
                        && syncUID == this@ProjectRecord.syncUID
                        && syncLastLocalUpdatedUTCMillis == this@ProjectRecord.syncLastLocalUpdatedUTCMillis
                        && syncLastCloudName == this@ProjectRecord.syncLastCloudName
                        && syncLastCloudUpdatedDate == this@ProjectRecord.syncLastCloudUpdatedDate
                        && syncLastCloudVersion == this@ProjectRecord.syncLastCloudVersion
                        && syncLastCloudChecksum == this@ProjectRecord.syncLastCloudChecksum
                        && cloudUID == this@ProjectRecord.cloudUID
                        && cloudName == this@ProjectRecord.cloudName
                        && cloudURL == this@ProjectRecord.cloudURL
                        && cloudLastUpdatedDate == this@ProjectRecord.cloudLastUpdatedDate
                        && cloudLastVersion == this@ProjectRecord.cloudLastVersion
                        && cloudLastChecksum == this@ProjectRecord.cloudLastChecksum
                    ) {
                        return true
                    }

                }
            }
        }

        return false

    }

    companion object {

    }

    /**
     * Prints all fifteen fields as name = value pairs in constructor order, with null fields shown
     * as null.
     */
    override fun toString(): String =
        "{ localUID = $localUID, localName = $localName, localLastUpdatedUTCMillis = $localLastUpdatedUTCMillis, " +
        "syncUID = $syncUID, syncLastLocalUpdatedUTCMillis = $syncLastLocalUpdatedUTCMillis, " +
        "syncLastCloudName = $syncLastCloudName, syncLastCloudUpdatedDate = $syncLastCloudUpdatedDate, " +
        "syncLastCloudVersion = $syncLastCloudVersion, syncLastCloudChecksum = $syncLastCloudChecksum, " +
        "cloudUID = $cloudUID, cloudName = $cloudName, cloudURL = $cloudURL, " +
        "cloudLastUpdatedDate = $cloudLastUpdatedDate, cloudLastVersion = $cloudLastVersion, " +
        "cloudLastChecksum = $cloudLastChecksum }"

}
