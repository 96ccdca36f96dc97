/*
 * A dialog that shows a searchable list of flags and passes the chosen flag's identity to
 * `flagListener`. Both stores are injected when the fragment is constructed, so they are ready
 * before any view exists. When the view is created, `setupViews` builds a `FlagListAdapter` from
 * the flag catalog and the saved history, forwards item clicks to the listener and sends each edit
 * of the search field to the adapter's filter. `newInstance` puts the title in the arguments, and
 * `bindTitle` reads it back.
 */
package hj

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import garbenia.FlagListAdapter
import javax.inject.Inject
import app.calculator.FlagCatalog
import app.core.ResourceIds
import tiny.exchangerate.R
import tiny.exchangerate.RateApplication
import ui.PreferenceStore

class FlagSelectorDialog : DialogFragment() {

    /**
     * Both stores have the same type, `PreferenceStore`, and are filled by the `inject` call in
     * `init`.
     */
    @Inject
    lateinit var rateStorage: PreferenceStore
    @Inject
    lateinit var defaultStorage: PreferenceStore
    /**
     * A plain field that is not saved in the arguments, so an instance the system recreates starts
     * with null, and clicks are then ignored until a listener is set again.
     */
    var flagListener: ((String) -> Unit)? = null

    companion object {

        fun newInstance(title: String): FlagSelectorDialog {
            return FlagSelectorDialog().apply {
                arguments = Bundle().apply {
                    // The key "title" must match the one read in `bindTitle`.
                    putString("title", title)
                }
            }
        }
    }

    init {
        // This runs in the constructor, so instances rebuilt by the framework through the no-arg
        // constructor are injected as well.
        RateApplication.component.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A window feature must be requested before content is set, so this is done right
            // after the base class creates the dialog.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onStart() {
        super.onStart()
        // This is done in `onStart`, once the dialog window exists, so the dialog spans the full
        // width and takes only the height its content needs.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_flag_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        requireView().findViewById<TextView>(ResourceIds.closeButton).setOnClickListener { dismissAllowingStateLoss() }
        bindTitle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        // If there is no context, the list gets no adapter.
        context?.let {
            val flagAdapter = FlagListAdapter(
                    context = it,
                    sharedPrefs = defaultStorage,
                    rateSharedPrefs = rateStorage,
                    flagCatalog = FlagCatalog.loadCatalog(it),
                    availableFlags = loadSelectedFlagsHistory(),
                    false
            )
            flagAdapter.setItemClickListener(object : FlagListAdapter.OnFlagClickListener {
                override fun onFlagClick(flagIdentity: String) {
                    flagListener?.invoke(flagIdentity)
                }
            })
            requireView().findViewById<RecyclerView>(ResourceIds.flagList).apply {
                layoutManager = LinearLayoutManager(it)
                adapter = flagAdapter
            }
        }
        // Each keystroke runs the adapter's filter again with the whole current text, not just the
        // changed part.
        requireView().findViewById<EditText>(ResourceIds.searchInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                (requireView().findViewById<RecyclerView>(ResourceIds.flagList).adapter as FlagListAdapter)?.filter?.filter(s)
            }
        })
    }

    private fun loadSelectedFlagsHistory(): List<String> {
        // The comma-separated history is split without trimming, so "a,b,c" gives three entries
        // and "a, b" keeps the leading space in " b".
        return defaultStorage.getString("selected_flags_history", "").split(",").toList()
    }

    private fun bindTitle() {
        // The title is null when the fragment was not created through `newInstance`.
        requireView().findViewById<TextView>(ResourceIds.titleText).text = arguments?.getString("title")
    }

    /**
     * This replaces any earlier listener, and passing null turns click delivery off.
     */
    fun setOnFlagSelectListener(listener: ((String) -> Unit)?) {
        flagListener = listener
    }
}
