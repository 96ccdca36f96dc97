/*
 * A loading dialog that cannot be cancelled and cross-fades between two image views, showing a
 * randomly chosen flag drawable on each step. The shared fade-in and fade-out sets are built in
 * `onCreate`. A 1600 ms interval started in `onActivityCreated` calls `switchImage` on the main
 * thread, and `onDestroy` stops it. `firstImageVisible` records which view is shown or coming in.
 * It is flipped before the animations start, so the animation listeners pick the right view to
 * show or hide.
 */
package hj

import rx.android.schedulers.AndroidSchedulers
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.core.ResourceIds
import tiny.exchangerate.R
import flags.FlagOrderSource
import rx.Observable
import rx.Subscription as Disposable
import java.util.Random
import java.util.concurrent.TimeUnit

class LoadingDialogFragment : DialogFragment() {

    /**
     * This is kept so that `onDestroy` can stop the interval.
     */
    private var timerDisposable: Disposable? = null
    /**
     * The same set is started on whichever view is coming in, and its listener uses
     * `firstImageVisible` to decide which view to make visible.
     */
    private var fadeInSet: AnimationSet? = null
    private var fadeOutSet: AnimationSet? = null
    /**
     * This is true when `firstImage` is the view currently shown or fading in, and false when
     * `secondImage` is.
     */
    private var firstImageVisible: Boolean = true

    companion object {
        val logTag = LoadingDialogFragment::class.java.simpleName

        /** The fragment tag the calculator shows and finds the dialog by. */
        val tag get() = logTag
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.loading_dialog, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent, title-less theme makes the dialog an overlay, and because it cannot be
        // cancelled, back presses and outside touches do not dismiss it; only code can.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        setCancelable(false)
        // The animations are built before any view exists, and their listeners look the views up
        // only when they fire.
        setupAnimations()
    }

    private fun setupAnimations() {
        // This fades out over 900 ms. When it ends, the outgoing view is hidden: if the flag is
        // now true, the second view has just faded out, and otherwise the first one has.
        val fadeOutAlpha = AlphaAnimation(1f, 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = 900
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    if (firstImageVisible) {
                        requireView().findViewById<ImageView>(ResourceIds.secondImage).visibility = View.INVISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ResourceIds.firstImage).visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }

        // This fades in over 900 ms. The incoming view is made visible at the start so the fade
        // can be seen; for example, after a switch to the second view the flag is false, and
        // `secondImage` is shown.
        val fadeInAlpha = AlphaAnimation(0f, 1f).apply {
            interpolator = AccelerateInterpolator()
            duration = 900
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    if (firstImageVisible) {
                        requireView().findViewById<ImageView>(ResourceIds.firstImage).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(ResourceIds.secondImage).visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }

        // With `AnimationSet(false)`, each child animation keeps its own interpolator instead of
        // sharing the set's.
        fadeInSet = AnimationSet(false).apply {
            addAnimation(fadeInAlpha)
        }
        fadeOutSet = AnimationSet(false).apply {
            addAnimation(fadeOutAlpha)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Schedules switchImage every 1600 ms and delivers it on the main thread, where views may
        // be touched.
        timerDisposable = Observable.interval(1600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    // The first call comes after 1600 ms. Because each fade takes 900 ms, the new
                    // image stays fully shown for about 700 ms before the next swap.
                    switchImage()
                }, ::ignoreError)
    }

    private fun switchImage() {
        // The index lies in [0, size), so with 5 names it is 0 to 4, and the same flag can come up
        // twice in a row.
        val nextImage = Random().nextInt(FlagOrderSource.getDrawableNames().size)
        context?.let {
            // The drawable is resolved by name at run time from the app's own package.
            val imageResId = it.resources.getIdentifier(FlagOrderSource.getDrawableNames()[nextImage], "drawable", it.packageName)
            if (firstImageVisible) {
                firstImageVisible = false
                // The new image is set on the incoming view only after both animations have
                // started.
                requireView().findViewById<ImageView>(ResourceIds.firstImage).startAnimation(fadeOutSet)
                requireView().findViewById<ImageView>(ResourceIds.secondImage).startAnimation(fadeInSet)
                requireView().findViewById<ImageView>(ResourceIds.secondImage).setImageResource(imageResId)
            } else {
                firstImageVisible = true
                requireView().findViewById<ImageView>(ResourceIds.secondImage).startAnimation(fadeOutSet)
                requireView().findViewById<ImageView>(ResourceIds.firstImage).startAnimation(fadeInSet)
                requireView().findViewById<ImageView>(ResourceIds.firstImage).setImageResource(imageResId)
            }
        }
    }

    /**
     * This gives the subscription an error handler so that failures do not crash the app, but any
     * error still ends the interval without notice.
     */
    private fun ignoreError(throwable: Throwable) {}

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the interval here prevents any further calls to `switchImage` after the
        // fragment is destroyed.
        timerDisposable?.unsubscribe()
    }
}
