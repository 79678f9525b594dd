package app.prefs

import android.graphics.Bitmap
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileNotFoundException

/** A gallery picture is read scaled down to the size the camera screen asks for. */
@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {

    private fun jpeg(width: Int, height: Int): Uri {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "gallery.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun aGalleryPictureIsSampledDownToTheRequestedArea() {
        val uri = jpeg(400, 300)
        // 100 x 100 px asked for: halving twice gives 100 x 75, the first size within 10,000 px
        val bitmap = BitmapUtils.loadBitmap(uri, 100, 100)
        assertNotNull(bitmap)
        assertEquals(100, bitmap!!.width)
        assertEquals(75, bitmap.height)

        // a sample size given by the caller is used as it is
        assertEquals(200, BitmapUtils.decodeBitmap(uri, 100, 100, 2)!!.width)
    }

    @Test
    fun aPictureThatIsGoneIsReportedToTheCaller() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "gone.jpg")
        file.delete()
        assertThrows(FileNotFoundException::class.java) {
            BitmapUtils.loadBitmap(Uri.fromFile(file), 100, 100)
        }
    }
}
