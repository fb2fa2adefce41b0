/*
 * Stand-in for the lift controller, the Bluetooth LE device that the app talks to and that is not
 * here. It drives Robolectric's Bluetooth shadows: it advertises its name and address to a running
 * scan, offers characteristic 0xFFE1 when the app connects, and answers each command written to it
 * from its own state, as a notification posted to the main looper.
 */
package lift;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LiftController {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** "def": fault code, safety code, where the safety fault is (0 the controller, 1 to 4 floors 0 to 3), floor reached (1 to 4). */
    public byte[] state = {0, 0, 0, 1};
    /** "upa": the configuration bytes. */
    public byte[] configuration = new byte[11];
    /** How long the link takes to come up once the app connects. */
    public Duration linkTime = Duration.ZERO;
    /** Every command received, as written. */
    public final List<String> commands = new ArrayList<>();

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LiftController(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // connectGatt calls nothing: the link comes up later, as a real one does.
        shadowOf(device).setGattConnectionInterceptor(gatt -> handler.postDelayed(() -> open(gatt), linkTime.toMillis()));
    }

    /** Sends one advertisement to each running LE scan. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    private void open(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor clientConfiguration = new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_WRITE);
        data.addDescriptor(clientConfiguration);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);

        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] reply = answer(new String(shadow.getLatestWrittenBytes(), StandardCharsets.UTF_8));
                // Notifications go out only once the app has enabled them in the 0x2902 descriptor.
                if (reply != null && Arrays.equals(clientConfiguration.getValue(),
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    handler.post(() -> {
                        c.setValue(reply);
                        app.onCharacteristicChanged(g, c, reply);
                    });
                }
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    /** The reply to one command, or null for a command that has none ("111" to "444" move the lift). */
    private byte[] answer(String command) {
        commands.add(command);
        if (command.equals("def\r\n")) {
            return state.clone();
        }
        if (command.equals("upa\r\n")) {
            return configuration.clone();
        }
        if (command.matches("([1-4])\\1\\1\r\n")) {
            state[3] = (byte) (command.charAt(0) - '0');
        }
        return null;
    }
}
