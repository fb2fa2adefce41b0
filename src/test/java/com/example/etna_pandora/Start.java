package com.example.etna_pandora;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import lift.LiftController;

/**
 * The start, not a test: runs the app under Robolectric, its host, with two lift controllers
 * advertising, and prints the device list. It does only the host's part: answering the permission
 * request, binding BluetoothLeService, and opening the activity that SplashScreen starts.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Binds BluetoothLeService as Android would, then starts the launcher and lets it scan. */
    static MainActivity launch(LiftController... controllers) {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, BluetoothLeService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BluetoothLeService.class),
                Robolectric.buildService(BluetoothLeService.class, intent).create().get().onBind(intent));
        return scan(Robolectric.buildActivity(SplashScreen.class).setup().get(), controllers);
    }

    /** Answers SplashScreen's permission request, lets the controllers advertise, and opens the list. */
    static MainActivity scan(Activity splashScreen, LiftController... controllers) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(splashScreen).getLastRequestedPermission();
        splashScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        for (LiftController controller : controllers) {
            controller.advertise();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SCAN_PERIOD));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splashScreen).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void start() {
        MainActivity mainActivity = launch(new LiftController("Ascenseur A", "AA:BB:CC:DD:EE:01"),
                new LiftController("Ascenseur B", "AA:BB:CC:DD:EE:02"));
        LinearLayout list = mainActivity.findViewById(R.id.linear_layout_id);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((Button) list.getChildAt(i)).getText());
        }
    }
}
