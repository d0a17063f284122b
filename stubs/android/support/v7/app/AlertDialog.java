/*
 * Stand-in for the support library's AlertDialog (served only as an AAR), with the builder's
 * methods under the short names that the screens call: the framework's AlertDialog does the work.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        /** What the builder holds for the dialog; its field s is the cancel listener. */
        public final Params a = new Params();
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** The title. */
        public Builder a(String title) {
            builder.setTitle(title);
            return this;
        }

        /** The message. */
        public Builder b(String message) {
            builder.setMessage(message);
            return this;
        }

        /** The positive button. */
        public Builder a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** The negative button. */
        public Builder b(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** The positive button, labelled OK. */
        public Builder a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** The negative button, labelled Cancel. */
        public Builder b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog a() {
            builder.setOnCancelListener(a.s);
            return builder.create();
        }
    }

    public static class Params {
        public DialogInterface.OnCancelListener s;
    }
}
