/*
 * Hosts the registration pages in R.id.container, one fragment at a time; pages move on by calling
 * changePage.
 */
package ir.velvotia.tv3.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ir.velvotia.tv3.R;

/**
 * Hosts the registration pages, one at a time, starting on GreetingFragment.
 */
public class RegistrationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // On recreation the fragment manager restores the shown page by itself.
        if (savedInstanceState == null)
            changePage(new GreetingFragment());
    }

    public void changePage(Fragment fragment) {
        // Without addToBackStack the previous page is dropped, so Back leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
