/*
 * Runs the library selection step of sign-in: the user picks a library, and its id is handed to
 * the host activity's LoginListener. onViewCreated logs the screen view, prefills a library saved
 * from a dynamic link and wires the click handlers. Tapping the library row opens the picker
 * through the result launcher, and its callback stores the chosen id and name. Submit checks that
 * an id is set before calling getLibDetails, and the listener is only held between onAttach and
 * onDetach.
 */
package app.auth.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.binding.EnterLibCodeBinding
import com.evrorex.maglibrary.librarypicker.LibraryPickerActivity
import com.evrorex.maglibrary.pdf.WebPageActivity
import com.evrorex.maglibrary.utils.AppPreferences
import com.evrorex.maglibrary.utils.AppUtils

class LibraryCardFragment : Fragment() {
    private var listener: LoginListener? = null
    private lateinit var binding : EnterLibCodeBinding
    private var libraryName: String? = null
    private var libraryId: String? = null

    companion object {
        @JvmStatic
        fun newInstance(): LibraryCardFragment {
            return LibraryCardFragment()
        }
    }

    /**
     * The launcher is created in a property initializer, so registration happens while the
     * fragment is being constructed and before it is created, as the Activity Result API requires;
     * that is what allows onSearchClick to launch it later.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onLibraryPicked(result) }


    private fun onLibraryPicked(result: ActivityResult) {
        // A cancelled picker leaves the previous selection and the field contents untouched; the
        // name and id extras are stored only on RESULT_OK.
        if (result.resultCode == Activity.RESULT_OK) {
            libraryName = result.data?.getStringExtra("RESULT_LIB_NAME")
            libraryId = result.data?.getStringExtra("RESULT_LIB_ID")
            binding.selectLibraryText.text=result.data?.getStringExtra("RESULT_LIB_NAME")
            // Picking a library empties whatever was typed in the card number field.
            binding.editCardNumber.setText("")
        }
    }

    /**
     * Logs a search event, then opens the picker; the chosen library comes back later through
     * onLibraryPicked.
     */
    private fun onSearchClick(v: View) {
        val maps: HashMap<String, Any> = HashMap()
        maps["OS"] = "Android"
        maps["Action"] = "LCP - Search"
        maps["Page"] = "Library Card Page"
        AppUtils.trackEvent(requireContext(), maps)
        pickerLauncher.launch(LibraryPickerActivity.createIntent(requireContext()))
    }

    private fun onBackClick(v: View) {
        listener?.showTerms()
    }
    private fun onSubmitClick(v: View) {
        // The check is true when the id is null (null != false) or blank, so a null id or "  "
        // shows the toast, while " 42 " passes and is sent to getLibDetails as "42".
        if (libraryId?.trim()?.isEmpty() != false) {
            Toast.makeText(requireContext(), "Please select your library", Toast.LENGTH_SHORT).show()
            return
        } else {
            val maps: HashMap<String, Any> = HashMap()
            maps["OS"] = "Android"
            maps["Action"] = "LCP - Submit"
            maps["Page"] = "Library Card Page"
            AppUtils.trackEvent(requireContext(), maps)
            listener?.getLibDetails(libraryId?.trim().toString())
        }
    }
    private fun onContactClick(v: View) {
        val maps: HashMap<String, Any> = HashMap()
        maps["OS"] = "Android"
        maps["Type"] = "Contact Us Page"
        maps["Action"] = "LCP - Contact Us"
        maps["Page"] = "Library Card Page"
        AppUtils.trackEvent(requireContext(), maps)
        val intent = Intent(requireContext(), WebPageActivity::class.java)
        intent.putExtra("url", "https://app.example/librarySupport")
        startActivity(intent)
    }

    /**
     * The host activity must implement LoginListener; otherwise this cast throws
     * ClassCastException when the fragment attaches.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        listener = activity as LoginListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and assigned only here, so the click handlers and onLibraryPicked
        // may only touch it once the view exists.
        binding= EnterLibCodeBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // After the reference is cleared, any later handler call reaches nothing through
        // listener?.
        listener?.let {
            listener = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val maps: HashMap<String, Any> = HashMap()
        maps["OS"] = "Android"
        maps["Page"] = "Library Card Page"
        AppUtils.trackScreen(requireContext(), maps)

        // Prefill the library stored from a dynamic link, if any
        if(AppPreferences.getInstance(requireContext()).getString("dynamicLinkLibraryId")!=null&&!TextUtils.isEmpty(AppPreferences.getInstance(
                requireContext()
            ).getString("dynamicLinkLibraryId"))&&AppPreferences.getInstance(
                requireContext()
            ).getString("dynamicLinkLibraryName")!=null&&!TextUtils.isEmpty(AppPreferences.getInstance(
                requireContext()
            ).getString("dynamicLinkLibraryName"))){
            // Both stored values must be non-null and non-empty; if either is missing, nothing is
            // prefilled here and the user has to pick a library before submit goes through.
            libraryId= AppPreferences.getInstance(requireContext()).getString("dynamicLinkLibraryId")
            libraryName= AppPreferences.getInstance(requireContext()).getString("dynamicLinkLibraryName")
            binding.selectLibraryText.text=libraryName
        }

        // Tapping the row opens the picker, back returns to the terms step through showTerms,
        // submit validates the selection, and the enquiry text opens the support page in
        // WebPageActivity.
        with(binding) {

            layoutSelectLibrary.setOnClickListener {
                onSearchClick(it)
            }
            imgBack.setOnClickListener {
                onBackClick(it)
            }
            btnSubmit.setOnClickListener {
                onSubmitClick(it)
            }
            libraryEnquiryText.setOnClickListener {
                onContactClick(it)
            }
        }
    }
}
