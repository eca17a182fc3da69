package app.weather

/** Base of the function objects written out as classes: the number of parameters they take, as Kotlin's lambdas. */
abstract class LambdaBase<out R>(arity: Int) : kotlin.jvm.internal.Lambda<R>(arity)
