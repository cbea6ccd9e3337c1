package app.rating;

/**
 * What the rating dialog reports: the chosen stars with their label, the negative button, or a
 * cancel.
 */
public interface RatingDialogCallbacks {

    void onRatingRated(int rate, String label);

    void onRatingNegative();

    /**
     * Sent on a cancel by Back or an outside touch, not by a button.
     */
    void onRatingNeutral();
}
