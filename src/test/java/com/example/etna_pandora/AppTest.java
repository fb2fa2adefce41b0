package com.example.etna_pandora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.Navigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lift.LiftController;

/** The jobs of the app, each run from the launcher through the lift controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";
    private static final String C = "AA:BB:CC:DD:EE:03";
    private static final String D = "AA:BB:CC:DD:EE:04";

    private LiftController liftA;
    private LiftController liftB;

    @Before
    public void setUp() {
        liftA = new LiftController("Ascenseur A", A);
        liftB = new LiftController("Ascenseur B", B);
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> buttons(Activity activity) {
        LinearLayout list = activity.findViewById(R.id.linear_layout_id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static NavBackStackEntry screen(Activity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentBackStackEntry();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private static boolean menu(Activity activity, int id) {
        boolean done = shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        idle(0);
        return done;
    }

    /** Taps the button at that place in the device list. */
    private static void tap(Activity activity, int index) {
        ((LinearLayout) activity.findViewById(R.id.linear_layout_id)).getChildAt(index).performClick();
        idle(0);
    }

    /** Starts the app with both lifts advertising and taps the first device. */
    private MainActivity chooseA() {
        MainActivity activity = Start.launch(liftA, liftB);
        tap(activity, 0);
        return activity;
    }

    /** Sets the lift's state, taps the button that asks for it, and waits for the reply. */
    private void ask(Activity activity, int button, byte... state) {
        liftA.state = state;
        click(activity, button);
        idle(2);
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction().substring("com.example.bluetooth.le.".length()));
        }
        return actions;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // The launcher scans, then lists each named device once.
    @Test
    public void scanListsEachDeviceOnce() {
        MainActivity activity = Start.launch(liftA, liftB, liftA);
        assertEquals(Arrays.asList("Ascenseur A", A, "Ascenseur B", B),
                activity.getIntent().getStringArrayListExtra("Devices"));
        assertEquals(Arrays.asList("Ascenseur A", "Ascenseur B"), buttons(activity));
    }

    // A tap on a device opens Etat_IO with that device's address.
    @Test
    public void tapOpensTheHomeScreenOfThatDevice() {
        MainActivity activity = Start.launch(liftA, liftB);
        tap(activity, 1);
        assertEquals(R.id.Etat_IO, screen(activity).getDestination().getId());
        assertEquals(B, screen(activity).getArguments().getString("Address"));
    }

    // With no device, Reload scans again and shows the new list.
    @Test
    public void reloadScansAgain() {
        MainActivity empty = Start.launch();
        assertEquals(Arrays.asList("No device available", "Reload"), buttons(empty));
        tap(empty, 1);
        Intent reload = shadowOf(empty).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), reload.getComponent().getClassName());
        MainActivity list = Start.scan(Robolectric.buildActivity(SplashScreen.class, reload).setup().get(), liftB);
        assertEquals(Arrays.asList("Ascenseur B"), buttons(list));
    }

    // Etat_IO asks "def" 2 s after its view is built and after each tap, and shows the reply.
    @Test
    public void etatIOShowsTheFaultAndSafetyState() {
        liftA.state = new byte[]{1, 2, 3, 1};
        MainActivity activity = chooseA();
        idle(2);
        assertEquals("Défaut : Contacteur K1 étage 0", text(activity, R.id.tv_defaut));
        ImageView picture = activity.findViewById(R.id.iv_defaut);
        assertTrue(shown(activity, R.id.iv_defaut));
        assertEquals(R.drawable.defaut_k1, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals("Sécurité : Serrure étage 2", text(activity, R.id.tv_secu));

        liftA.state = new byte[]{0, 0, 0, 1};
        click(activity, R.id.button);
        assertEquals(1, liftA.commands.size());
        idle(2);
        assertEquals(Arrays.asList("def\r\n", "def\r\n"), liftA.commands);
        assertEquals("Défaut : Pas de défauts", text(activity, R.id.tv_defaut));
        assertFalse(shown(activity, R.id.iv_defaut));
        assertEquals("Sécurité : Pas de problème sécu", text(activity, R.id.tv_secu));
    }

    // A call button moves the lift and asks "def" again 18 s (15 s for the top floor) later.
    @Test
    public void deplacementCallsAFloor() {
        MainActivity activity = chooseA();
        menu(activity, R.id.Deplacement);
        idle(2);
        assertTrue(shown(activity, R.id.button_green1));

        click(activity, R.id.button_grey3);
        idle(17);
        assertEquals("333\r\n", liftA.commands.get(liftA.commands.size() - 1));
        idle(1);
        assertTrue(shown(activity, R.id.button_green3));
        assertFalse(shown(activity, R.id.button_green1));

        click(activity, R.id.button_grey4);
        idle(15);
        assertTrue(shown(activity, R.id.button_green4));
        assertFalse(shown(activity, R.id.button_green3));

        click(activity, R.id.button2);
        assertEquals("def\r\n", liftA.commands.get(liftA.commands.size() - 1));

        // Turning the phone before the "def" that a call asks for goes out cancels it.
        click(activity, R.id.button_grey1);
        activity.recreate();
        idle(18);
    }

    // Configuration_4 asks "upa", shows the reply, and each arrow reopens the page.
    @Test
    public void configurationShowsTheSettingsAndArrowsReopen() {
        liftA.configuration = new byte[]{30, 10, 5, 6, 20, 8, 4, 2, 0, 0, 0};
        MainActivity activity = chooseA();
        menu(activity, R.id.Configuration_4);
        assertFalse(shown(activity, R.id.right_arrow));
        idle(2);
        assertEquals(Arrays.asList("30 / 10", "5", "6", "20 / 8", "4 / 2", "ON"), Arrays.asList(
                text(activity, R.id.tv_vmax_md), text(activity, R.id.tv_zone_iso), text(activity, R.id.tv_zone_niv),
                text(activity, R.id.tv_decel_md), text(activity, R.id.tv_vmin_md), text(activity, R.id.tv_auto_adjust)));

        for (int arrow : new int[]{R.id.right_arrow, R.id.left_arrow}) {
            liftA.configuration[0]++;
            click(activity, arrow);
            assertEquals(R.id.Configuration_4, screen(activity).getDestination().getId());
            assertEquals(A, screen(activity).getArguments().getString("Address"));
            assertFalse(shown(activity, R.id.right_arrow));
            idle(2);
            assertEquals(liftA.configuration[0] + " / 10", text(activity, R.id.tv_vmax_md));
            assertTrue(shown(activity, R.id.left_arrow));
        }
    }

    // The menu opens each device screen for the chosen device, and nothing before one is chosen.
    @Test
    public void menuOpensEachScreenForTheChosenDevice() {
        MainActivity list = Start.launch(liftA);
        assertFalse(menu(list, R.id.Deplacement));
        assertEquals(R.id.Select_devices, screen(list).getDestination().getId());

        MainActivity activity = chooseA();
        for (int id : new int[]{R.id.Deplacement, R.id.Configuration_4, R.id.Etat_IO}) {
            assertTrue(menu(activity, id));
            assertEquals(id, screen(activity).getDestination().getId());
            assertEquals(A, screen(activity).getArguments().getString("Address"));
        }
    }

    // BluetoothLeService broadcasts the link's events, and reconnects the kept link to the
    // same address.
    @Test
    public void serviceBroadcastsTheLinkEvents() {
        MainActivity activity = chooseA();
        assertEquals(Arrays.asList("ACTION_GATT_CONNECTED", "ACTION_GATT_SERVICES_DISCOVERED"), broadcasts());
        idle(2);
        assertEquals("ACTION_DATA_AVAILABLE", broadcasts().get(2));

        menu(activity, R.id.Configuration_4);
        idle(2);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        click(activity, R.id.right_arrow);
        assertEquals(Arrays.asList("ACTION_GATT_DISCONNECTED", "ACTION_GATT_CONNECTED",
                "ACTION_GATT_SERVICES_DISCOVERED"), broadcasts());
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A)).getBluetoothGatts().size());
    }

    // Etat_IO's rules: a fault without a picture hides the last one; the safety text of the
    // controller; a reply of two bytes changes nothing.
    @Test
    public void etatIORules() {
        liftA.state = new byte[]{1, 0, 0, 1};
        MainActivity activity = chooseA();
        idle(2);
        ask(activity, R.id.button, (byte) 6, (byte) 1, (byte) 0, (byte) 1);
        assertFalse(shown(activity, R.id.iv_defaut));
        assertEquals("Défaut : Surchauffe", text(activity, R.id.tv_defaut));
        assertEquals("Sécurité : Parachute contrôleur", text(activity, R.id.tv_secu));

        ask(activity, R.id.button, (byte) 1, (byte) 2);
        assertEquals("Défaut : Surchauffe", text(activity, R.id.tv_defaut));
        assertFalse(shown(activity, R.id.iv_defaut));
    }

    // Deplacement's red indicator: shown for a safety fault at a floor, hidden for a lock (code 2),
    // shown for a fault with the cell barrier at the controller; a reply under 4 bytes changes nothing.
    @Test
    public void deplacementRedIndicator() {
        MainActivity activity = chooseA();
        menu(activity, R.id.Deplacement);
        ask(activity, R.id.button2, (byte) 0, (byte) 3, (byte) 2, (byte) 1);
        assertTrue(shown(activity, R.id.button_red));
        ask(activity, R.id.button2, (byte) 0, (byte) 2, (byte) 1, (byte) 1);
        assertFalse(shown(activity, R.id.button_red));
        ask(activity, R.id.button2, (byte) 7, (byte) 5, (byte) 0, (byte) 1);
        assertTrue(shown(activity, R.id.button_red));
        ask(activity, R.id.button2, (byte) 0, (byte) 2, (byte) 1);
        assertTrue(shown(activity, R.id.button_red));
    }

    // Configuration_4's rules: a reply that is not 11 bytes changes nothing; bytes are signed; 1 is OFF.
    @Test
    public void configurationRules() {
        liftA.configuration = new byte[10];
        MainActivity activity = chooseA();
        menu(activity, R.id.Configuration_4);
        idle(2);
        assertEquals("", text(activity, R.id.tv_vmax_md));
        assertFalse(shown(activity, R.id.left_arrow));

        liftA.configuration = new byte[]{(byte) 0xC8, 10, 5, 6, 20, 8, 4, 2, 1, 0, 0};
        menu(activity, R.id.Configuration_4);
        idle(2);
        assertEquals("-56 / 10", text(activity, R.id.tv_vmax_md));
        assertEquals("OFF", text(activity, R.id.tv_auto_adjust));
    }

    // Configuration_4 on a link that comes up after its first 2 s: it asks "upa" once the link is up.
    @Test
    public void configurationWaitsForASlowLink() {
        liftA.linkTime = Duration.ofSeconds(3);
        MainActivity activity = chooseA();
        menu(activity, R.id.Configuration_4);
        idle(3);
        assertFalse(shown(activity, R.id.right_arrow));
        idle(2);
        assertTrue(shown(activity, R.id.right_arrow));
    }

    // A device that is not a lift, with no 0xFFE1 characteristic or with no 0x2902 descriptor on
    // it: each device screen opens on it and stays open.
    @Test
    public void deviceScreensStayOpenOnADeviceThatIsNotALift() {
        MainActivity activity = Start.launch(notALift("Montre", C, "00002a19"), notALift("Capteur", D, "0000ffe1"));
        for (int device = 0; device < 2; device++) {
            Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack(R.id.Select_devices, false);
            idle(0);
            tap(activity, device);
            for (int id : new int[]{R.id.Deplacement, R.id.Configuration_4, R.id.Etat_IO}) {
                menu(activity, id);
                idle(2);
                assertEquals(id, screen(activity).getDestination().getId());
            }
        }
    }

    /** Advertises as the stand-in does, but its link offers one service that holds only this characteristic. */
    private static LiftController notALift(String name, String address, String characteristic) {
        LiftController device = new LiftController(name, address);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString(characteristic + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
        });
        return device;
    }
}
