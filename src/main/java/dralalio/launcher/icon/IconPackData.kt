/*
 * Reads an icon pack's drawable XML and turns it into a stream of icon lists, plus lookups that
 * fetch single drawables from the pack. loadIconList parses on the IO dispatcher and emits the
 * flat icon list in batches, then the remaining icons, then the categories. Category titles and
 * item drawables are resolved through the two private Resources extensions. getDrawableByName
 * finds an id and hands it to getDrawableByResId, which returns null on failure.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import app.weather.ActionFallback
import common.ErrorReporter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.xmlpull.v1.XmlPullParser

open class IconPackData(protected val context: Context, val resources: Resources, val packageName: String) {

    sealed class IconList {
        class Items(val items: List<IconResource>) : IconList()
        class Categories(val categories: List<IconCategory>) : IconList()
    }

    fun loadIconList(): Flow<IconList> = flow {
        try {
            val icons = mutableListOf<IconResource>()
            val categories = mutableListOf<IconCategory>()
            // Items read before any category tag go only into the flat list.
            var currentCategory: IconCategory? = null
            // If the XML cannot be opened, the flow completes without emitting anything.
            val parser = IconPackChooser.openXmlResource(context, resources, packageName, "drawable") ?: return@flow
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType !== XmlPullParser.START_TAG) continue
                when (parser.name ?: continue) {
                    "category" -> {
                        val attr = parser.getAttributeValue(null, "title")
                        currentCategory = IconCategory(resources.resolveString(attr ?: ""))
                        categories.add(currentCategory)
                    }
                    "item" -> {
                        val attr = parser.getAttributeValue(null, "drawable")
                        val id = resources.resolveDrawableId(attr)
                        if (id != Resources.ID_NULL) {
                            val resource = IconResource(this@IconPackData, id)
                            // The same IconResource object is shared by its category and by the
                            // flat list.
                            currentCategory?.addIcon(resource)
                            icons.add(resource)
                            // Emit large packs in batches
                            if (icons.size > 1000) {
                                emit(IconList.Items(ArrayList(icons)))
                                icons.clear()
                            }
                        }
                    }
                }
            }
            (parser as? XmlResourceParser)?.close()
            // This final batch may be empty when the icon count was an exact batch multiple or
            // when the pack has no items.
            emit(IconList.Items(ArrayList(icons)))
            // Categories come last, after every item has been added to them.
            emit(IconList.Categories(categories))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the collector's cancellation is not logged as a failure.
            throw e
        } catch (e: Exception) {
            // Other errors end the flow after logging; batches already emitted stay delivered, but
            // categories are not emitted.
            ActionFallback.logException(e)
        }
    }.flowOn(Dispatchers.IO)

    fun getDrawableByResId(id: Int): Drawable? {
        var result: Drawable? = null
        try {
            result = resources.getDrawable(id, null)
        } catch (e: Resources.NotFoundException) {
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return result
    }

    fun getDrawableByName(name: String): Drawable? {
        var resId = Resources.ID_NULL
        try {
            // getIdentifier returns zero when no drawable of that name exists, which leads to null
            // below.
            resId = resources.getIdentifier(name, "drawable", packageName)
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

        if (resId != Resources.ID_NULL) {
            return getDrawableByResId(resId)
        }

        return null
    }

    /**
     * Resolves a drawable reference given either as "@id", as "@type/name"
     * or as a plain drawable name.
     */
    private fun Resources.resolveDrawableId(ref: String?): Int {
        if (ref == null) return Resources.ID_NULL
        try {
            // A failed check throws IllegalStateException, which sends the code to the plain-name
            // lookup. For example, "@drawable/foo" becomes getIdentifier("foo", "drawable"),
            // "@123" becomes 123, and "foo" becomes a drawable named "foo".
            check(ref.contains("@"))
            val drawableRes = ref.substring(1)
            return try {
                drawableRes.toInt()
            } catch (numberFormatException: NumberFormatException) {
                val names = drawableRes.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                check(names.size >= 2)
                getIdentifier(names[1], names[0], packageName)
            }
        } catch (exception: IllegalStateException) {
        }
        // This also runs for an "@" reference without a slash, passing the whole reference as the
        // name.
        return getIdentifier(ref, "drawable", packageName)
    }

    /**
     * Resolves a string reference given as "@id" or "@type/name";
     * any other text is returned unchanged.
     */
    private fun Resources.resolveString(text: String): String {
        // Any failure, including a second NotFound, returns the original text.
        val resource = try {
            check(text.contains("@"))
            val id = text.substring(1)
            return try {
                getString(id.toInt())
            } catch (numberFormatException: NumberFormatException) {
                val names = id.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                check(names.size >= 2)
                getString(getIdentifier(names[1], names[0], packageName))
            } catch (e: Resources.NotFoundException) {
                val names = id.split('/').dropLastWhile { it.isEmpty() }.toTypedArray()
                check(names.size >= 2)
                getString(getIdentifier(names[1], names[0], packageName))
            }
        } catch (exception: Exception) {
            text
        }
        return resource
    }

}
