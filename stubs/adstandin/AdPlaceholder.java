// Shared by the ad SDK stand-ins (Google Mobile Ads, IronSource, StartApp): there is no ad
// server here, so a load completes on the main looper and an "ad" is a plain placeholder.
package adstandin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdPlaceholder {

    private AdPlaceholder() {
    }

    /**
     * Runs the end of a load later on the main looper, as an SDK's network answer would.
     */
    public static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A full-screen ad with a Click and a Close button; Close and Back both end it. The SDKs report
     * it shown just before it goes up, so that a dialog the app opens then stays behind it.
     */
    public static Dialog showFullScreen(final Activity activity, String name, final Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);
        TextView text = new TextView(activity);
        text.setText(name + " ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        layout.addView(text);
        Button click = new Button(activity);
        click.setText("Click");
        click.setOnClickListener(v -> click(activity, name, onClick));
        layout.addView(click);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        Log.i("AdStandIn", name + " ad shown");
        return dialog;
    }

    /**
     * A banner: a grey bar with the network's name that reports its clicks.
     */
    public static TextView banner(final Context context, final String name, final Runnable onClick) {
        TextView banner = new TextView(context);
        banner.setText(name + " banner");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        banner.setOnClickListener(v -> click(context, name, onClick));
        return banner;
    }

    /**
     * Reports the click and opens the ad's landing page (the app's store page), leaving the app.
     */
    private static void click(Context context, String name, Runnable onClick) {
        Log.i("AdStandIn", name + " ad clicked");
        onClick.run();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Log.w("AdStandIn", "no app opens the landing page", e);
        }
    }
}
