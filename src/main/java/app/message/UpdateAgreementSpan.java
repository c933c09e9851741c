/*
 * Clickable link in the update consent text that opens PrivacyActivity with PRIVACY_TYPE 101, the
 * same value UserAgreementSpan sends, while UpdatePrivacySpan sends 100.
 */
package app.message;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvirex.epgamer.appui.PrivacyActivity;
import com.garvirex.epgamer.appui.UpdateConfigActivity;

public class UpdateAgreementSpan extends ClickableSpan {

    public final UpdateConfigActivity activity;

    public UpdateAgreementSpan(UpdateConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("PRIVACY_TYPE", 101);
        activity.startActivity(intent);
    }

    /**
     * Only defers to ClickableSpan, so the link keeps the default link colour and underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
