package c.b.k;

import android.content.DialogInterface;
import android.view.View;

/**
 * The alert dialog's parameters as the code names them (see {@link k.a}).
 */
public class AlertController {
    public static class b {
        /** title */
        public CharSequence f;
        /** message */
        public CharSequence h;
        /** positive button text and listener */
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        /** negative button text and listener */
        public CharSequence l;
        public DialogInterface.OnClickListener n;
        public View view;
    }
}
