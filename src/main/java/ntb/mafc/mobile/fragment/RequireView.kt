package ntb.mafc.mobile.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library's Fragment has no requireView(); the fragments here call it.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
