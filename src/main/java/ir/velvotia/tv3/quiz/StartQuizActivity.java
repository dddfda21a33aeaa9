/*
 * Shows the intro screen for a quiz from the JSON passed as "quizContent": title, details,
 * question count and duration as mm:ss. The start button forwards the same JSON to QuizActivity. A
 * missing or empty extra abandons the task's activities and returns to MainActivity.
 */
package ir.velvotia.tv3.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ir.velvotia.tv3.Global;
import ir.velvotia.tv3.MainActivity;
import ir.velvotia.tv3.R;
import ir.velvotia.tv3.entity.QuizEntity;

import java.util.Locale;

import org.json.JSONObject;

public class StartQuizActivity extends AppCompatActivity
{
    private QuizEntity quiz_entity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_quiz);
        Global.setupActionBar(this, R.layout.actionbar_simple);

        final String quiz_content = getIntent().getStringExtra("quizContent");
        if(quiz_content == null || quiz_content.isEmpty()) {
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, then MainActivity starts fresh. The return skips the rest of setup.
            finishAffinity();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        try {
            quiz_entity = new QuizEntity(new JSONObject(quiz_content));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActionBar action_bar = getSupportActionBar();
        if(action_bar != null) {
            String title = getString(R.string.start) + " " + quiz_entity.getTitle();
            ((TextView) action_bar.getCustomView().findViewById(R.id.title)).setText(title);
        }

        ((TextView) findViewById(R.id.title)).setText(quiz_entity.getTitle());
        ((TextView) findViewById(R.id.description)).setText(quiz_entity.getDetails());

        String question_count = getString(R.string.question) + " " + quiz_entity.getQuestionCount();
        ((TextView) findViewById(R.id.question_count)).setText(question_count);

        // The duration is a string of seconds. Example: "125" gives minute 2 and second 5, shown
        // as "02:05". Minutes are not capped, so "3725" shows as "62:05". A non-numeric value
        // makes Integer.valueOf throw.
        int minute = Integer.valueOf(quiz_entity.getDuration()) / 60;
        int second = Integer.valueOf(quiz_entity.getDuration()) - (minute * 60);
        String duration = String.format("%s:%s",
                String.format(Locale.getDefault(),"%02d", minute),
                String.format(Locale.getDefault(),"%02d", second));
        ((TextView) findViewById(R.id.quiz_duration)).setText(duration);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent start_intent = new Intent(StartQuizActivity.this, QuizActivity.class);
                // Forwards the original JSON string rather than re-serializing quiz_entity.
                start_intent.putExtra("quizContent", quiz_content);
                startActivity(start_intent);
            }
        });
    }
}
