/*
 * Drives a Bluetooth LE device from a fragment. It binds BluetoothLeService, connects to the
 * address passed in the fragment arguments, and exchanges text commands and 4-byte status values
 * through the characteristic with UUID ffe1. Grey buttons write the codes "111" to "444" and queue
 * a later "def" write on a Handler, while the actu button writes "def" at once. A broadcast
 * receiver, registered only between onResume and onPause, enables notifications once services are
 * discovered. On each data broadcast it maps the characteristic's bytes onto red and green
 * indicator images; sends and reads both reach the connection through the bound service's
 * mBluetoothGatt.
 */
package com.example.etna_pandora;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.UUID;

public class Deplacement extends Fragment{
    /**
     * Red and green images are indicators only, hidden in onCreateView and shown or hidden by
     * received_data; the grey images and button_actu are the clickable ones that send commands.
     */
    ImageView button_red,
            button_green1,
    button_green2,
    button_green3,
    button_green4,
    button_actu,
    button_grey1,
    button_grey2,
    button_grey3,
    button_grey4;
    /**
     * Holds the last ffe1 characteristic found in the latest service discovery and is used only to
     * enable notifications; send_data and received_data search the services again instead of
     * reading this field.
     */
    private BluetoothGattCharacteristic dataChar;
    /**
     * Read from the "Address" argument in onCreate and passed to connect both when the service
     * binds and on each later resume.
     */
    private String mDeviceAddress;
    /**
     * Set when the service binds and cleared on disconnect and in onDestroy; send_data,
     * received_data and the discovery branch dereference it, so they rely on the binding having
     * completed.
     */
    private BluetoothLeService mbluetoothLeService;
    /**
     * Built with the no-argument constructor, so it runs posted work on the looper of the thread
     * that creates the fragment, where the views may be touched.
     */
    private Handler mHandler = new Handler();
    /**
     * Sends the "def" request. It is posted after view creation and after each grey button press.
     * Each post is independent, so several pending runs can stack up; onDestroy removes them.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            send_data("def");
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_deplacement, container,false);
        button_grey4 = view.findViewById(R.id.button_grey4);
        // Each grey button sends its code now and a "def" request later: pressing grey4 at t = 0
        // writes "444\r\n" at once and "def\r\n" at t = 15 s.
        button_grey4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                send_data("444");
                mHandler.postDelayed(runnable,15000);
            }
        });
        button_grey3 = view.findViewById(R.id.button_grey3);
        // Grey buttons 3, 2 and 1 wait 18000 ms before the follow-up "def", against 15000 ms for
        // grey4.
        button_grey3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_data("333");
                mHandler.postDelayed(runnable,18000);
            }
        });
        button_grey2 = view.findViewById(R.id.button_grey2);
        button_grey2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_data("222");
                mHandler.postDelayed(runnable,18000);
            }
        });
        button_grey1 = view.findViewById(R.id.button_grey1);
        button_grey1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_data("111");
                mHandler.postDelayed(runnable,18000);
            }
        });
        // button_actu is looked up by the id button2 and writes "def" immediately, with no
        // follow-up post.
        button_actu = view.findViewById(R.id.button2);
        button_actu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_data("def");
            }
        });
        button_green1 = view.findViewById(R.id.button_green1);
        button_green2 = view.findViewById(R.id.button_green2);
        button_green3 = view.findViewById(R.id.button_green3);
        button_green4 = view.findViewById(R.id.button_green4);
        // All four greens and the red image start hidden, so nothing shows until the first data
        // broadcast reaches received_data.
        button_green1.setVisibility(View.INVISIBLE);
        button_green2.setVisibility(View.INVISIBLE);
        button_green3.setVisibility(View.INVISIBLE);
        button_green4.setVisibility(View.INVISIBLE);
        button_red = view.findViewById(R.id.button_red);
        button_red.setVisibility(View.INVISIBLE);
        // The first "def" write after the view is built goes out 2000 ms later rather than at
        // once.
        mHandler.postDelayed(runnable, 2000);
        return view;
    }
    /**
     * Needs arguments carrying an "Address" string; getArguments() returning null would throw
     * here. The service is bound through the hosting activity, and onDestroy unbinds through the
     * same activity so the pair matches.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeviceAddress = getArguments().getString("Address");
        Log.d("Message",mDeviceAddress);
        Intent gattServiceIntent = new Intent(getContext(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Receives the service instance once binding completes, which happens asynchronously after
     * bindService in onCreate.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast requires the service's binder to be a BluetoothLeService.LocalBinder.
            mbluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // When initialize() reports failure the hosting activity is asked to finish; finish()
            // does not stop this method, so connect below still runs.
            if (!mbluetoothLeService.initialize()) {
                Log.e("Error", "Unable to initialize Bluetooth");
                getActivity().finish();
            }
            mbluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference lets onResume skip its reconnect while the service is gone.
            mbluetoothLeService = null;
        }
    };
    /**
     * Routes the four GATT actions by exact string match; the same literals are registered in
     * makeGattUpdateIntentFilter, so both places must change together.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connection and disconnection broadcasts are only logged; indicators are left as they
            // were.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d("Message","Connected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("Message","Disconnected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

                // Reads the service's mBluetoothGatt field directly; the lists come from the
                // services found by the discovery that triggered this broadcast.
                BluetoothGatt mBluetoothGatt = mbluetoothLeService.mBluetoothGatt;
                List<BluetoothGattService> mBluetoothGattServices = mBluetoothGatt.getServices();
                for (BluetoothGattService gattService : mBluetoothGattServices) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic :
                            gattCharacteristics) {
                        UUID u1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                        // UUID.compareTo returning 0 means the same 128-bit value, so this is an
                        // equality test on ffe1.
                        if (gattCharacteristic.getUuid().compareTo(u1) == 0) {
                            // If several services expose ffe1, the last one visited is kept. If
                            // none match, dataChar keeps whatever an earlier discovery stored.
                            dataChar = gattCharacteristic;
                        }

                    }
                }
                // A device without ffe1 is not the lift: there is nothing to enable.
                if (dataChar == null) return;
                // Enable notifications through the Client Characteristic Configuration descriptor
                mbluetoothLeService.mBluetoothGatt.setCharacteristicNotification(dataChar, true);
                UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor = dataChar.getDescriptor(uuid);
                // Without the configuration descriptor only the local notification flag is set and
                // no descriptor write is sent.
                if (descriptor == null) return;
                // setCharacteristicNotification only enables local delivery; writing
                // ENABLE_NOTIFICATION_VALUE to the descriptor is what asks the remote device to
                // start sending notifications.
                descriptor.setValue((BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                mbluetoothLeService.mBluetoothGatt.writeDescriptor(descriptor);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // Each data broadcast re-reads the value stored on the ffe1 characteristic rather
                // than using anything carried in the intent.
                received_data();
            }
        }
    };
    /**
     * Walks every service, finds each ffe1 characteristic and turns its 4-byte value into
     * indicator visibility: bytes 0 to 2 decide the red image, byte 3 the greens. Runs from the
     * receiver, so it only acts while the fragment is resumed.
     */
    private void received_data( ) {
        BluetoothGatt mBluetoothGatt = mbluetoothLeService.mBluetoothGatt;
        List<BluetoothGattService> mBluetoothGattService = mBluetoothGatt.getServices();
        for (BluetoothGattService gattService : mBluetoothGattService) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic :
                    gattCharacteristics) {
                UUID u1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                if (gattCharacteristic.getUuid().compareTo(u1) == 0) {
                    // getValue returns the bytes last stored on the characteristic object, here
                    // the most recent notified or read value.
                    byte[] value = gattCharacteristic.getValue();
                    // Bytes 0 to 3 are all read below, so a shorter reply changes nothing.
                    if (value.length < 4) continue;
                    if (value.length > 0)
                    {
                        // Red is shown when byte 0 is 0, byte 1 is 0, 1, 3 or 4, and byte 2 is 1
                        // to 4, and when byte 0 is 0 to 26, byte 1 is 0 or 5, and byte 2 is 0; any
                        // value the chain does not match hides it again. For example {0, 3, 2, x}
                        // and {7, 5, 0, x} show red, while {0, 2, 1, x} hides it. The
                        // non-short-circuit & evaluates all three comparisons in each test.
                        if (((value[0] == 0) & (value[1] == 0) & (value[2] == 1)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 0) & (value[2] == 2)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 0) & (value[2] == 3)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 0) & (value[2] == 4)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 1) & (value[2] == 1)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 1) & (value[2] == 2)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 1) & (value[2] == 3)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 1) & (value[2] == 4)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 3) & (value[2] == 1)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 3) & (value[2] == 2)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 3) & (value[2] == 3)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 3) & (value[2] == 4)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 4) & (value[2] == 1)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 4) & (value[2] == 2)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 4) & (value[2] == 3)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 4) & (value[2] == 4)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 0) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 0) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 1) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 1) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 2) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 2) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 3) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 3) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 4) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 4) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 5) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 5) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 6) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 6) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 7) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 7) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 8) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 8) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 9) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 9) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 10) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 10) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 11) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 11) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 12) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 12) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 13) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 13) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 14) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 14) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 15) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 15) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 16) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 16) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 17) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 17) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 18) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 18) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 19) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 19) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 20) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 20) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 21) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 21) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 22) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 22) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 23) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 23) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 24) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 24) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 25) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 25) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else if (((value[0] == 26) & (value[1] == 0) & (value[2] == 0))
                                || ((value[0] == 26) & (value[1] == 5) & (value[2] == 0)))
                        {
                            button_red.setVisibility(View.VISIBLE);
                        }
                        else {
                            button_red.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The fourth byte selects which green indicator is shown
                    if (value[3]== 1)
                    {
                        // Each of the values 1 to 4 in byte 3 shows exactly one green image and
                        // hides the other three. Any other value, such as 0 or 5, matches no
                        // branch and leaves the greens as an earlier reply set them; for example
                        // {x, x, x, 3} shows only button_green3.
                        button_green1.setVisibility(View.VISIBLE);
                        button_green2.setVisibility(View.INVISIBLE);
                        button_green3.setVisibility(View.INVISIBLE);
                        button_green4.setVisibility(View.INVISIBLE);

                    }
                    else if (value[3]== 2)
                    {
                        button_green1.setVisibility(View.INVISIBLE);
                        button_green2.setVisibility(View.VISIBLE);
                        button_green3.setVisibility(View.INVISIBLE);
                        button_green4.setVisibility(View.INVISIBLE);
                    }
                    else if (value[3]== 3)
                    {
                        button_green1.setVisibility(View.INVISIBLE);
                        button_green2.setVisibility(View.INVISIBLE);
                        button_green3.setVisibility(View.VISIBLE);
                        button_green4.setVisibility(View.INVISIBLE);
                    }
                    else if (value[3]== 4)
                    {
                        button_green1.setVisibility(View.INVISIBLE);
                        button_green2.setVisibility(View.INVISIBLE);
                        button_green3.setVisibility(View.INVISIBLE);
                        button_green4.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }
    /**
     * Writes the text plus CR LF to every ffe1 characteristic across all services; for example
     * send_data("222") sets the value "222\r\n", five characters. Uses the live service
     * connection, so it can only run after the service has bound.
     */
    private void send_data(String data){
        BluetoothGatt mBluetoothGatt = mbluetoothLeService.mBluetoothGatt;
        List<BluetoothGattService> mBluetoothGattService = mBluetoothGatt.getServices();
        for (BluetoothGattService gattService : mBluetoothGattService) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic :
                    gattCharacteristics) {
                UUID u1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                if (gattCharacteristic.getUuid().compareTo(u1) == 0) {
                    // The trailing "\r\n" is appended here, so callers pass the bare command such
                    // as "def" or "111".
                    gattCharacteristic.setValue(data +"\r\n");
                    // WRITE_TYPE_DEFAULT is a write with response, so the remote device
                    // acknowledges each write.
                    gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                }
            }
        }
    }
    /**
     * Registration here and removal in onPause keep the receiver active only while the fragment is
     * resumed; unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        requireActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // On the first resume the service is usually not bound yet, so connect is left to
        // onServiceConnected; on later resumes this reconnects to the same address.
        if (mbluetoothLeService != null) {
            final boolean result = mbluetoothLeService.connect(mDeviceAddress);
            Log.d("Message", "Connect request result=" + result);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        requireActivity().unregisterReceiver(mGattUpdateReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds through the same activity used for bindService in onCreate, and the reference is
        // cleared so later lifecycle calls skip the reconnect.
        getActivity().unbindService(mServiceConnection);
        mbluetoothLeService = null;
        // Queued "def" posts would otherwise still fire after this point and call send_data with a
        // null service reference.
        mHandler.removeCallbacks(runnable);
    }
    /**
     * Static because it needs no fragment state; a fresh filter is built on each onResume.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

}
