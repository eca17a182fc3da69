/*
 * Helpers that start coroutine code on the dispatcher from its context by intercepting it and
 * resuming it once with Unit; the caller never suspends. launchSuspend starts a continuation that
 * already exists, while the two run functions first build one from a suspend lambda, optionally
 * bound to a receiver.
 */
@file:JvmName("CoroutineLaunchUtils")
@file:OptIn(InternalCoroutinesApi::class)

package app.weather

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

// Each starter resumes the coroutine cancellably; a failure while starting is passed to the completion (and to onError).

fun Continuation<Unit>.launchSuspend(fatalCompletion: Continuation<*>) {
  try {
    // intercepted() wraps the continuation with its context's dispatcher, so the body may run
    // later on another thread rather than inline in this call.
    intercepted().resumeCancellableWith(Result.success(Unit))
  } catch (e: Throwable) {
    fatalCompletion.resumeWith(Result.failure(e))
  }
}

fun <T> (suspend () -> T).runSuspendWith(completion: Continuation<T>) {
  try {
    // The coroutine is created without interception and then intercepted explicitly, so the body's
    // first step is dispatched rather than run inline.
    createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
  } catch (e: Throwable) {
    completion.resumeWith(Result.failure(e))
  }
}

fun <R, T> (suspend R.() -> T).runSuspendWithReceiver(
  receiver: R,
  completion: Continuation<T>,
  onError: ((Throwable) -> Unit)? = null
) {
  try {
    createCoroutineUnintercepted(receiver, completion).intercepted()
      .resumeCancellableWith(Result.success(Unit))
  } catch (e: Throwable) {
    // onError runs before the completion is resumed, so it always sees the failure first.
    onError?.invoke(e)
    completion.resumeWith(Result.failure(e))
  }
}
