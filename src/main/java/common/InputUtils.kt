/*
 * Hides the soft keyboard for a window token and builds vertical dividers for RecyclerView lists.
 */
package common

import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/** Keyboard and list divider helpers. */
object InputUtils {
    @JvmStatic
    fun hideKeyboard(context: Context, token: IBinder?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags of 0 ask for the keyboard to be hidden whether it was shown implicitly or not.
        imm.hideSoftInputFromWindow(token, 0)
    }

    fun createDivider(context: Context): RecyclerView.ItemDecoration =
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
}
