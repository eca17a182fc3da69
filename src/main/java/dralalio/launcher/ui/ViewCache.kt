/*
 * Keeps inflated views per layout resource: obtainView pops a recycled view for that layout or
 * inflates a new one, and recycleView pushes one back. Each bucket holds one view and is created
 * on the first obtainView for its layout, so views recycled before that, or beyond capacity, are
 * dropped.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class ViewCache {
  private val scrapViews = SparseArray<ViewBucket>()

  fun <T: View> obtainView(layoutResId: Int, context: Context, parent: ViewGroup): T {
    val bucket = scrapViews.get(layoutResId) ?: ViewBucket(1).also { scrapViews.put(layoutResId, it) }
    return if(bucket.size > 0) {
      bucket.size--
      val scrap = bucket.views[bucket.size]
      // Clearing the slot stops the cache from holding a reference to a view that is now in use.
      bucket.views[bucket.size] = null
      @Suppress("UNCHECKED_CAST")
      scrap as T
    } else {
      val inflater = LayoutInflater.from(context)
      @Suppress("UNCHECKED_CAST")
      inflater.inflate(layoutResId, parent, false) as T
    }
  }

  fun recycleView(layoutResId: Int, view: View) {
    val bucket = scrapViews.get(layoutResId)
    if (bucket != null && bucket.size < bucket.capacity) {
      bucket.views[bucket.size] = view
      bucket.size++
    }
  }

  private class ViewBucket(val capacity: Int) {
    val views = arrayOfNulls<View>(capacity)
    var size: Int = 0
  }
}
