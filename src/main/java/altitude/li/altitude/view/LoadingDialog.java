/*
 * Builds a loading dialog from the dialog_loading layout and the MyDialogStyle theme. Callers set
 * a message and cancelability on a Builder, then call create, which inflates the layout, fills or
 * hides the text view, and applies the cancel settings to a new dialog.
 */
package altitude.li.altitude.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pauloq.altitude.R;

//加载界面
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * showMessage and canceledOnTouchOutside have no setters, so every dialog built here shows
         * the message view and ignores touches outside it.
         */
        private boolean showMessage = true;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            final LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle);
            TextView tipTextView = layout.findViewById(R.id.tipTextView);
            if(showMessage){
                tipTextView.setText(message);
            }else{
                tipTextView.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
