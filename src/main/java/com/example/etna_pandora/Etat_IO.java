/*
 * Shows the fault and safety status of a BLE device as text and a picture, driven by bytes
 * arriving on one characteristic. onCreate binds to BluetoothLeService, whose connection callback
 * initializes Bluetooth and connects to the address from the fragment arguments. The service then
 * reports progress through broadcasts, which mGattUpdateReceiver handles only while the fragment
 * is resumed. On service discovery the receiver finds the 0000ffe1 characteristic and subscribes
 * to its notifications, and on each data broadcast received_data rereads that characteristic and
 * rewrites the two labels. Separately, a Handler writes the command "def" to the same
 * characteristic two seconds after the view is built and after each button press.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.UUID;

public class Etat_IO extends Fragment {
    ImageView imageView;
    TextView defaut;
    TextView secu;
    Button button;

    /**
     * Set when the service binding connects and cleared on disconnect or destroy; send_data checks
     * it for null before writing, while the receiver paths and received_data read it without a
     * check.
     */
    private BluetoothLeService mbluetoothLeService;
    /**
     * Holds the last characteristic with UUID 0000ffe1 found during service discovery; only the
     * notification setup uses it, while received_data and send_data search the services again on
     * every call.
     */
    private BluetoothGattCharacteristic dataChar;

    /**
     * Device address taken from the "Address" argument, used both by the first connect and by
     * every reconnect in onResume.
     */
    private String mDeviceAddress;
    /**
     * The no-argument Handler runs its posts on the looper of the thread that creates the
     * fragment, so runnable issues its GATT writes from that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Sends one "def" command per post and does not reschedule itself, so each postDelayed gives
     * exactly one write.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            send_data("def");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to container itself.
        View view = inflater.inflate(R.layout.fragment_etat__i_o, container, false);

        imageView = view.findViewById(R.id.iv_defaut);
        defaut = view.findViewById(R.id.tv_defaut);
        secu = view.findViewById(R.id.tv_secu);

        // A click schedules another delayed send rather than sending at once; pending sends are
        // not cancelled, so two clicks within two seconds queue two writes.
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mHandler.postDelayed(runnable, 2000);
            }
        });
        // Schedules the first "def" request 2000 ms after the view is created; if the service is
        // not bound by then, send_data does nothing and this request produces no write.
        mHandler.postDelayed(runnable, 2000);

        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Needs arguments containing "Address"; a missing key leaves mDeviceAddress null.
        mDeviceAddress = getArguments().getString("Address");
        Intent gattServiceIntent = new Intent(getContext(), BluetoothLeService.class);
        // Binding is asynchronous, so mbluetoothLeService stays null until onServiceConnected
        // runs; BIND_AUTO_CREATE starts the service if it is not already running.
        getActivity().bindService(gattServiceIntent,mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service handing back its LocalBinder, which works only when
            // it runs in the same process.
            mbluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // When initialization fails, the whole hosting activity is finished, not just this
            // fragment.
            if(!mbluetoothLeService.initialize()){
                Log.e("Error", "Unable to initialize Bluetooth");
                getActivity().finish();
            }
            Log.e("Error", "Trying to initialize Bluetooth");
            // The connection outcome is not returned here; it arrives later as the
            // ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED broadcast handled by
            // mGattUpdateReceiver.
            mbluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's connection is lost unexpectedly, not on
            // unbindService; clearing the reference makes send_data skip writes.
            mbluetoothLeService = null;
        }
    };

    /**
     * Dispatches on the four actions listed in makeGattUpdateIntentFilter: connect and disconnect
     * are only logged, discovery sets up notifications, and data arrival refreshes the labels.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d("Message", "Connected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("Message", "Disconnected");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Reads the service's GATT field directly; getServices returns what the last
                // discovery found.
                BluetoothGatt mBluetoothGatt = mbluetoothLeService.mBluetoothGatt;
                List<BluetoothGattService> mBluetoothGattServices = mBluetoothGatt.getServices();
                // Scans every characteristic of every service, so when several carry 0000ffe1,
                // dataChar ends up as the last one met.
                for (BluetoothGattService gattService : mBluetoothGattServices) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        UUID uuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                        if (gattCharacteristic.getUuid().compareTo(uuid) == 0) {
                            dataChar = gattCharacteristic;
                        }
                    }
                }
                // dataChar stays null when no 0000ffe1 characteristic exists: not the lift, nothing
                // to enable.
                if (dataChar == null) return;
                // setCharacteristicNotification only enables local delivery of notifications; the
                // remote device sends none until the descriptor below is written.
                mbluetoothLeService.mBluetoothGatt.setCharacteristicNotification(dataChar,true);

                // Enable notifications through the Client Characteristic Configuration descriptor
                UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor = dataChar.getDescriptor(uuid);
                // A characteristic without that descriptor keeps local notification enabled but
                // gets no subscription on the remote side.
                if (descriptor == null) return;
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // writeDescriptor only issues the request; its outcome comes back through the GATT
                // callback, not here.
                mbluetoothLeService.mBluetoothGatt.writeDescriptor(descriptor);

            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // The intent's extras are not read; received_data takes the cached value from the
                // characteristic itself.
                received_data();
            }
        }
    };

    /**
     * Finds every 0000ffe1 characteristic again and decodes its cached value into the two labels;
     * with several matches they are decoded in service order, so the last one is what stays on
     * screen.
     */
    private void received_data(){
        BluetoothGatt mBluetoothGatt = mbluetoothLeService.mBluetoothGatt;
        List<BluetoothGattService> mBluetoothGattService = mBluetoothGatt.getServices();

        for(BluetoothGattService gattService : mBluetoothGattService) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                UUID uuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                if (gattCharacteristic.getUuid().compareTo(uuid) == 0) {
                    // getValue returns the bytes last read or notified for this characteristic.
                    byte value[] = gattCharacteristic.getValue();
                    // value[0]: fault code, value[1]: safety code, value[2]: floor (0 = controller)
                    if (value.length > 2) {
                        // Reached only for payloads of at least three bytes; shorter ones leave
                        // both labels as they were. Codes 0 to 26 each set the fault text, some
                        // with a picture; any other code, including bytes from 128 up that Java
                        // reads as negative, changes neither text nor picture.
                        if (value[0] == 0) {
                            // Code 0 hides the picture, since there is no fault to illustrate.
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Pas de défauts");
                        }
                        else if (value[0] == 1) {
                            imageView.setVisibility(View.VISIBLE);
                            // Codes 1 and 2 share the same K1 picture and differ only in text.
                            imageView.setImageResource(R.drawable.defaut_k1);
                            defaut.setText("Défaut : Contacteur K1 étage 0");
                        }
                        else if (value[0] == 2) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.defaut_k1);
                            defaut.setText("Défaut : Contacteur K1 reste bloqué en marche");
                        }
                        else if (value[0] == 3) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.defaut_km);
                            defaut.setText("Défaut : KM étage 0");
                        }
                        else if (value[0] == 4) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.defaut_kd);
                            defaut.setText("Défaut : KD étage 0");
                        }
                        else if (value[0] == 5) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.defaut_vario);
                            defaut.setText("Défaut : Vario");
                        }
                        else if (value[0]  == 6) {
                            // Codes without a dedicated picture hide the image so that a picture
                            // from an earlier fault is not left showing.
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Surchauffe");
                        }
                        else if (value[0] == 7) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Surcharge");
                        }
                        else if (value[0] == 8) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : k1");
                        }
                        else if (value[0] == 9) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Cellule");
                        }
                        else if (value[0] == 10) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Arrêt niveau 0");
                        }
                        else if (value[0] == 11) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Arrêt niveau 1");
                        }
                        else if (value[0] == 12) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Arrêt niveau 2");
                        }
                        else if (value[0] == 13) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Arrêt niveau 3");
                        }
                        else if (value[0] == 14) {
                            imageView.setVisibility(View.VISIBLE);
                            // Codes 14 to 17 each select their own taquet picture, one per level 0
                            // to 3.
                            imageView.setImageResource(R.drawable.taquet1_filaire);
                            defaut.setText("Défaut : Taquet niveau 0");
                        }
                        else if (value[0] == 15) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.taquet2_filaire);
                            defaut.setText("Défaut : Taquet niveau 1");
                        }
                        else if (value[0] == 16) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.taquet3_filaire);
                            defaut.setText("Défaut : Taquet niveau 2");
                        }
                        else if (value[0] == 17) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.taquet4_filaire);
                            defaut.setText("Défaut : Taquet niveau 3");
                        }
                        else if (value[0] == 18) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Timeout");
                        }
                        else if (value[0] == 19) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : Timeout start");
                        }
                        else if (value[0] == 20) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : CAN niveau 0");
                        }
                        else if (value[0] == 21) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : CAN niveau 1");
                        }
                        else if (value[0] == 22) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : CAN niveau 2");
                        }
                        else if (value[0] == 23) {
                            imageView.setVisibility(View.INVISIBLE);
                            defaut.setText("Défaut : CAN niveau 3");
                        }
                        else if (value[0] == 24) {
                            defaut.setText("Défaut : Cabine CAN");
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        else if (value[0] == 25) {
                            defaut.setText("Défaut : Cabine hold CAN");
                            imageView.setVisibility(View.INVISIBLE);
                        }
                        else if (value[0] == 26) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.defaut_aps);
                            defaut.setText("Défaut : APS");
                        }
                        // value[2] chooses the group: 0 gives controller messages for value[1] 0
                        // to 6, and 1 to 4 give the messages for étage 0 to 3 for value[1] 0 to 4.
                        // Example: bytes {5, 2, 0} show "Vario" with its picture and "Mou de câble
                        // contrôleur"; bytes {0, 1, 3} show no fault and "Porte étage 2".
                        if (value[1] == 0 && value[2] == 0) {
                            secu.setText("Sécurité : Pas de problème sécu");
                        }
                        else if (value[1] == 1 && value[2] == 0) {
                            secu.setText("Sécurité : Parachute contrôleur");
                        }
                        else if (value[1] == 2 && value[2] == 0) {
                            secu.setText("Sécurité : Mou de câble contrôleur");
                        }
                        else if (value[1] == 3 && value[2] == 0) {
                            secu.setText("Sécurité : Trappe/béquillage contrôleur");
                        }
                        else if (value[1] == 4 && value[2] == 0) {
                            secu.setText("Sécurité : Hors course contrôleur");
                        }
                        else if (value[1] == 5 && value[2] == 0) {
                            secu.setText("Sécurité : Barrière de cellule contrôleur");
                        }
                        else if (value[1] == 6 && value[2] == 0) {
                            secu.setText("Sécurité : Cellule contrôleur");
                        }
                        // These chains are separate ifs, but each tests a different value[2], so
                        // at most one of them sets the text; a pair that matches none, such as
                        // value[1] = 5 with value[2] = 1, leaves the previous safety text. On
                        // booleans & gives the same result as && here, because both sides are
                        // plain comparisons.
                        if ((value[1] == 0) & (value[2] == 1)) {
                            secu.setText("Sécurité : Hors course étage 0");
                        }
                        else if ((value[1] == 1) & (value[2] == 1)) {
                            secu.setText("Sécurité : Porte étage 0");
                        }
                        else if ((value[1] == 2) & (value[2] == 1)) {
                            secu.setText("Sécurité : Serrure étage 0");
                        }
                        else if ((value[1] == 3) & (value[2] == 1)) {
                            secu.setText("Sécurité : Câble étage 0");
                        }
                        else if ((value[1] == 4) & (value[2] == 1)) {
                            secu.setText("Sécurité : Coup de poing étage 0");
                        }
                        if ((value[1] == 0) & (value[2] == 2)) {
                            secu.setText("Sécurité : Hors course étage 1");
                        }
                        else if ((value[1] == 1) & (value[2] == 2)) {
                            secu.setText("Sécurité : Porte étage 1");
                        }
                        else if ((value[1] == 2) & (value[2] == 2)) {
                            secu.setText("Sécurité : Serrure étage 1");
                        }
                        else if ((value[1] == 3) & (value[2] == 2)) {
                            secu.setText("Sécurité : Câble étage 1");
                        }
                        else if ((value[1] == 4) & (value[2] == 2)) {
                            secu.setText("Sécurité : Coup de poing étage 1");
                        }
                        if ((value[1] == 0) & (value[2] == 3)) {
                            secu.setText("Sécurité : Hors course étage 2");
                        }
                        else if ((value[1] == 1) & (value[2] == 3)) {
                            secu.setText("Sécurité : Porte étage 2");
                        }
                        else if ((value[1] == 2) & (value[2] == 3)) {
                            secu.setText("Sécurité : Serrure étage 2");
                        }
                        else if ((value[1] == 3) & (value[2] == 3)) {
                            secu.setText("Sécurité : Câble étage 2");
                        }
                        else if ((value[1] == 4) & (value[2] == 3)) {
                            secu.setText("Sécurité : Coup de poing étage 2");
                        }
                        if ((value[1] == 0) & (value[2] == 4)) {
                            secu.setText("Sécurité : Hors course étage 3");
                        }
                        else if ((value[1] == 1) & (value[2] == 4)) {
                            secu.setText("Sécurité : Porte étage 3");
                        }
                        else if ((value[1] == 2) & (value[2] == 4)) {
                            secu.setText("Sécurité : Serrure étage 3");
                        }
                        else if ((value[1] == 3) & (value[2] == 4)) {
                            secu.setText("Sécurité : Câble étage 3");
                        }
                        else if ((value[1] == 4) & (value[2] == 4)) {
                            secu.setText("Sécurité : Coup de poing étage 3");
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the string followed by CRLF to every 0000ffe1 characteristic of the connected device;
     * does nothing while no service is bound.
     */
    private void send_data(String string) {
        if(mbluetoothLeService!=null) {
            BluetoothGatt mBluetoothGatt = mbluetoothLeService.mBluetoothGatt;
            List<BluetoothGattService> mBluetoothGattService = mBluetoothGatt.getServices();

            for (BluetoothGattService gattService : mBluetoothGattService) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    UUID uuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
                    if (gattCharacteristic.getUuid().compareTo(uuid) == 0) {
                        // Stores the text's bytes, so "def" goes out as five bytes including the
                        // trailing carriage return and line feed.
                        gattCharacteristic.setValue(string + "\r\n");
                        // WRITE_TYPE_DEFAULT requests a write with response, so the peripheral
                        // acknowledges each command.
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        // The boolean telling whether the write was started is not checked.
                        mBluetoothGatt.writeCharacteristic(gattCharacteristic);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed; the two must stay paired, because unregistering a receiver that is
        // not registered throws.
        requireActivity().registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Null on a resume that comes before onServiceConnected, in which case the connect happens
        // there instead; later resumes reconnect to the same address here.
        if (mbluetoothLeService != null) {
            final boolean result = mbluetoothLeService.connect(mDeviceAddress);
            Log.d("Message", "Connect request result=" + result);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Message", "OnPause");

        // Broadcasts that arrive while paused are not received, so after returning the labels show
        // old values until the next data broadcast.
        requireActivity().unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("Message", "OnDestroy");

        // Unbinding lets the service stop if no other client holds it; the field is cleared here
        // because onServiceDisconnected is not called for an unbind.
        getActivity().unbindService(mServiceConnection);
        mbluetoothLeService = null;
    }

    /**
     * The action strings must match both those the service broadcasts and the comparisons in
     * mGattUpdateReceiver; an action missing here is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

        return  intentFilter;
    }
}
