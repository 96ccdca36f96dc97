package xi

/** The name the custom-rate screen gives the base activity. */
typealias BaseActivity = base.BaseActivity
