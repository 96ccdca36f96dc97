package config

/** The settings screen's names for the settings and their layout choice. */
typealias Preferences = prefs.AppSettings

typealias ConverterLayout = prefs.ConverterLayout

/** Light or dark for the newer screens, or as the device is. */
enum class Appearance { SYSTEM, LIGHT, DARK }
