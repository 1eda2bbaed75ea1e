/*
 * Copies video files between app-private storage and shared media storage on background
 * coroutines, reports each outcome on the main thread through a ResultCallback, and renames video
 * rows in the MediaStore. decryptVideo publishes a private file to the Movies collection: on API
 * 29+ it inserts a MediaStore row and writes into it, and below that it copies the file and runs a
 * media scan. encryptVideo copies a video into the app's files/video directory. Copies go through
 * copyBuffered or copyWithProgress, which both report percentage progress and close their streams
 * themselves. The singleton keeps the streams of the latest copy and the latest inserted Uri in
 * shared fields, so releaseStreams and releaseUri can close a running copy from outside, and each
 * new copy replaces what an earlier one stored.
 */
package videoutils

import android.annotation.TargetApi
import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import bean.VideoItem
import constant.MediaType
import constant.OperateType
import exception.OperateException
import listener.ProgressListener
import listener.ResultCallback

object VideoFileUtils {
    /**
     * Streams of the most recent copy started by copyStream or copyToPath; closing them through
     * releaseStreams makes a copy still in progress fail on its next read or write with an
     * IOException.
     */
    private var currentInput: BufferedInputStream? = null
    private var currentOutput: BufferedOutputStream? = null

    /**
     * 关闭流
     */
    private fun closeCurrentStreams() {
        // Either field may be null or already closed by copyBuffered; closeQuietly absorbs both
        // cases.
        closeQuietly(currentInput)
        closeQuietly(currentOutput)
    }

    /**
     * sourceStream and sinkStream are set by copyWithProgress, and lastUri by copyToMediaStore
     * right after a successful insert; all three are used only by releaseUri.
     */
    private var sourceStream: BufferedInputStream? = null
    private var sinkStream: BufferedOutputStream? = null
    private var lastUri: Uri? = null


    /**
     * The stored Uri is returned but not cleared, so it still holds the last inserted row after
     * the streams are closed; the only caller, releaseUri, ignores the return value.
     */
    private fun closeStreamsAndGetUri(): Uri? {
        closeQuietly(sourceStream)
        closeQuietly(sinkStream)
        return lastUri
    }

    /**
     * Closes a <code>Closeable</code>, does NOT throw exceptions.
     *
     * @param closeable [Closeable] the object to close, can be null
     */
    private fun closeQuietly(closeable: Closeable?) {
        // Every Exception is caught and printed, not only IOException, so cleanup paths can close
        // several resources in a row without nested try blocks.
        try {
            closeable?.close()
        } catch (ioe: Exception) {
            ioe.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun copyBuffered(
        input: BufferedInputStream,
        output: BufferedOutputStream,
        size: Long,
        onProgressListener: ProgressListener?
    ): Long {
        // The chunk size depends on the caller's size hint: 2048 bytes when size exceeds
        // 1,024,000, else 1024; for example, size 2,000,000 gives 2048.
        val buffer = ByteArray(if (size > 1024 * 1000) 2048 else 1024)
        var len: Int
        var sum = 0L
        // The progress base is the available() count taken once before copying; with 2048
        // available, a total of 512 bytes gives 25.0.
        val progressMax = input.available()
        while (input.read(buffer).also { len = it } > 0) {
            output.write(buffer, 0, len)
            sum += len
            // Each chunk is flushed before progress is reported, so the reported percentage
            // matches bytes already handed to the underlying stream.
            output.flush()
            onProgressListener?.onProgress(sum.toDouble() / progressMax * 100)
        }

        // Both streams are closed only when the loop ends normally; if read or write throws, the
        // exception leaves them open for the caller's catch block to close.
        closeQuietly(input)
        closeQuietly(output)
        // Callers compare this byte count with the source length to decide between onSuccess and
        // onFailure.
        return sum
    }

    @Throws(IOException::class)
    private fun copyStream(
        inputStream: InputStream,
        outputStream: OutputStream,
        onProgressListener: ProgressListener?,
        size: Long
    ): Long {
        // The buffered wrappers are stored before copying starts, so releaseStreams can interrupt
        // this copy.
        val input = BufferedInputStream(inputStream)
        currentInput = input
        val output = BufferedOutputStream(outputStream)
        currentOutput = output
        return copyBuffered(input, output, size, onProgressListener)
    }

    /**
     * Option handling follows Files.copy(InputStream, Path, ...): REPLACE_EXISTING is the only
     * option accepted, and any other option throws UnsupportedOperationException before anything
     * is written.
     */
    private fun copyToPath(
        inputStream: InputStream,
        target: Path,
        size: Long,
        onProgressListener: ProgressListener?,
        vararg options: CopyOption
    ): Long {
        Objects.requireNonNull(inputStream)
        // look for REPLACE_EXISTING
        var replace = false
        for (opt in options) {
            if (opt === StandardCopyOption.REPLACE_EXISTING) {
                replace = true
            } else {
                if (opt == null) {
                    throw NullPointerException("options contains 'null'")
                }
                throw UnsupportedOperationException("$opt not supported")
            }
        }

        var deletesException: SecurityException? = null

        // With REPLACE_EXISTING the target is deleted first; a SecurityException from that delete
        // is kept rather than thrown at once.
        if (replace) {
            try {
                Files.deleteIfExists(target)
            } catch (se: SecurityException) {
                deletesException = se
            }
        }

        val inNew = BufferedInputStream(inputStream)
        // copy bytes to target
        val outNew: BufferedOutputStream
        try {
            // CREATE_NEW makes opening fail if a file is still at the target, so an existing file
            // is never overwritten in place.
            outNew = BufferedOutputStream(Files.newOutputStream(target, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE))
        } catch (fae: FileAlreadyExistsException) {
            if (deletesException != null) throw deletesException
            throw fae
        }

        // The streams are recorded only after the output has opened, so releaseStreams never sees
        // a half-built pair.
        currentInput = inNew
        currentOutput = outNew
        return copyBuffered(inNew, outNew, size, onProgressListener)
    }

    /**
     * Returns the new row's Uri on success. Returns null if the source file is missing or the
     * insert yields no row. Returns null and deletes the row if the copy fails, and deletes the
     * row and rethrows FileNotFoundException if its output stream cannot be opened.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    @Throws(FileNotFoundException::class)
    private fun copyToMediaStore(
        resolver: ContentResolver,
        src: String,
        dstDir: String,
        contentValues: ContentValues,
        onProgressListener: ProgressListener?
    ): Uri? {
        // The caller's ContentValues is modified so that the row lands under the given relative
        // directory, such as Movies.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, dstDir)
        val srcFile = File(src)
        if (!srcFile.exists())
            return null
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (uri == null)
            return null
        // Recorded before copying starts, so releaseUri can be used while the copy runs.
        lastUri = uri

        val inputStream = FileInputStream(srcFile)
        val outputStream = try {
            resolver.openOutputStream(uri)
        } catch (e: FileNotFoundException) {
            // The row is removed when its stream can't be opened, as after a failed copy.
            resolver.delete(uri, null, null)
            throw e
        }

        val result = copyWithProgress(
            BufferedInputStream(inputStream),
            BufferedOutputStream(outputStream), onProgressListener
        )
        // copyWithProgress has already closed the buffered wrappers; these second closes go
        // through closeQuietly, so they cannot throw.
        closeQuietly(inputStream)
        closeQuietly(outputStream)
        // Deleting the row on failure means no entry pointing at partial data is left in the
        // collection.
        return if (result) {
            uri
        } else {
            resolver.delete(uri, null, null)
            null
        }
    }

    /**
     * Returns true only if the loop reaches end of input with no exception. Any exception,
     * including one caused by releaseUri closing the streams, gives false. Both streams are always
     * closed in finally, so callers must not reuse them.
     */
    private fun copyWithProgress(
        input: BufferedInputStream,
        output: BufferedOutputStream,
        onProgressListener: ProgressListener?
    ): Boolean {
        // Buffer 1 KB
        var read: Int = 0
        val buffer = ByteArray(1024)
        var result: Boolean = false

        sourceStream = input
        sinkStream = output
        try {
            var total = 0L
            // Progress is total over this starting available() count times 100; for example, 3072
            // of 10240 gives 30.0.
            val max = input.available()
            // This loop runs until -1 and does not flush each chunk. Data left in the buffer is
            // written when output is closed in finally.
            while (input.read(buffer).also { read = it } != -1) {
                total += read
                output.write(buffer, 0, read)
                // Set the new progress value
                onProgressListener?.onProgress(total.toDouble() / max * 100)
            }
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        } finally {
            closeQuietly(input)
            closeQuietly(output)
        }
        return result
    }

    /**
     * Closes the copyWithProgress streams; a copy still in progress then returns false, and in
     * copyToMediaStore that deletes the inserted row.
     */
    fun releaseUri() {
        closeStreamsAndGetUri()
    }

    /**
     * A copy interrupted this way throws out of copyBuffered into encryptVideo's catch, which
     * deletes the partial file and reports failure.
     */
    fun releaseStreams() {
        closeCurrentStreams()
    }

    /**
     * The work runs on the IO dispatcher, and every callback is switched to Main. On API 29+ the
     * success or failure item carries the content Uri, which is null on failure. Below 29 the item
     * carries the destination path parsed as a Uri, and if the source file is missing the
     * coroutine returns without calling back. Any exception gives onFailure with an empty list.
     */
    fun decryptVideo(
        application: Application,
        mode: MediaType,
        videoTitle: String,
        videoDisplayName: String,
        size: Long,
        width: Int,
        height:Int,
        videoPath: String,
        videoLastCopyPath: String,
        onProgressListener: ProgressListener?,
        callback: ResultCallback?
    ) {

        // Each call creates its own MainScope, which is not stored anywhere, and runs the body on
        // the IO pool.
        MainScope().launch(Dispatchers.IO) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.MediaColumns.TITLE, videoTitle)
                        put(MediaStore.MediaColumns.DISPLAY_NAME, videoDisplayName)
                        put(MediaStore.MediaColumns.SIZE, size)
                        put(MediaStore.MediaColumns.WIDTH, width)
                        put(MediaStore.MediaColumns.HEIGHT, height)
                        // With IS_PENDING 0 the row is visible to other apps from the moment it is
                        // inserted, while bytes are still being written.
                        put(MediaStore.MediaColumns.IS_PENDING, 0)
                    }
                    val uri = copyToMediaStore(
                        application.contentResolver,
                        videoPath,
                        Environment.DIRECTORY_MOVIES,
                        contentValues,
                        onProgressListener
                    )
                    withContext(Dispatchers.Main){
                        val file = VideoItem().apply {
                            this.uri = uri
                        }
                        if (uri != null) {
                            callback?.onSuccess(OperateType.DECRYPT, listOf(file))
                        } else {
                            callback?.onFailure(OperateType.DECRYPT, listOf(file))
                        }
                    }
                } else {
                    val srcFile = File(videoPath)
                    if (!srcFile.exists())
                        return@launch
                    val dst = File(videoLastCopyPath)
                    if (dst.exists()) dst.delete()
                    val inputStream: InputStream = FileInputStream(srcFile)
                    val outputStream: OutputStream = FileOutputStream(dst)
                    val result = copyWithProgress(
                        BufferedInputStream(inputStream),
                        BufferedOutputStream(outputStream),
                        onProgressListener
                    )
                    if (result) {
                        // The scanner's completion callback does not run on the main thread, so a
                        // new Main coroutine delivers the result. A null uri there means the
                        // scanner registered no entry for the file.
                        MediaScannerConnection.scanFile(
                            application,
                            arrayOf(dst.path),
                            arrayOf("video/*")
                        ) { path, uri ->
                            MainScope().launch(Dispatchers.Main) {
                                val file = VideoItem().apply {
                                    this.uri = Uri.parse(path)
                                }
                                if (uri == null) {
                                    callback?.onFailure(
                                        OperateType.DECRYPT, listOf(file)
                                    )
                                } else {
                                    callback?.onSuccess(OperateType.DECRYPT, listOf(file))
                                }
                            }
                        }
                    } else {
                        // On a failed copy, the failure item carries the destination path parsed
                        // as a Uri.
                        withContext(Dispatchers.Main) {
                            val file = VideoItem().apply {
                                this.uri = Uri.parse(dst.path)
                            }
                            callback?.onFailure(OperateType.DECRYPT, listOf(file))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) { callback?.onFailure(OperateType.DECRYPT, emptyList()) }
            }
        }

    }


    /**
     * Copies a video into getVideoDir plus a timestamp name. Below API 26 it reads videoPath with
     * java.io; from 26 on it reads videoUriString through an AssetFileDescriptor and writes with
     * NIO. It reports success only when the bytes copied equal the source length. On exception it
     * deletes the partial file and calls onFailure with an empty list.
     */
    fun encryptVideo(application: Application,
                     mode: MediaType,
                     videoUriString: String,
                     videoPath: String,
                     size: Long,
                     onProgressListener: ProgressListener?,
                     callback:ResultCallback?
    ) {

        MainScope().launch(Dispatchers.IO) {
            // The name has millisecond resolution and no extension, so two calls in the same
            // millisecond produce the same name.
            val dstName = "VID_${System.currentTimeMillis()}"
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                var inputStream: FileInputStream? = null
                var outputStream: FileOutputStream? = null
                var lastFile: File? = null
                var fileLength: Long

                try {
                    var result: Long // 返回结果
                    val file = File(getVideoDir(application))
                    if (!file.exists()) {
                        // mkdir creates only the final video level; the files directory above it
                        // comes from Context.getFilesDir.
                        file.mkdir()
                    }
                    lastFile = File(getVideoDir(application) + dstName)
                    if (!lastFile.exists()) {
                        lastFile.createNewFile()
                    }
                    val dst = File(videoPath)
                    if (!dst.exists())
                        return@launch
                    inputStream = FileInputStream(dst)
                    outputStream = FileOutputStream(lastFile)
                    fileLength = dst.length()
                    // The caller's size only picks the buffer size inside copyBuffered; success is
                    // judged against fileLength, the real length of the source file.
                    result = copyStream(inputStream, outputStream, onProgressListener, size)
                    closeQuietly(inputStream)
                    closeQuietly(outputStream)
                    withContext(Dispatchers.Main){
                        val file = VideoItem().apply {
                            this.path = lastFile.path
                        }
                        if (fileLength == result) {
                            callback?.onSuccess(OperateType.ENCRYPTED, listOf(file))
                        } else {
                            callback?.onFailure(OperateType.ENCRYPTED, listOf(file))
                        }
                    }
                } catch (e: Exception) {
                    lastFile?.run {
                        if (exists()) {
                            delete()
                        }
                    }
                    e.printStackTrace()
                    closeQuietly(inputStream)
                    closeQuietly(outputStream)
                    withContext(Dispatchers.Main) { callback?.onFailure(OperateType.ENCRYPTED, emptyList()) }
                }
            } else {
                var stream: InputStream? = null
                var afd: AssetFileDescriptor? = null
                var path:Path? = null
                try {
                    var result: Long // 返回结果
                    // If the resolver returns no descriptor, the coroutine ends without any
                    // callback.
                    afd = application.contentResolver.openAssetFileDescriptor(Uri.parse(videoUriString), "r") ?: return@launch
                    path = Paths.get(getVideoDir(application) + dstName)
                    if (!Files.exists(path)) {
                        Files.createDirectories(path)
                    }
                    stream = afd.createInputStream()
                    // If afd.length is UNKNOWN_LENGTH (-1), no copy count can match it, so the
                    // callback is always onFailure.
                    val fileSize = afd.length
                    result = copyToPath(stream, path, fileSize, onProgressListener, StandardCopyOption.REPLACE_EXISTING)
                    closeQuietly(stream)
                    closeQuietly(afd)
                    withContext(Dispatchers.Main){
                        val file = VideoItem().apply {
                            // path is a captured var, so it is read through let before being
                            // assigned.
                            path?.let { this.path = it.toString() }
                        }
                        if (fileSize == result) {
                            callback?.onSuccess(OperateType.ENCRYPTED, listOf(file))
                        } else {
                            callback?.onFailure(OperateType.ENCRYPTED, listOf(file))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    path?.run { Files.deleteIfExists(this) }
                    closeQuietly(stream)
                    closeQuietly(afd)
                    withContext(Dispatchers.Main) { callback?.onFailure(OperateType.ENCRYPTED, emptyList()) }
                }
            }
        }
    }


    /**
     * 获取视频存放目录
     */
    fun getVideoDir(context: Context): String {
        // Builds filesDir, a separator, video and a trailing separator, so callers append a file
        // name directly, as in "<filesDir>/video/VID_<millis>".
        val sb = StringBuilder()
        sb.append(context.filesDir?.path).append(File.separator).append("video").append(File.separator)
        return sb.toString()
    }

    private val VIDEO_FILES_URI = MediaStore.Files.getContentUri("external")

    private var TAG = "VideoFileUtils"
    private val videoList = ArrayList<VideoItem>()


    /**
     * Acts only when mode is MediaType.VIDEO; any other mode returns with no callback. All four
     * strings must be non-empty, or onFailure is called with an empty list. The new display name
     * is newTitle.extension; "clip" and "mp4" give "clip.mp4". The MediaStore row is updated
     * first, and only below API 29, or under legacy storage, is the file on disk renamed as well.
     */
    fun renameVideo(
        context: Context,
        mode: MediaType,
        rowId:Long,
        parentPath: String?,
        newTitle: String?,
        title: String?,
        extension: String?,
        callback: ResultCallback?
    ) {

        MainScope().launch(Dispatchers.IO) {
            try {
                if(mode == MediaType.VIDEO){
                    if(parentPath.isNullOrEmpty() || newTitle.isNullOrEmpty() || title.isNullOrEmpty() || extension.isNullOrEmpty()){
                        withContext(Dispatchers.Main){
                            callback?.onFailure(OperateType.RENAME, arrayListOf())
                        }
                        return@launch
                    }
                    val newDisplayName = "$newTitle.$extension"
                    val oldFileName = "$title.$extension"

                    val dstFile = File(parentPath,newDisplayName)
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,newDisplayName)

                    // Below API 30 the DATA column is also set to the new full path; from 30 on
                    // only DISPLAY_NAME is sent.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                        contentValues.put(MediaStore.MediaColumns.DATA,dstFile.path)
                    }

                    // Both the Uri and the selection name rowId, so the update can change at most
                    // that one row.
                    val contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,rowId)
                    //执行重命名操作
                    val editNumber = context.contentResolver.update(contentUri, contentValues,"${MediaStore.Video.Media._ID} = ?", arrayOf(rowId.toString()))
                    // A count of 0 means no row matched rowId, and the rename is reported as
                    // failed with an OperateException.
                    if(editNumber>0){
                        //列表修改数据库成功，这是进行文件的重命名
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            // The returned item uses the computed destination path and new names
                            // rather than values read back from the provider.
                            val item = VideoItem().apply {
                                this.id = rowId
                                this.path = dstFile.path
                                this.title = newTitle
                                this.displayName = newDisplayName
                            }
                            withContext(Dispatchers.Main){
                                callback?.onSuccess(OperateType.RENAME,listOf(item))
                            }
                        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()){
                            //Android 10 以上 并且分区存储的app
                            val item = VideoItem().apply {
                                this.id = rowId
                                this.path = dstFile.path
                                this.title = newTitle
                                this.displayName = newDisplayName
                            }
                            withContext(Dispatchers.Main){
                                callback?.onSuccess(OperateType.RENAME,listOf(item))
                            }
                        }else{
                            //小于Android 10，或者其它情况
                            val srcFile = File(parentPath,oldFileName)
                            // renameTo signals failure by returning false rather than throwing, so
                            // its result decides which callback runs; the old file name is rebuilt
                            // from title and extension.
                            if(srcFile.renameTo(dstFile)){
                                val item = VideoItem().apply {
                                    this.id = rowId
                                    this.path = dstFile.path
                                    this.title = newTitle
                                    this.displayName = newDisplayName
                                }
                                withContext(Dispatchers.Main){
                                    callback?.onSuccess(OperateType.RENAME,listOf(item))
                                }
                            }else{
                                withContext(Dispatchers.Main){
                                    callback?.onFailure(OperateType.RENAME, OperateException())
                                }
                            }
                        }
                    }else{
                        withContext(Dispatchers.Main){
                            callback?.onFailure(OperateType.RENAME, OperateException())
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                withContext(Dispatchers.Main){
                    // Exceptions are passed to onFailure as they are, unlike the other failure
                    // paths, which pass an empty list or a new OperateException.
                    callback?.onFailure(OperateType.RENAME, e)
                }
            }
        }
    }

}
