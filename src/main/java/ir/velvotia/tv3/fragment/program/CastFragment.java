/*
 * Shows a fixed cast layout for a program; the program stored through setP is kept and returned by
 * getP, but the view built in onCreateView does not read it.
 */
package ir.velvotia.tv3.fragment.program;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.network.Program;

public class CastFragment extends Fragment {
   private Program.Programs program;
    public Program.Programs getP() {
        return program;
    }
    public void setP(Program.Programs program) {
        this.program = program;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates with no parent, so the view is not attached here; the fragment framework adds
        // the returned view to the container.
        return inflater.inflate(R.layout.fragment_program_cast, null);

    }

}
