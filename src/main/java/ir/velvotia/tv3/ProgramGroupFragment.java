/*
 * Builds a titled list of programs from a JSON string passed in the fragment's arguments under
 * "groupJsonContent", which is read for a "title" and a "programs" array. Each program becomes an
 * inflated row with its title, play times and a thumbnail loaded through Global.mPicasso. Tapping
 * a row opens ProgramDetailActivity with the program's ID. Any exception, such as missing
 * arguments or malformed JSON, is only printed, and the view is returned with whatever rows were
 * added before it.
 */
package ir.velvotia.tv3;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.velvotia.tv3.entity.GroupProgramEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramGroupFragment extends Fragment {

    /**
     * Kept public and empty because the framework re-creates fragments through a no-argument
     * constructor; the content comes only from the arguments.
     */
    public ProgramGroupFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View masterView = inflater.inflate(R.layout.fragment_program_group, container, false);

        try {
            JSONObject jsonContent = new JSONObject(getArguments().getString("groupJsonContent"));

            ((TextView) masterView.findViewById(R.id.title)).setText(jsonContent.getString("title"));

            JSONArray jsonProgram = jsonContent.getJSONArray("programs");
            for (int j = 0; j < jsonProgram.length(); j++) {
                final GroupProgramEntity groupProgramEntity = new GroupProgramEntity(jsonProgram.getJSONObject(j));

                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_program_group, null);
                ((TextView) itemView.findViewById(R.id.title)).setText(groupProgramEntity.getTitle());

                // Play times are shown only when they are non-empty and don't contain the text
                // "null"; otherwise the row keeps the layout's default text.
                if (!groupProgramEntity.getPlayTimes().isEmpty() && !groupProgramEntity.getPlayTimes().contains("null")) {
                    ((TextView) itemView.findViewById(R.id.time)).setText(groupProgramEntity.getPlayTimes());
                }

                Global.mPicasso.load(groupProgramEntity.getThumbnailImg())
                        .placeholder(R.mipmap.img_placeholder)
                        .fit()
                        .into((ImageView) itemView.findViewById(R.id.thumbnail));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent programIntent = new Intent(getActivity(), ProgramDetailActivity.class);
                        programIntent.putExtra("ProgramID", groupProgramEntity.getId());
                        programIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(programIntent);
                    }
                });

                ((LinearLayout) masterView.findViewById(R.id.program_list)).addView(itemView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return masterView;
    }

}
