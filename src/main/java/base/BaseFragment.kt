/*
 * Casts the host activity on each read; Java callers use getMainActivity().
 */
package base

import androidx.fragment.app.Fragment
import com.MainActivity

/** Fragment hosted by MainActivity. */
open class BaseFragment : Fragment() {
    val myActivity: MainActivity
        @JvmName("getMainActivity") get() = activity as MainActivity
}
