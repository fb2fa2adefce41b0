package com.example.etna_pandora;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

/**
 * Hosts the screens (res/navigation/nav_graph, starting at Select_devices). Its menu opens
 * Etat_IO, Deplacement or Configuration_4 for the device chosen on the current screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /** The extras that SplashScreen started this activity with: "Devices". */
    public Bundle getMyData() {
        return getIntent().getExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** Each item's id is that of its destination; before a device is chosen there is no "Address". */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        Bundle arguments = navController.getCurrentBackStackEntry().getArguments();
        if (arguments == null || arguments.getString("Address") == null) {
            return false;
        }
        navController.navigate(item.getItemId(), arguments);
        return true;
    }
}
