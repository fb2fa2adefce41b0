/*
 * Lists the devices passed through MainActivity's data bundle as one button each and, on a click,
 * navigates to the home destination with that device's address under "Address". With an empty list
 * it shows a "No device available" label and a Reload button that starts SplashScreen again.
 */
package com.example.etna_pandora;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.util.ArrayList;

public class Select_devices extends Fragment {
    ArrayList<String> devices = new ArrayList<>();
    LinearLayout layout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_devices, container, false);

        MainActivity activity = (MainActivity) getActivity();
        // Device names at even indices, each followed by its address
        devices = activity.getMyData().getStringArrayList("Devices");

        layout = view.findViewById(R.id.linear_layout_id);
        // Stepping by two over [A, addrA, B, addrB] gives two buttons, A with id 0 and B with id
        // 2; an empty list goes to the else branch instead.
        if (devices.size() != 0) {
            for (int i = 0; i < devices.size(); i = i + 2) {
                Button button = new Button(getActivity());

                button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                button.setBackground(null);
                // The id is the index of the name in devices, not a resource id.
                button.setId(i);
                button.setTextColor(Color.parseColor("#000000"));
                button.setText(devices.get(i));
                layout.addView(button);

                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Searches every name for the clicked button's text and takes the next
                        // element as the address; if two names are equal the later address wins,
                        // and if none matches the bundle has no "Address" key.
                        for (int y = 0; y < devices.size(); y = y + 2) {
                            int x = y + 1;
                            if(devices.get(y) == button.getText()) {
                                Log.e("e", devices.get(x));
                                bundle.putString("Address", devices.get(x));
                            }
                        }
                        // The bundle becomes the arguments of the destination reached through
                        // navigateToHome.
                        Navigation.findNavController(view).navigate(R.id.navigateToHome, bundle);
                    }
                });
            }
        }
        else {
            Button new_button = new Button(getActivity());
            // Weight 16 only affects how leftover space in the linear layout is shared between the
            // two buttons.
            new_button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 16));
            new_button.setText("No device available");
            new_button.setTag("@id/no_device");
            new_button.setBackground(null);
            new_button.setTextColor(Color.parseColor("#000000"));
            layout.addView(new_button);

            Button reload_button = new Button(getActivity());
            reload_button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 16));
            reload_button.setText("Reload");
            reload_button.setTag("@id/reload");
            reload_button.setBackground(null);
            layout.addView(reload_button);

            reload_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The current activity is not finished here; FLAG_ACTIVITY_NEW_TASK lets the
                    // splash screen be started as a new task.
                    Intent intent = new Intent(getContext(), SplashScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });

        }
        return view;
    }
}
