/*
 * Clickable link on the user screen that starts PrivacyActivity from the UserActivity with
 * PRIVACY_TYPE 101, the value UpdateAgreementSpan also uses.
 */
package app.message;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvirex.epgamer.appui.PrivacyActivity;
import com.garvirex.epgamer.appui.UserActivity;

public class UserAgreementSpan extends ClickableSpan {
    public final UserActivity activity;

    public UserAgreementSpan(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("PRIVACY_TYPE", 101);
        activity.startActivity(intent);
    }

    /**
     * No styling of its own: the default ClickableSpan link colour and underline apply.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
