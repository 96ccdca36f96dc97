package tiny.exchangerate

/** The name the settings screen gives the app's analytics. */
typealias Analytics = app.core.Analytics
