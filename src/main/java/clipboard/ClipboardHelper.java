/*
 * Copies plain text to the system clipboard and shows a short toast with the given notice.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/** Puts a text on the clipboard and tells so. */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    public static void copy(Context context, String label, String text, String notice) {
        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service, nothing is copied and no toast is shown.
        if (clipboard == null)
            return;
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
    }
}
