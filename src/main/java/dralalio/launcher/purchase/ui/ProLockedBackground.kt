package dralalio.launcher.purchase.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import app.weather.awaitEndAction
import app.weather.setWindowInsetsListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.ProLockedAdapter
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.ui.MotionLayoutRubberBandChild
import dralalio.launcher.ui.RubberBandLayout
import dralalio.launcher.util.ActivityLaunchUtil
import dralalio.launcher.util.LinkOpener

class ProLockedBackground(
  activity: PurchaseActivity,
) : PurchaseBackground(activity, R.layout.purchase_activity_locked) {

  init {
    activity.prepare()
  }

  private val themeProvider: LauncherContext = activity.uiController.core
  val context: Context = themeProvider.context
  private val recyclerView: RecyclerView = contentView.findViewById(R.id.recycler_view)
  private var bottomInset: Int = 0

  init {
    contentView.alpha = 0f

    recyclerView.adapter = ProLockedAdapter(activity.uiController.core, activity.uiController).apply {
      val promoBanner = viewModel.promoBanner
      // Tile ids shift by one when the promotion tile is shown
      val items = listOf(
        promoBanner?.let { promoBanner ->
          ProLockedAdapter.PromotionTile(
            0,
            promoBanner.text,
            promoBanner.drawable,
            promoBanner.linkAction.endTimeMillis,
          )
        },

        ProLockedAdapter.BulletPointTile(
          0 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_benefit_calendar_and_weather),
          ProLockedAdapter.TileKind.BENEFIT,
        ),
        ProLockedAdapter.BulletPointTile(
          1 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_benefit_advanced_customization),
          ProLockedAdapter.TileKind.BENEFIT,
        ),
        ProLockedAdapter.BulletPointTile(
          2 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_benefit_new_pro_features),
          ProLockedAdapter.TileKind.BENEFIT,
        ),
        ProLockedAdapter.BulletPointTile(
          3 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_benefit_support_development),
          ProLockedAdapter.TileKind.BENEFIT,
        ),

        ProLockedAdapter.HeadlineTile(
          4 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_upcoming_title),
        ),
        ProLockedAdapter.BulletPointTile(
          5 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_upcoming_less_distractions),
          ProLockedAdapter.TileKind.WIP,
        ),
        ProLockedAdapter.BulletPointTile(
          6 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_upcoming_widgets),
          ProLockedAdapter.TileKind.WIP,
        ),
        ProLockedAdapter.BulletPointTile(
          7 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_upcoming_categories),
          ProLockedAdapter.TileKind.WIP,
        ),

        ProLockedAdapter.HeadlineTile(
          8 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.button_learn_more),
        ),
        ProLockedAdapter.ButtonTile(
          9 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_button_all_features),
        ) {
          LinkOpener.openCustomTab(
            context,
            "https://help.launcher.example/article/40-pro-features"
          )
        },
        ProLockedAdapter.ButtonTile(
          10 + (promoBanner?.let { 1 } ?: 0),
          context.getString(R.string.purchase_pro_button_announcement),
        ) {
          LinkOpener.openCustomTab(
            context,
            "https://blog.launcher.example/announcing-pro"
          )
        },
      )
      addTiles(items.filterNotNull())
    }

    if (recyclerView.isLaidOut && !recyclerView.isLayoutRequested) {
      setBottomInset(recyclerView.paddingBottom)
      val toolbar = contentView.findViewById<View>(R.id.toolbar_background)
      recyclerView.clipBounds = Rect(
        0,
        (toolbar.height / 2.0f).toInt(),
        recyclerView.width,
        Int.MAX_VALUE,
      )
      recyclerView.setPadding(
        recyclerView.paddingLeft,
        recyclerView.paddingTop + toolbar.height,
        recyclerView.paddingRight,
        recyclerView.paddingBottom,
      )
      recyclerView.scrollToPosition(0)
    } else {
      recyclerView.addOnLayoutChangeListener(ClipPaddingLayoutListener(recyclerView, this))
    }

    contentView.findViewById<MotionLayoutRubberBandChild>(R.id.motion_layout).apply {
      setWindowInsetsListener(InsetsTopPadder)
      setRubberBandLayout(contentView.findViewById<RubberBandLayout>(R.id.rubber_band_layout))
    }
  }

  override fun onVisibilityChanged(offset: Int) {
    recyclerView.updatePadding(bottom = offset + bottomInset)
  }

  override suspend fun destroyAndWaitForAnimation() {
    ActivityLaunchUtil.animateOut(contentView).awaitEndAction()
    super.destroyAndWaitForAnimation()
  }

  override suspend fun startAnimation() {
    super.startAnimation()
    ActivityLaunchUtil.animateIn(contentView).awaitEndAction()
  }

  fun setBottomInset(inset: Int) {
    bottomInset = inset
  }

  private class ClipPaddingLayoutListener(
    private val recyclerView: RecyclerView,
    private val background: ProLockedBackground,
  ) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
      v: View?,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int,
    ) {
      v?.removeOnLayoutChangeListener(this)
      background.setBottomInset(recyclerView.paddingBottom)
      val toolbar = background.contentView.findViewById<View>(R.id.toolbar_background)
      recyclerView.clipBounds = Rect(
        0,
        (toolbar.height / 2.0f).toInt(),
        recyclerView.width,
        Int.MAX_VALUE,
      )
      recyclerView.setPadding(
        recyclerView.paddingLeft,
        recyclerView.paddingTop + toolbar.height,
        recyclerView.paddingRight,
        recyclerView.paddingBottom,
      )
      recyclerView.scrollToPosition(0)
    }
  }
}
