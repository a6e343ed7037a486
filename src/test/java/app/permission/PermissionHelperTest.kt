/*
 * Drives PermissionHelper under Robolectric against a real activity, with a Recorder callback that
 * keeps the last value each callback method received. Each test builds the helper between create
 * and start, then triggers execute, PermissionUtil.runRequest or requestPermissions. It then
 * either grants the permissions through the application shadow or answers the recorded system
 * request with chosen grant results, and checks which callback fired.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.dravovo.gituner.MainActivity3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    /**
     * Order matters: answer checks the recorded request against this array, and grant results line
     * up with it by index.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    private class Recorder : PermissionCallback {
        var result: PermissionResult? = null
        var rationale: PermissionRequest? = null
        var denied: List<Permission>? = null
        override fun deliverResult(result: PermissionResult, fromCache: Boolean) { this.result = result }
        override fun showRationale(request: PermissionRequest) { rationale = request }
        override fun onPermissionsDenied(permissions: List<Permission>) { denied = permissions }
    }

    /** A helper made before the activity starts, as its launcher registration requires. */
    private fun helper(recorder: Recorder): Pair<MainActivity3, PermissionHelper> {
        val controller = Robolectric.buildActivity(MainActivity3::class.java).create()
        val helper = PermissionHelper(controller.get(), permissions, 7, recorder)
        controller.start().resume()
        return controller.get() to helper
    }

    /** Answers the system request the way the platform would, with these grant results. */
    private fun answer(activity: MainActivity3, vararg grants: Int) {
        // The recorded request carries the code the activity's result registry chose, so feeding
        // that code back reaches the helper's launcher.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants)
    }

    @Test
    fun executeDeliversAllGrantedOrAsksForRationale() {
        val recorder = Recorder()
        val (activity, helper) = helper(recorder)
        helper.execute()
        // With nothing granted, execute hands the helper itself to showRationale as the request to
        // confirm and delivers no result.
        assertSame(helper, recorder.rationale)
        assertNull(recorder.result)

        // Granting through the application shadow makes the next execute see both permissions as
        // held.
        shadowOf(activity.application).grantPermissions(*permissions)
        helper.execute()
        assertEquals(listOf(true, true), recorder.result!!.permissions.map { it.granted })
    }

    /** Runs the request as a caller does and answers it with these grant results. */
    private fun requested(vararg grants: Int): Recorder {
        val recorder = Recorder()
        val (activity, helper) = helper(recorder)
        PermissionUtil.runRequest(recorder, helper)
        answer(activity, *grants)
        return recorder
    }

    @Test
    fun requestAnswersGrantedDeniedAndMixed() {
        val granted = requested(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(true, true), granted.result!!.permissions.map { it.granted })
        assertNull(granted.denied)

        val mixed = requested(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        // The mixed case reports only the one denied permission; the granted one is left out and
        // no result is delivered.
        assertEquals(listOf(false), mixed.denied!!.map { it.granted })
        assertNull(mixed.result)
        assertEquals(2, requested(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED).denied!!.size)
    }

    @Test
    fun requestRechecksAndDeliversWhenAlreadyGranted() {
        val recorder = Recorder()
        val (activity, helper) = helper(recorder)
        shadowOf(activity.application).grantPermissions(*permissions)
        helper.requestPermissions()
        assertEquals(2, recorder.result!!.permissions.size)
        // No system request was recorded: an already granted set is answered from the check alone.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test(expected = IllegalStateException::class)
    fun hostWithoutLauncherCannotRequest() {
        // A plain Activity is not an ActivityResultCaller, so requestPermissions fails with
        // IllegalStateException.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        PermissionHelper(activity, permissions, 7, Recorder()).requestPermissions()
    }
}
