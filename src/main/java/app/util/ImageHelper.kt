/*
 * Builds camera and gallery intents and turns a captured or picked photo into the path of an
 * upright JPEG file. createCameraIntent creates a file in filesDir, records its name and path in
 * the process-wide CaptureState, and gives the camera a FileProvider uri to write into.
 * getCapturedImagePath must run after that, because it reads the same CaptureState.
 * saveImageFromUri decodes the image, rotates it by its EXIF orientation through rotateBitmap, and
 * writes it to a new temp file with saveBitmapToFile. CaptureState is one shared object, so a
 * second camera intent overwrites the name and path of the first.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.fentavex.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageHelper {

    /**
     * Holds the name and path of the latest camera capture between createCameraIntent and
     * getCapturedImagePath; both start empty.
     */
    object CaptureState {

        val TAG: String = AppLogger.tagFor(ImageHelper::class.java)

        var fileName: String = ""
        var filePath: String = ""
    }


    fun decodeBitmap(context: Context, uri: Uri): Bitmap? {
        // Returns null when the resolver or the stream is null or when BitmapFactory cannot decode
        // the data; use closes the stream in every case.
        return context.contentResolver?.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream)
        }
    }


    // Stores the photo behind the uri, upright, as a JPEG file in the local storage

    fun saveImageFromUri(context: Context, uri: Uri, fileName: String): String? {
        // rotateBitmap opens the uri again to read EXIF, so the uri is read twice.
        val bitmap = rotateBitmap(context, uri, decodeBitmap(context, uri))

        // With no directory given, the file goes into the default temp directory. createTempFile
        // inserts a generated part between the prefix and .jpg, and it throws if the prefix is
        // shorter than three characters.
        val outputDir = File.createTempFile(fileName, ".jpg")

        var path: String?
        if (bitmap != null) {
            path = saveBitmapToFile(outputDir, bitmap)
        } else {
            path = null
        }
        return path
    }

    // Creates the image file name based on the time of creation

    public fun createImageFileName(): String {
        // hh is the 12-hour clock hour; the generated part that createTempFile adds keeps files
        // with equal names apart.
        val timeStamp = SimpleDateFormat("ddMMyyyyhhmmss", Locale.getDefault()).format(Date())
        return "IMG_" + timeStamp + "_"
    }


    // Generates an intent to open a camera activity to take a photo

    public fun createCameraIntent(context: Context): Intent {
        CaptureState.fileName = createImageFileName()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // When no app can handle the capture, the plain intent is returned without EXTRA_OUTPUT,
        // and CaptureState.filePath keeps its previous value.
        if (intent.resolveActivity(context.packageManager) != null) {
            val imageFile = try {

                val cacheDir = context.filesDir

                File.createTempFile(CaptureState.fileName, ".jpg", cacheDir)
                    .also { file ->
                        CaptureState.filePath = file.absolutePath
                    }
            } catch (ex: Exception) {
                // When file creation fails, filePath is not updated and the intent goes out
                // without an output uri.
                AppLogger.logError(
                    CaptureState.TAG,
                    context.resources.getString(R.string.file_create_error) + ex.localizedMessage
                )
                null
            }

            // getUriForFile needs a provider with the authority packageName + ".provider" that
            // covers filesDir; otherwise it throws IllegalArgumentException.
            imageFile?.also { file ->
                val publicUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    file
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, publicUri)
            }
        }

        return intent
    }

    // Generates an intent to open a photo selection dialog

    public fun createGalleryIntent(context: Context): Intent {
        val pickIntent = Intent(Intent.ACTION_PICK)
        val picturePath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        pickIntent.setDataAndType(picturePath, "image/*")
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)

        val unchooserTitle = context.resources.getString(R.string.chooser_title)
        val chooserIntent = Intent.createChooser(pickIntent, unchooserTitle)
        // The same pick intent is also offered to the chooser as an initial intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pickIntent)
        return chooserIntent
    }


    // Returns the photo taken from camera through the file path stored
    // while creating the camera intent
    fun getCapturedImagePath(context: Context): String? {
        return try {
            val file = File(CaptureState.filePath)
            val fileInputStream = FileInputStream(file)
            val fileChannel = fileInputStream.channel
            // use closes the stream once the channel size has been read. A size of zero means
            // nothing was written to the capture file, and "" is returned instead of a path.
            if (fileInputStream.use { fileChannel.size() } != 0L) {

                var uri = Uri.fromFile(File(CaptureState.filePath))
                // The result is the saved path, or null if decoding failed. Any exception, such as
                // a missing file while filePath is still empty, gives "".
                saveImageFromUri( context, uri, CaptureState.fileName)
            } else
                ""
        } catch (e: Exception) {
            AppLogger.logDebug(CaptureState.TAG, e.localizedMessage)
            ""
        }
    }

    // Rotates the Bitmap based on the rotation factor in the metadata

    fun rotateBitmap(context: Context, uri: Uri, bitmap: Bitmap?): Bitmap? {
        val inputStream = context.contentResolver?.openInputStream(uri)
        val ei = inputStream?.use { ExifInterface(it) }

        val orientation =
            ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        var degree: Int

        // Only the three rotate tags produce a turn. Mirrored or transposed values, and a missing
        // EXIF (a null orientation), all fall through to 0.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            ExifInterface.ORIENTATION_NORMAL -> degree = 0
            else -> degree = 0
        }

        val matrix = Matrix()
        // For example, ROTATE_90 applied to a 4000x3000 bitmap yields a 3000x4000 bitmap turned 90
        // degrees clockwise.
        if (degree != 0) matrix.preRotate(degree.toFloat())

        var rotatedBitmap: Bitmap? = null

        if (bitmap != null) {

            // The true argument filters pixels while the matrix rotates; a null input bitmap
            // returns null.
            rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.width, bitmap.height,
                matrix, true
            )
        }
        return rotatedBitmap
    }

    // Stores a Bitmap as a file in the local storage

    fun saveBitmapToFile(file: File, bitmap: Bitmap): String? {
        return try {

            val outputStream = FileOutputStream(file)
            // Quality 100 keeps the most detail at the largest file size. Only an IOException is
            // caught, and it turns into a null path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            file.absolutePath
        } catch (e: IOException) {
            AppLogger.logError(CaptureState.TAG, e.localizedMessage)
            null
        }
    }

}
