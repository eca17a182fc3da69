/*
 * Shows one active media session as a home-screen tile: title, subtitle and play state come from a
 * MediaController, and taps send play, pause and skip commands back through its transport
 * controls. Metadata and playback callbacks update the cached fields and then call requestRefresh,
 * and the home screen rebinds the tile through onBind. Artwork is chosen in order: the metadata
 * bitmap, then the notification's large icon loaded on the IO dispatcher, then a tinted default
 * that is rebuilt after theme changes. The constructor registers a controller callback and a theme
 * observer, and unbind removes both.
 */
package app.weather

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.view.View
import android.view.ViewConfiguration
import androidx.core.graphics.ColorUtils
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.ActiveMediaTracker.ActiveController
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.util.DrawableUtils
import dralalio.launcher.util.LauncherUtil
import homescreen.SubSettingsDialogFactory
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaHsi constructor(launcher: LauncherContext, activeController: ActiveController) : ListItem(launcher, 6), HsiActionListener, Observer<LayoutState> {
    private val controller: MediaController
    val serial: Int
    private val transportControls: MediaController.TransportControls

    private var notification: NotificationItem
    private var description: MediaDescription? = null
    private var iconDrawable: Drawable? = null

    private var artwork: Drawable? = null
    private var artworkJob: Job? = null

    private var defaultArtwork: Drawable? = null
    private var cornerRadius: Int = 0

    /**
     * Negative fling speed at five times the platform minimum; skipTrack flips its sign for
     * forward skips, so the tile is pushed one way and springs back to zero offset.
     */
    private val skipVelocity = -ViewConfiguration.get(launcher.appContext).scaledMinimumFlingVelocity * 5f
    /**
     * A small negative velocity combined with springPrimary ending at scale 1 gives the play
     * button a brief shrink and a bouncy return.
     */
    private val pressVelocity = -ViewConfiguration.get(launcher.appContext).scaledMinimumFlingVelocity * 0.05f
    private val springPrimary = SpringForce(1f).apply { setDampingRatio(0.6f); setStiffness(400f) }
    private val springSecondary = SpringForce(0f).apply { setDampingRatio(0.75f); setStiffness(200f) }

    override val type: Placement = Placement.MUSIC_PLAYER

    override val isDismissable: Boolean = true

    private val playbackCallback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) {
            // Reads controller.metadata rather than the callback argument, then recomputes the
            // icon bitmap and refreshes without flagging a playback change.
            description = controller.metadata?.description
            iconDrawable = createIconDrawable(description)
            requestRefresh(false)
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            // Null states are ignored, so the last known play flag stays.
            state?.apply { updatePlaybackState(this, true) }
        }
    }

    /**
     * Null means unknown, and setPlaying then accepts whatever value comes first.
     */
    private var playing: Boolean? = null

    /**
     * True while the notification has a large icon that has not been loaded yet.
     */
    private var artworkPending: Boolean = false

    init {
        controller = activeController.controller
        serial = activeController.serial
        transportControls = controller.transportControls
        notification = activeController.notification
        description = controller.metadata?.description
        iconDrawable = createIconDrawable(description)
        // Starts as true, so a controller with no playback state shows the playing drawable.
        playing = true
        // Passes false because the tile is still being built and must not ask the home screen to
        // refresh itself.
        controller.playbackState?.let { updatePlaybackState(it, false) }
        controller.registerCallback(playbackCallback)
        launcher.styleHelper.getThemeLiveData().observeForever(this)
        artworkPending = notification.hasLargeIcon()
        updateFlags()
    }

    val packageName: String
        get() = controller.packageName

    private fun updatePlaybackState(state: PlaybackState, requestRefresh: Boolean) {
        // Buffering leaves the flag unchanged, so a track that is loading keeps its current icon
        // instead of briefly showing paused.
        if (state.state == PlaybackState.STATE_BUFFERING) {
            return
        }
        setPlaying(state.state == PlaybackState.STATE_PLAYING, requestRefresh)
    }

    private fun setPlaying(isPlaying: Boolean, requestRefresh: Boolean) {
        // Refreshes only on a real change. For example, a repeated STATE_PLAYING while playing is
        // already true does nothing.
        if (playing == null || playing != isPlaying) {
            playing = isPlaying
            if (requestRefresh) {
                requestRefresh(true)
            }
        }
    }

    private fun requestRefresh(playbackChanged: Boolean) {
        launcher.screens.homeScreen.onContentChanged(this, playbackChanged)
    }

    fun updateNotification(notification: NotificationItem) {
        this.notification = notification
        updateFlags()
        // When the metadata supplies a bitmap, the notification icon is never shown, so the
        // artwork state is left alone.
        if (iconDrawable != null) return
        // Cancels any load still running so the previous notification's icon cannot land after the
        // swap.
        artworkJob?.cancel()
        artworkPending = notification.hasLargeIcon()
        if (artworkPending) {
            requestRefresh(false)
        } else if (artwork != null) {
            artwork = null
            requestRefresh(false)
        }
    }

    private fun createIconDrawable(description: MediaDescription?): BitmapDrawable? {
        return description?.iconBitmap?.let { BitmapDrawable(context.resources, it) }
    }

    override val tileCornerRadius: Int
        get() = cornerRadius

    private fun updateFlags() {
        flags = if (notification.isDismissible) {
            3
        } else {
            0
        }
    }

    override fun onBind(holder: HomeTileAdapter.TileViewHolder) {
        require(holder is MediaTileViewHolder)
        holder.titleView.text = description?.title
        holder.subtitleView.text = description?.subtitle

        // A null or false flag both show the paused drawable.
        val stateDrawable = if (playing == true) holder.playingDrawable else holder.pausedDrawable
        holder.iconView.setImageDrawable(stateDrawable)

        applyArtwork(holder)
    }

    private fun applyArtwork(holder: MediaTileViewHolder) {
        if (iconDrawable != null) {
            holder.setImage(iconDrawable!!)
            return
        }
        if (!artworkPending) {
            holder.setImage(artwork ?: createDefaultArtwork())
            return
        }
        // The coroutine captures the current notification. If it is cancelled before the IO load
        // returns, isActive drops the result and artworkPending stays true, so the next bind tries
        // again.
        artworkJob = launcher.launch {
            val notif = notification
            val artwork = withContext(Dispatchers.IO) { notif.loadLargeIcon() }
            if (isActive) {
                this@MediaHsi.artwork = artwork
                artworkPending = false
                artworkJob = null
                // Checks iconDrawable again because metadata with a bitmap may have arrived during
                // the load.
                holder.updateImage(iconDrawable ?: this@MediaHsi.artwork ?: createDefaultArtwork())
            }
        }.also { holder.attachJob(it) }
    }

    private fun createDefaultArtwork(): Drawable {
        // Built once and cached until onChanged clears it.
        if (defaultArtwork == null) {
            val icon = context.getDrawable(R.drawable.ic_music_note_24dp)!!
            val theme = launcher.styleHelper.getThemeLiveData().value as LayoutState
            // The tint is the 50/50 blend of the theme's primary and secondary colours.
            defaultArtwork = TintedDrawable(icon).also { it.tintColor = ColorUtils.blendARGB(theme.primary, theme.secondary, 0.5f) }.drawable
        }
        return defaultArtwork!!
    }

    override fun onClick(holder: HomeTileAdapter.TileViewHolder, view: View) {
        when (view.id) {
            R.id.action_skip_prev -> skipTrack(false, holder.itemView)
            R.id.action_skip_next -> skipTrack(true, holder.itemView)
            R.id.action_play -> {
                if (playing == true) {
                    transportControls.pause()
                } else {
                    transportControls.play()
                }
                val scaleX = SpringScaleAnimator(view, DynamicAnimation.SCALE_X)
                scaleX.setSpring(springPrimary)
                scaleX.setVelocity(pressVelocity)
                scaleX.setEndValue(1f)
                val scaleY = SpringScaleAnimator(view, DynamicAnimation.SCALE_Y)
                scaleY.setSpring(springPrimary)
                scaleY.setVelocity(pressVelocity)
                scaleY.setEndValue(1f)
            }
            else -> {
                launchApp(view)
            }
        }
    }

    override fun onLongClick(holder: HomeTileAdapter.TileViewHolder, view: View?): Boolean {
        SubSettingsDialogFactory(launcher).openAtAGlanceDialog()
        return true
    }

    override fun onMoved(position: Int, direction: Int) {
        // The base move handling runs only when canDismiss returns false; otherwise ListItem's
        // onMoved is not called.
        if (!notification.canDismiss(launcher, false)) {
            super.onMoved(position, direction)
        }
    }

    private fun skipTrack(next: Boolean, view: View) {
        // In right-to-left layouts the swipe direction is mirrored
        val forward = next xor DrawableUtils.Tinter.isLayoutRtl()
        // For example, next=true in a right-to-left layout gives forward=false, so the tile calls
        // skipToPrevious.
        if (forward) {
            transportControls.skipToNext()
        } else {
            transportControls.skipToPrevious()
        }
        val animation = SpringScaleAnimator(view, DynamicAnimation.TRANSLATION_X)
        animation.setSpring(springSecondary)
        // Forward skips use the positive velocity, because skipVelocity itself is negative.
        animation.setVelocity(if (forward) -skipVelocity else skipVelocity)
        animation.setEndValue(0f)
    }

    private fun launchApp(view: View) {
        // Tries the notification's content first, then the session's activity, and finally the
        // package's launcher activity.
        if (notification.launchContent(launcher, view)) return
        if (LauncherUtil.trySendPendingIntent(context, controller.sessionActivity, null, view)) return
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(controller.packageName)
        LauncherUtil.startActivityWithAnimation(context, intent, view)
    }

    /**
     * Must be called when the tile is dropped, because the callback and the observeForever
     * observer would otherwise stay registered.
     */
    fun unbind() {
        controller.unregisterCallback(playbackCallback)
        launcher.styleHelper.getThemeLiveData().removeObserver(this)
    }

    override fun onChanged(state: LayoutState) {
        // Clears the cached default so the next createDefaultArtwork uses the new theme colours.
        defaultArtwork = null
        requestRefresh(false)
    }

    override fun toString(): String = "AALuxRyTfOAmfV0HaoVaam6CzuU"
}
