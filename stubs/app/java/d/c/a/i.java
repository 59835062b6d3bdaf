// Stand-in for a rating dialog library that no registry serves: stars, a feedback box and a submit button.
package d.c.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class i extends Dialog {
    public final a_2 builder;
    public EditText feedback;
    public Button submit;

    public i(Context context, a_2 builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Rate this app");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        RatingBar ratingBar = new RatingBar(getContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        feedback = new EditText(getContext());
        feedback.setHint("Your feedback");
        layout.addView(feedback);
        submit = new Button(getContext());
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.t != null) {
                    builder.t.a(feedback.getText().toString());
                }
                dismiss();
            }
        });
        layout.addView(submit);
        setContentView(layout);
    }

    /** Collects the dialog's settings: the context it runs in and who receives the feedback. */
    public static class a_2 {
        public final Context a;
        public a_3 t;

        public a_2(Context context) {
            this.a = context;
        }

        /** Receives the feedback text on submit. */
        public interface a_3 {
            void a(String text);
        }
    }
}
