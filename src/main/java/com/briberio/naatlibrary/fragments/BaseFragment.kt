/*
 * Base for screens hosted by a ToolbarActivity: it inflates the layout a subclass names, then runs
 * the subclass's initControls and attachListens in that order once the view exists. Title, back
 * button and fragment swaps are forwarded to the host activity. A non-cancelable progress dialog
 * is shown through the child fragment manager, and each resume may ask the host to load its
 * banner.
 */
package com.briberio.naatlibrary.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.briberio.naatlibrary.activities.ToolbarActivity
import com.briberio.naatlibrary.dialogs.ProgressDialog

abstract class BaseFragment : Fragment() {

    /**
     * Set on each attach, so a fragment kept across a configuration change uses the new host; the
     * cast throws if the host is not a ToolbarActivity.
     */
    lateinit var mActivity: ToolbarActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity() as ToolbarActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps this instance across configuration changes. It is set before the subclass hooks
        // run, so views bound in initControls are ready when attachListens wires them.
        retainInstance = true
        initControls(view, savedInstanceState)
        attachListens()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getResourceLayoutId(), container, false)
    }

    abstract fun initControls(view: View, savedInstanceState: Bundle?)
    abstract fun attachListens()
    abstract fun getResourceLayoutId(): Int

    lateinit var progressDialog: ProgressDialog

    open fun setTitle(title: String) {
        mActivity.setTitle(title)
    }

    open fun showBackButton() {
        mActivity.showBackButton()
    }

    open fun hideBackButton() {
        mActivity.hideBackButton()
    }

    fun showProgressDialog() {
        progressDialog = ProgressDialog(requireActivity()) {}
        progressDialog.show(childFragmentManager, "TAG_")
        progressDialog.isCancelable = false
    }

    fun hideProgressDialog() {
        // If this is called before any show, the lateinit dialog is still unset and accessing it
        // throws; the catch swallows that as well as any dismiss failure.
        try {
            progressDialog.dismiss()
        } catch (e: Exception) {
        }
    }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean, replaceFragment: Boolean = true) {
        mActivity.replaceFragment(fragment, addToBackStack, replaceFragment)
    }

    override fun onResume() {
        super.onResume()
        try {
            // The banner loads only when the host allows banners and none is showing; any
            // exception from these host calls is ignored.
            if (mActivity.showAdmobBanner()) {
                if (mActivity.adIsNotShowing) {
                    mActivity.loadAndShowBanner()
                }
            }
        } catch (e: Exception) {
        }
    }
}
