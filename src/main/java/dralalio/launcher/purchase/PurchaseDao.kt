/*
 * Room access to the Purchase table: reads all rows as a snapshot or as observable LiveData, sets
 * single columns on rows matched by sku, and bulk-inserts entries.
 */
package dralalio.launcher.purchase

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * DAO (Data Access Object) for the stored purchases.
 */
@Dao
abstract class PurchaseDao {

  /**
   * Returns a one-time snapshot that does not follow later changes.
   */
  @Query("SELECT * FROM Purchase")
  abstract fun getAll() : List<PurchaseEntry>

  /**
   * Room re-runs this query and emits a fresh list whenever the Purchase table changes, while the
   * LiveData is observed.
   */
  @Query("SELECT * FROM Purchase")
  abstract fun observeAll() : LiveData<List<PurchaseEntry>>

  /**
   * Every row whose sku matches is changed; an sku with no row changes nothing.
   */
  @Query("UPDATE Purchase SET flags = :flags WHERE sku = :sku")
  abstract fun updateFlags(sku: String, flags: Int)

  @Query("UPDATE Purchase SET purchase_time = :timestamp WHERE sku = :sku")
  abstract fun updateTimestamp(sku: String, timestamp: Long)

  @Query("UPDATE Purchase SET order_id = :orderId WHERE sku = :sku")
  abstract fun updateOrderId(sku: String, orderId: String)

  @Query("UPDATE Purchase SET sku = :newSku WHERE sku = :sku")
  abstract fun updateSku(sku: String, newSku: String)

  /** The signature of a purchase is the JWT that the verification server signed. */
  @Query("UPDATE Purchase SET jwt = :signature WHERE sku = :sku")
  abstract fun updateSignature(sku: String, signature: String)

  /**
   * REPLACE removes a conflicting stored row and inserts the new one, so re-inserting an entry
   * overwrites it.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun insertAll(purchases: List<PurchaseEntry>)
}
