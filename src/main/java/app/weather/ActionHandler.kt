package app.weather

/** An action run with two values, e.g. a dialog button's handler (presenter, view) or a list's (view, item). */
interface ActionHandler<in P1, in P2, out R> : (P1, P2) -> R
