/*
 * Describes one media file by name, path, optional artist, cover and key, duration, size and album
 * id, and can travel through a Parcel. Equality and hashing cover all eight constructor fields.
 * The Parcel format writes them in constructor order so createFromParcel can pass them back
 * positionally.
 */
package media.model

import android.os.Parcel
import android.os.Parcelable

class MediaBean constructor(
    val fileName: String,
    val artisName: String? = null,
    val filePath: String,
    var duration: Long = 0L,
    private val fileSize: Long = 0L,
    private val audioAlbumId: Long = 0L,
    val fileCoverUrl: String? = null,
    val uniqueKey: String? = null
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaBean) return false

        if (fileName != other.fileName) return false
        if (artisName != other.artisName) return false
        if (filePath != other.filePath) return false
        if (duration != other.duration) return false
        if (fileSize != other.fileSize) return false
        if (audioAlbumId != other.audioAlbumId) return false
        if (fileCoverUrl != other.fileCoverUrl) return false
        if (uniqueKey != other.uniqueKey) return false

        return true
    }

    override fun toString(): String {
        return "MediaBean(fileName=$fileName, artisName=$artisName, filePath=$filePath, duration=$duration, fileSize=$fileSize, audioAlbumId=$audioAlbumId, fileCoverUrl=$fileCoverUrl, uniqueKey=$uniqueKey)"
    }

    /**
     * duration is a var and feeds this hash, so changing it on a bean already used as a HashMap
     * key or HashSet element hides the bean from lookups.
     */
    override fun hashCode(): Int {
        var result = fileName.hashCode()
        result = 31 * result + (artisName?.hashCode() ?: 0)
        result = 31 * result + filePath.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + audioAlbumId.hashCode()
        result = 31 * result + (fileCoverUrl?.hashCode() ?: 0)
        result = 31 * result + (uniqueKey?.hashCode() ?: 0)
        return result
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must stay identical to the read order in createFromParcel, because Parcel values
     * carry no field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileName)
        out.writeString(artisName)
        out.writeString(filePath)
        out.writeLong(duration)
        out.writeLong(fileSize)
        out.writeLong(audioAlbumId)
        out.writeString(fileCoverUrl)
        out.writeString(uniqueKey)
    }

    /**
     * A named companion object compiles to a static CREATOR field on MediaBean, which is where
     * Android looks for the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<MediaBean> {
        override fun createFromParcel(parcel: Parcel): MediaBean {
            return MediaBean(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MediaBean?> {
            return arrayOfNulls(size)
        }
    }

}
