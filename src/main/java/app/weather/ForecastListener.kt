package app.weather

// Marker interface; declares no members.
interface ForecastListener
