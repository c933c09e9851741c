/*
 * Clickable link in the update consent text that opens PrivacyActivity with PRIVACY_TYPE 100,
 * matching UserPrivacySpan; the agreement spans send 101 instead.
 */
package app.message;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garvirex.epgamer.appui.PrivacyActivity;
import com.garvirex.epgamer.appui.UpdateConfigActivity;

public class UpdatePrivacySpan extends ClickableSpan {

    public final UpdateConfigActivity activity;

    public UpdatePrivacySpan(UpdateConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("PRIVACY_TYPE", 100);
        activity.startActivity(intent);
    }

    /**
     * Passes straight to ClickableSpan, keeping the default link colour and underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }

}
