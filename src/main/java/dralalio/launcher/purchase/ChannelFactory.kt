package dralalio.launcher.purchase

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.channels.Channel

/** A channel factory that creates channels of unlimited capacity */
internal object ChannelFactory: () -> Channel<Purchase> {
  override fun invoke(): Channel<Purchase> {
    // Unlimited capacity means send never suspends; purchases queue until received.
    return Channel(Channel.UNLIMITED)
  }
}
