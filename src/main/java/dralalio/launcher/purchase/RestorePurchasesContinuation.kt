package dralalio.launcher.purchase

import kotlinx.coroutines.CoroutineScope

/**
 * Loads the stored purchases while purchases are being restored.
 */
internal class RestorePurchasesContinuation(private val manager: PurchaseVerificationManager) :
  suspend (CoroutineScope) -> List<PurchaseEntry> {

  /**
   * Returns every stored row through the DAO's getAll query.
   */
  override suspend fun invoke(scope: CoroutineScope): List<PurchaseEntry> = manager.dao.getAll()
}
