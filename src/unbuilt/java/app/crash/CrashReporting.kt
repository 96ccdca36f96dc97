/*
 * Switches on crash, error and ANR reporting components according to feature flags, and only after
 * the v_2.q() check passes. The CrashReport flag gates the crash handler and, nested under it, the
 * CrashShield and ThreadCheck extras. ErrorReport and AnrReport are each checked on their own.
 */
package app.crash

import com.facebook.internal.FeatureManager
import com.facebook.v_2

import crashreport.CrashReportHandler

import anr.AnrDetector

import crashshield.CrashShieldSetup

import errorreport.ErrorReporter

import threadcheck.ThreadChecker

object CrashReporting {

    @JvmStatic
    fun setupCrashReporting() {
        if (!v_2.q()) { return }

        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport) { enabled ->
            if (enabled) {
                CrashReportHandler.installer.enable()
                // CrashShield and ThreadCheck are consulted only inside the enabled CrashReport
                // branch. With CrashReport off, neither component starts, whatever its own flag
                // says.
                if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                    CrashLogger.enable()
                    CrashShieldSetup.enable()
                }
                if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                    ThreadChecker.enable()
                }
            }
        }

        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport) { enabled ->
            if (enabled) {
                ErrorReporter.enable()
            }
        }

        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport) { enabled ->
            if (enabled) {
                AnrDetector.enable()
            }
        }
    }
}
