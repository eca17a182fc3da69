/*
 * Composes an app icon from an icon pack's optional background, mask and foreground images around
 * a given drawable. The constructor resolves the pack's images by name once, and render reuses
 * them for every icon. render paints the background, then the drawable shrunk by the pack's scale,
 * centred and passed through applyMask, then the foreground on top.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import app.weather.BitmapIcon
import androidx.core.content.res.ResourcesCompat

class IconRenderer(private val pack: IconPack, size: Int) {
  private val resources = pack.resources
  private val scale = pack.scale
  private val width = size
  private val height = size
  private var contentWidth = width * scale
  private var contentHeight = height * scale
  /**
   * Centres the scaled content; for size 100 and scale 0.8 the content is 80 wide and starts 10
   * in.
   */
  private var offsetX = ((width - contentWidth) / 2)
  private var offsetY = ((height - contentHeight) / 2)
  private val background = run {
    // A missing name gives null and skips that layer, and loadDrawable also gives null when the
    // resource is not found.
    loadDrawable(pack.backgroundName ?: return@run null)?.apply {
      setBounds(0, 0, width, height)
    }
  }
  private val foreground = run {
    loadDrawable(pack.foregroundName ?: return@run null)?.apply {
      setBounds(0, 0, width, height)
    }
  }
  private val mask = run {
    BitmapFactory.decodeResource(
      resources, getResourceId(
        pack.maskName ?: return@run null,
      )
    )
  }
  /**
   * With no layers at all, render returns null rather than an unchanged copy.
   */
  private val isEmpty = background == null && mask == null && foreground == null

  /**
   * Redraws the drawable into a fresh w by h bitmap at the centred scaled bounds, so the mask
   * covers the whole icon area and not just the content.
   */
  private fun applyMask(context: Context, drawable: Drawable, w: Int, h: Int): Drawable {
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val canvas = Canvas()
    canvas.setBitmap(bitmap)
    drawable.setBounds(
      offsetX.toInt(), offsetY.toInt(), (offsetX + contentWidth).toInt(),
      (offsetY + contentHeight).toInt()
    )
    drawable.draw(canvas)

    // Cut the mask's opaque areas out of the drawn icon
    mask?.let {
      // The mask is stretched to the full icon size, whatever its own pixel size.
      val dst = Bitmap.createScaledBitmap(it, w, h, false)
      val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
      }
      canvas.drawBitmap(dst, 0f, 0f, paint)
    }
    return BitmapDrawable(context.resources, bitmap)
  }

  private fun loadDrawable(name: String): Drawable? = try {
    ResourcesCompat.getDrawable(resources, getResourceId(name), null)
  }
  catch (e: Resources.NotFoundException) { null }

  private fun getResourceId(name: String): Int =
    resources.getIdentifier(name, "drawable", pack.packageName)

  fun render(context: Context, drawable: Drawable): Drawable? {
    if (isEmpty) return null
    val bitmap = try {
      Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }
    catch (e: OutOfMemoryError) {
      return null
    }
    val canvas = Canvas(bitmap)
    background?.draw(canvas)
    drawable.setBounds(
      offsetX.toInt(), offsetY.toInt(), (offsetX + contentWidth).toInt(),
      (offsetY + contentHeight).toInt()
    )

    val d = applyMask(
      context,
      drawable,
      width,
      height
    )
    // The masked bitmap already holds the offset, so it is drawn over the whole canvas.
    d.setBounds(0, 0, width, height)
    d.draw(canvas)
    // The foreground is painted last, so it stays over the masked icon.
    foreground?.draw(canvas)
    return BitmapIcon(bitmap)
  }
}
