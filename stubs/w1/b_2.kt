/*
 * Stand-in for MaterialIntroView's focus settings (the library is not served here), under the
 * short names the tutorial calls: b_2 is the focus type, c_2 the focus gravity.
 */
package w1

enum class b_2 { ALL, MINIMUM }

enum class c_2 { LEFT, CENTER }
