/*
 * Stand-in for MaterialIntroView's focus settings (the library is not served here).
 */
package co.mobiwise.materialintro.shape

enum class Focus { ALL, MINIMUM }

enum class FocusGravity { LEFT, CENTER }
