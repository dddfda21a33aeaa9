/*
 * Shows the login and register fragments under two action bar tabs. Each tab gets a
 * SupportFragmentTabListener with its own tag and fragment class.
 */
package ir.velvotia.tv3;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import ir.velvotia.karinautils.app.ParentActionBarActivity;
import ir.velvotia.tv3.fragment.LoginFragment;
import ir.velvotia.tv3.fragment.RegisterFragment;
import ir.velvotia.tv3.util.SupportFragmentTabListener;

/**
 * Login and register of the older API, as two action bar tabs.
 */
public class LoginRegisterActivity extends ParentActionBarActivity {

    @Override
    protected void initForm(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        // Tabs are displayed only in tab navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // This tab is added first, so it becomes the selected tab when the screen opens.
        actionBar.addTab(actionBar.newTab().setText(R.string.login)
                .setTabListener(new SupportFragmentTabListener<>(this, "login", LoginFragment.class)));
        actionBar.addTab(actionBar.newTab().setText(R.string.register)
                .setTabListener(new SupportFragmentTabListener<>(this, "register", RegisterFragment.class)));
    }

    /**
     * Empty, so item clicks have no effect here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
