/*
 * Shared helpers for the activities: ShowMessage opens an alert with a single OK button on the
 * context given at construction, hideInputMethod closes the soft keyboard of the window an
 * EditText sits in, AppendLog writes warnings under one tag, and OrderData holds the order that
 * WcfOperations reads its table id from.
 */
package dst.net.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import dst.net.jsonObj.FreezeOrder;

public class AndroidOperations {

    public interface ResultInterface {
        void ResultOk();
    }

    // The order of the table opened last in SelectOpenTablesAct.
    public static FreezeOrder OrderData;

    private final Context _context;

    public AndroidOperations(Context context) {
        _context = context;
    }

    public void ShowMessage(String title, String text) {
        new AlertDialog.Builder(_context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void hideInputMethod(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void AppendLog(String text) {
        Log.w("dst.net.droid", text);
    }
}
