/*
 * Shows a lift's configuration values read over Bluetooth LE and lets the user step to the
 * neighbouring configuration screens. onCreate takes the device address from the fragment
 * arguments and binds BluetoothLeService, which connects once bound. While resumed, the fragment
 * receives the service's GATT broadcasts. On service discovery it finds the 0xFFE1 characteristic,
 * turns on its notifications and schedules the "upa" write. Each data broadcast re-reads that
 * characteristic, fills the text views from an 11-byte reply and reveals the arrows, which drop
 * the link and navigate with the same address.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.util.List;
import java.util.UUID;

public class Configuration_4 extends Fragment {

    /**
     * Read from the "Address" argument in onCreate; both arrows pass it on under the same key.
     */
    private String mDeviceAddress;
    /**
     * Null until onServiceConnected runs, and reset to null on service loss and in onDestroy.
     */
    private BluetoothLeService mbluetoothLeService;
    /**
     * Set only by the services-discovered scan; it keeps its value across later discoveries and is
     * not cleared.
     */
    private BluetoothGattCharacteristic dataChar;

    /**
     * Filled by received_data; none of these views changes until an 11-byte reply arrives.
     */
    TextView vmax_md;
    TextView zone_iso;
    TextView zone_niv;
    TextView decel_md;
    TextView vmin_md;
    TextView auto_adjust;
    TextView right_arrow;
    TextView left_arrow;

    // Handler
    private Handler mHandler = new Handler();
    /**
     * Posted from onCreateView, and again once the services are discovered, in place of a pending
     * post. If the service is not yet bound, send_data does nothing and no reply comes.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            send_data("upa");
        }
    };

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_configuration_4, container, false);

        // Disconnects before navigating forward, and passes the address so the next screen can
        // bind and reconnect to the same device.
        view.findViewById(R.id.right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbluetoothLeService.disconnect();
                Bundle bundle = new Bundle();
                bundle.putString("Address", mDeviceAddress);
                Navigation.findNavController(view).navigate(R.id.navigateToConfiguration1, bundle);
            }
        });

        // Same as the right arrow, but navigates back to the previous configuration screen.
        view.findViewById(R.id.left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mbluetoothLeService.disconnect();
                Bundle bundle = new Bundle();
                bundle.putString("Address", mDeviceAddress);
                Navigation.findNavController(view).navigate(R.id.navigateBackToConfiguration3, bundle);
            }
        });

        vmax_md = view.findViewById(R.id.tv_vmax_md);
        zone_iso = view.findViewById(R.id.tv_zone_iso);
        zone_niv = view.findViewById(R.id.tv_zone_niv);
        decel_md = view.findViewById(R.id.tv_decel_md);
        vmin_md = view.findViewById(R.id.tv_vmin_md);
        auto_adjust = view.findViewById(R.id.tv_auto_adjust);
        right_arrow = view.findViewById(R.id.right_arrow);
        left_arrow = view.findViewById(R.id.left_arrow);

        // Hidden until received_data gets a full reply, so the user cannot leave before any values
        // have been shown.
        right_arrow.setVisibility(View.INVISIBLE);
        left_arrow.setVisibility(View.INVISIBLE);

        // The 2 s delay gives the bind, connect and service discovery time to finish before the
        // first write. A link that takes longer gets "upa" 2 s after its services are discovered.
        mHandler.postDelayed(runnable, 2 * 1000);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceAddress = this.getArguments().getString("Address");
        Log.d("Message", mDeviceAddress);
        Intent gattServiceIntent = new Intent(getContext(), BluetoothLeService.class);
        // Binding is asynchronous; mbluetoothLeService stays null until onServiceConnected, which
        // is why send_data checks for null.
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the service to return its LocalBinder, which is only possible when
            // it runs in this process.
            mbluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // finish only asks the activity to close; execution continues to the connect call
            // below.
            if (!mbluetoothLeService.initialize()) {
                Log.e("Error", "Unable to initialize Bluetooth");
                getActivity().finish();
            }
            // Connect Here
            mbluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mbluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connection changes are only logged; the reply is requested only after services are
            // discovered.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d("Message", "Connected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("Message", "Disconnected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // We need to identify the Characteristic here

                //get the gatt object
                BluetoothGatt g = mbluetoothLeService.mBluetoothGatt;

                // getServices returns the services found by the discovery that triggered this
                // broadcast.
                List<BluetoothGattService> servicesList = g.getServices();

                for (BluetoothGattService bgs : servicesList) { //services
                    List<BluetoothGattCharacteristic> characteristicsList = bgs.getCharacteristics(); //characteristics
                    for (BluetoothGattCharacteristic bc : characteristicsList) { //characteristics
                        UUID mUuid_car = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"); //create a variable UUID
                        // There is no break, so if several services carry 0xFFE1, the last one
                        // scanned wins.
                        if (bc.getUuid().compareTo(mUuid_car) == 0) dataChar = bc;//if yes then you found needed characteristic
                    }
                }
                // A device without 0xFFE1 is not the lift: there is nothing to enable or ask.
                if (dataChar == null) return;

                // enable notifications on the data characteristic
                mbluetoothLeService.mBluetoothGatt.setCharacteristicNotification(dataChar, true);

                // 0x2902 is the standard Client Characteristic Configuration descriptor;
                // setCharacteristicNotification only enables delivery locally, and writing
                // ENABLE_NOTIFICATION_VALUE here is what asks the device to send notifications.
                UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor =
                        dataChar.getDescriptor(descriptorUuid);
                if (descriptor == null) return;

                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mbluetoothLeService.mBluetoothGatt.writeDescriptor(descriptor);
                // Removing first leaves only one pending runnable, so the startup post and this
                // one cannot both send "upa"; the 2 s wait restarts from now.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 2 * 1000);
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // Every data broadcast triggers a full rescan and reparse; the intent's extras are
                // not read.
                received_data();
            }
        }
    };

    /**
     * Looks the 0xFFE1 characteristic up again rather than using dataChar, and reads the value
     * cached from the last notification or read.
     */
    private void received_data() {
        //get the gatt object
        BluetoothGatt g = mbluetoothLeService.mBluetoothGatt;

        List<BluetoothGattService> servicesList = g.getServices();

        for (BluetoothGattService bgs : servicesList) { //services
            List<BluetoothGattCharacteristic> characteristicsList = bgs.getCharacteristics(); //characteristics
            for (BluetoothGattCharacteristic bc : characteristicsList) { //characteristics
                UUID mUuid_car = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"); //create a variable UUID
                if (bc.getUuid().compareTo(mUuid_car) == 0) { //if yes then you found needed characteristic
                    // get data from the characteristic
                    byte[] b = bc.getValue();
                    // User can see his response here
                    if (b.length == 11) {
                        vmax_md.setText(b[0] + " / " + b[1]);
                        zone_iso.setText(String.valueOf(b[2]));
                        zone_niv.setText(String.valueOf(b[3]));
                        decel_md.setText(b[4] + " / " + b[5]);
                        vmin_md.setText(b[6] + " / " + b[7]);
                        // Byte 8 of 0x00 shows ON and 0x01 shows OFF; any other value leaves the
                        // previous text in place.
                        if (b[8] == 0x00) {
                            auto_adjust.setText("ON");
                        } else if (b[8] == 0x01) {
                            auto_adjust.setText("OFF");
                        }
                        right_arrow.setVisibility(View.VISIBLE);
                        left_arrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the service is unbound; otherwise it writes to every 0xFFE1
     * characteristic found, with the command followed by CR LF, so "upa" goes out as five
     * characters.
     */
    private void send_data(String data){
        if (mbluetoothLeService != null) {
            BluetoothGatt g = mbluetoothLeService.mBluetoothGatt;
            List<BluetoothGattService> servicesList = g.getServices();

            // Getting Services
            for (BluetoothGattService bgs : servicesList) { //services
                List<BluetoothGattCharacteristic> characteristicsList = bgs.getCharacteristics(); //characteristics
                for (BluetoothGattCharacteristic bc : characteristicsList) {
                    UUID mUuid_car = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"); //create a variable UUID
                    if (bc.getUuid().compareTo(mUuid_car) == 0) { //if yes then you can write data

                        // commands are terminated with \r\n
                        bc.setValue(data + "\r\n");
                        // No-response writes get no acknowledgement from the device, so the only
                        // sign of success is the notified reply.
                        bc.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        g.writeCharacteristic(bc);

                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts that arrive while paused are lost.
        requireActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // On a later resume the service is already bound, so this reconnects; on the first resume
        // the service is usually still null and onServiceConnected connects instead.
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
        // Pairs with the bindService call in onCreate; the reference is then cleared so send_data
        // stops writing.
        getActivity().unbindService(mServiceConnection);
        mbluetoothLeService = null;
    }

    /**
     * Lists the four actions that onReceive compares against; an action missing here is never
     * delivered to the receiver.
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
