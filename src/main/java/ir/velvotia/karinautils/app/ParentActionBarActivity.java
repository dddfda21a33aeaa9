package ir.velvotia.karinautils.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.AdapterView;

/**
 * Base of the older screens: builds the screen in initForm and keeps the activity as context.
 */
public abstract class ParentActionBarActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    protected Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initForm(savedInstanceState);
    }

    protected abstract void initForm(Bundle savedInstanceState);
}
