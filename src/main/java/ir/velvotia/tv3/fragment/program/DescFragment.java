/*
 * Shows the title and description of the program given through setP. onCreateView reads the
 * program once, falls back to empty strings when the program or a field is null, and reduces the
 * HTML content to plain text. Both strings are passed through Farsi.Convert and shown in the YEKAN
 * typeface.
 */
package ir.velvotia.tv3.fragment.program;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.velvotia.karinautils.farsi.Farsi;
import ir.velvotia.karinautils.font.FontFace;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.models.network.Program;

public class DescFragment extends Fragment {
    Context context;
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
        context  = getActivity();
        View view = inflater.inflate(R.layout.fragment_program_desc, null);

        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(FontFace.getInstance(context).getYEKAN());
        tvDesc.setTypeface(FontFace.getInstance(context).getYEKAN());

        String title = "";
        // A missing program or title yields an empty title rather than an exception, so the view
        // can be built before setP has been called.
        if (program == null || program.getPost_title() == null) {
            title = "";
        } else {
            title = program.getPost_title();
        }
        String content = "";
        if (program == null || program.getPost_content() == null) {
            content = "";
        } else {
            // Html.fromHtml parses the markup, and toString keeps only the text, dropping tags and
            // styling.
            content = Html.fromHtml(program.getPost_content()).toString();
        }
        tvTitle.setText(Farsi.Convert(title));
        tvDesc.setText(Farsi.Convert(content));
        return view;

    }
}
