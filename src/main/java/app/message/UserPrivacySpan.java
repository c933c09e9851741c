/*
 * Clickable link on the user screen that starts PrivacyActivity with PRIVACY_TYPE 100, the same
 * value UpdatePrivacySpan sends.
 */
package app.message;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvirex.epgamer.appui.PrivacyActivity;
import com.garvirex.epgamer.appui.UserActivity;

public class UserPrivacySpan extends ClickableSpan {

    public final UserActivity activity;

    public UserPrivacySpan(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("PRIVACY_TYPE", 100);
        activity.startActivity(intent);
    }

    /**
     * Keeps the default ClickableSpan drawing, so the link shows in the link colour with an
     * underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
