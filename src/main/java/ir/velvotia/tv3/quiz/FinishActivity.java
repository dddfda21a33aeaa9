/*
 * Shows the end-of-quiz screen and routes the user either home or to feedback. The finishState
 * extra picks the image and title. The quizContent extra is parsed to switch the title for
 * surveys, and the raw string is kept so that both buttons can pass it on.
 */
package ir.velvotia.tv3.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.QuizEntity;

import org.json.JSONObject;

/**
 * This is the class of Finish Quiz Activity.
 */
public class FinishActivity extends AppCompatActivity {

    // Content Data
    private QuizEntity quizEntity;
    private String quizContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        // A missing finishState defaults to 0, which shows the time-out image and text; any
        // non-zero value shows the completed-quiz image and text.
        int finish_state = getIntent().getIntExtra("finishState", 0);
        if (finish_state == 0) {
            ((ImageView) findViewById(R.id.finish_state)).setImageResource(R.mipmap.time_out);
            ((TextView) findViewById(R.id.title)).setText(R.string.msg_time_out);
        } else {
            ((ImageView) findViewById(R.id.finish_state)).setImageResource(R.mipmap.finish_quiz);
            ((TextView) findViewById(R.id.title)).setText(R.string.msg_quiz_finish);
        }

        // A missing or malformed quizContent throws here and is only logged, so the survey title
        // is skipped and the title chosen above stays.
        try {
            quizContent = getIntent().getStringExtra("quizContent");
            quizEntity = new QuizEntity(new JSONObject(quizContent));

            // The survey title overrides either title set above.
            if (quizEntity.getIsSurvey()) {
                ((TextView) findViewById(R.id.title)).setText(R.string.msg_survey_finish);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.home_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishActivity.this.finishAffinity();
                Bundle bundle = new Bundle();
                bundle.putString("quizContent", quizContent);
                FinishActivity.this.startActivity(new Intent(FinishActivity.this, MainActivity.class), bundle);
            }
        });

        findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the task first means that going back from feedback does not return to
                // this screen or to the quiz.
                FinishActivity.this.finishAffinity();
                Intent intentFeedback = new Intent(FinishActivity.this, FeedbackActivity.class);
                intentFeedback.putExtra("quizContent", quizContent);
                FinishActivity.this.startActivity(intentFeedback);
            }
        });
    }
}
