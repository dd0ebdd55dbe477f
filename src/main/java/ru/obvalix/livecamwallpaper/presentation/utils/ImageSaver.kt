/*
 * Turns a camera image into a bitmap and stores it as a JPEG in the shared Pictures folder. From
 * Android Q on it goes through MediaStore, and before that it writes a file directly. Failures are
 * printed rather than thrown. Names are IMG_ plus the current epoch milliseconds plus .jpg.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi

import java.io.File
import java.io.FileOutputStream

class ImageSaver(
    private val applicationContext: Context
) {

    companion object {
        const val IMG_FORMAT = ".jpg"
        const val IMG_MIME_TYPE_JPG = "image/jpeg"
        const val PREFIX_IMG = "IMG_"
    }

    /**
     * Null means decoding failed, and Unit means a save was tried, even a failed one, since
     * saveBitmapToStorage swallows errors.
     */
    fun processImage(image: Image): Unit? {
        return toBitmap(image)?.let(::saveBitmapToStorage)
    }

    fun saveBitmapToStorage(bitmap: Bitmap) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageInQ(bitmap)
                return
            }
            saveImageInLegacy(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveImageInLegacy(src: Bitmap) {
        val date = System.currentTimeMillis()
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val file = File(directory, "$PREFIX_IMG${date}$IMG_FORMAT")
        // Quality is 100 here, and FileOutputStream overwrites any file of the same name.
        FileOutputStream(file).use {
            src.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveImageInQ(src: Bitmap): Uri? {
        val imageFileName = "$PREFIX_IMG${System.currentTimeMillis()}$IMG_FORMAT"
        val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName)
            put(MediaStore.Images.Media.MIME_TYPE, IMG_MIME_TYPE_JPG)
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            // IS_PENDING set to 1 hides the entry from other apps until its bytes are written.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val uri = applicationContext.contentResolver.insert(imageCollection, contentValues)
        applicationContext.contentResolver.let { resolver ->
            try {
                // If insert returned null, nothing is written and the method returns null.
                val stream = uri?.let(resolver::openOutputStream)
                stream?.use {
                    src.compress(Bitmap.CompressFormat.JPEG, 70, it)
                }
            } catch (e: Exception) {
                // A failed write removes its pending entry, so no hidden empty picture stays.
                uri?.let { resolver.delete(it, null, null) }
                throw e
            }
            // Once the stream has closed, IS_PENDING goes to 0 to publish the picture, and
            // clearing first limits the update to that column.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            uri?.let { resolver.update(uri, contentValues, null, null) }
        }
        return uri
    }

    private fun toBitmap(image: Image): Bitmap? {
        return try {
            // Decodes the first plane's remaining bytes as an encoded image such as a JPEG
            // capture, giving null if they can't be decoded.
            val buffer = image.planes[0].buffer
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            BitmapFactory.decodeByteArray(data, 0, data.size, null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
