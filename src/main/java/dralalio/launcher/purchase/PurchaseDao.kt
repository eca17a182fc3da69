package dralalio.launcher.purchase

import androidx.lifecycle.LiveData

/**
 * DAO (Data Access Object) for the stored purchases.
 */
abstract class PurchaseDao {

  abstract fun getAll() : List<PurchaseEntry>

  abstract fun observeAll() : LiveData<List<PurchaseEntry>>

  abstract fun updateFlags(sku: String, flags: Int)

  abstract fun updateState(sku: String, state: Int)

  abstract fun updateTimestamp(sku: String, timestamp: Long)

  abstract fun updateOrderId(sku: String, orderId: String)

  abstract fun updateSku(sku: String, newSku: String)

  abstract fun updateSignature(sku: String, signature: String)

  abstract fun updateDeveloperPayload(sku: String, payload: String)

  abstract fun insertAll(purchases: List<PurchaseEntry>)
}
