package dralalio.launcher.purchase

import com.android.billingclient.api.YbDhXluMuKuXdw4qykyw
import kotlinx.coroutines.channels.Channel

/** A channel factory that creates channels of unlimited capacity */
internal object ChannelFactory: () -> Channel<YbDhXluMuKuXdw4qykyw> {
  override fun invoke(): Channel<YbDhXluMuKuXdw4qykyw> {
    return Channel(Channel.UNLIMITED)
  }
}
