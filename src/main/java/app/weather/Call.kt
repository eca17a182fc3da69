package app.weather

interface Call : Cloneable {
    fun cancel()
    fun enqueue(responseCallback: Callback?)
    fun execute(): Response?
}
