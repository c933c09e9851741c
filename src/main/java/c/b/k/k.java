package c.b.k;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * AppCompat's AlertDialog under the short name the code uses; {@link a} is its builder, whose
 * parameters ({@link AlertController.b}) callers fill field by field.
 */
public class k extends AlertDialog {

    protected k(Context context) {
        super(context);
    }

    public static class a {
        public final AlertController.b a = new AlertController.b();
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        /** The dialog's content view. */
        public a a(View view) {
            a.view = view;
            return this;
        }

        /** The positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            a.i = text;
            a.k = listener;
            return this;
        }

        /** Creates the dialog from the parameters. */
        public k a() {
            k dialog = new k(context);
            dialog.setTitle(a.f);
            if (a.h != null) {
                dialog.setMessage(a.h);
            }
            if (a.view != null) {
                dialog.setView(a.view);
            }
            if (a.i != null) {
                dialog.setButton(BUTTON_POSITIVE, a.i, a.k);
            }
            if (a.l != null) {
                dialog.setButton(BUTTON_NEGATIVE, a.l, a.n);
            }
            return dialog;
        }

        /** Creates and shows the dialog. */
        public k b() {
            k dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
