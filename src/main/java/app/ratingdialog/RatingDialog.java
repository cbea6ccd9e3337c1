/*
 * Builds its whole dialog in code around a fluent Builder. show() hands the builder to the private
 * constructor, which reads each setting once, lays out a star bar over a label, and wires the
 * buttons and the cancel to the builder's listener. The label is redrawn on every star change, and
 * the positive button reports the star count together with whatever label is showing.
 */
package app.ratingdialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.rating.RatingDialogCallbacks;

import java.util.List;

/**
 * Star rating dialog: five stars with a label for the chosen count, a title, a text, a positive
 * and an optional negative button; the builder's listener hears the answer.
 */
public class RatingDialog {

    private final AlertDialog dialog;
    private final RatingBar stars;
    private final TextView label;
    private final Builder builder;

    private RatingDialog(Activity activity, Builder builder) {
        this.builder = builder;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        stars = new RatingBar(activity);
        stars.setNumStars(5);
        // Whole-star steps keep the int cast in getRating exact.
        stars.setStepSize(1);
        stars.setRating(builder.stars);
        label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        content.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(label);
        stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> showLabel());
        // Called once directly so the label matches the starting rating before any change happens.
        showLabel();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setMessage(builder.text)
                .setView(content)
                .setCancelable(builder.cancelable)
                .setOnCancelListener(d -> builder.listener.onRatingNeutral())
                .setPositiveButton(builder.positiveText, (d, which) ->
                        builder.listener.onRatingRated(getRating(), label.getText().toString()));
        // A zero resource id, the field's default, means no negative button.
        if (builder.negativeText != 0) {
            dialogBuilder.setNegativeButton(builder.negativeText, (d, which) -> builder.listener.onRatingNegative());
        }
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    private void showLabel() {
        int rating = getRating();
        // Labels are indexed by star count minus one, so three stars show starLabels.get(2), and
        // zero stars or no list give an empty label; the list needs an entry for each of the five
        // counts.
        label.setText(rating > 0 && builder.starLabels != null ? builder.starLabels.get(rating - 1) : "");
    }

    private int getRating() {
        return (int) stars.getRating();
    }

    public static class Builder {
        /**
         * Starting rating of the bar; title and positiveText are string resource ids.
         */
        private int stars;
        private int title;
        private String text;
        private int positiveText;
        private int negativeText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private List<String> starLabels;
        private RatingDialogCallbacks listener;
        /**
         * The dialog from the latest show(); each call builds a fresh one and replaces it here.
         */
        private RatingDialog shown;

        public Builder setStars(int stars) {
            this.stars = stars;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPositiveText(int positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(int negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setStarLabels(List<String> starLabels) {
            this.starLabels = starLabels;
            return this;
        }

        /** Builds and shows the dialog; the answer goes to the listener set before a button is hit. */
        public Builder show(Activity activity) {
            shown = new RatingDialog(activity, this);
            shown.dialog.show();
            return this;
        }

        /** requestCode only tells the caller's dialogs apart; the dialog does not use it. */
        public Builder setListener(RatingDialogCallbacks listener, int requestCode) {
            this.listener = listener;
            return this;
        }

        /** The dialog that show() put on screen. */
        public RatingDialog build() {
            // Returns null until show() has run.
            return shown;
        }
    }
}
