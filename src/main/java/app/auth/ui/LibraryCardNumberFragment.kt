/*
 * Collects the library card number once a library is chosen and passes the library id and the
 * number to the host's LoginListener through verifyEmailOtp. The id is given to the constructor,
 * kept in the arguments bundle and read back in onAttach. In onViewCreated it is replaced by a
 * dynamic-link library if one is stored. onViewCreated also logs the screen view, loads user
 * details from the local database and hides the name field before wiring the back, submit and
 * contact handlers.
 */
package app.auth.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.binding.EnterLibNumberBinding
import database.DatabaseHelper
import com.evrorex.maglibrary.models.UserDetails
import com.evrorex.maglibrary.pdf.WebPageActivity
import com.evrorex.maglibrary.utils.AppPreferences
import com.evrorex.maglibrary.utils.AppUtils

class LibraryCardNumberFragment(private var libraryId:String?) : Fragment() {
    // Android recreates the fragment through this one; the library id comes back from the
    // arguments.
    constructor() : this(null)
    /**
     * The id is put into the arguments because onAttach reads it from there and not from the
     * constructor field.
     */
    init { arguments = Bundle().apply { putString("libraryId", libraryId) } }
    private var listener: LoginListener? = null
    private lateinit var binding : EnterLibNumberBinding
    private var libraryName: String? = null
    private var session: DatabaseHelper? = null
    private var userDetails: UserDetails? = null
    /**
     * Opens the database helper with the fragment's context and keeps the user details it returns;
     * it is called from onViewCreated, after attach, so a context is present.
     */
    private fun loadUserDetails() {
        session = DatabaseHelper(context)
        session!!.open()
        userDetails = session!!.getUserDetails()
    }

    private fun onBackClick(v: View) {
        listener?.showTerms()
    }
    private fun onSubmitCardNumber(v: View) {
        // Null text or a card number of only spaces shows the toast, while " 12345 " passes and is
        // sent as "12345".
        if (binding.editCardNumber.text?.trim()?.isEmpty() != false) {
            Toast.makeText(requireContext(), "Please enter your card number", Toast.LENGTH_SHORT).show()
            return
        } else {
            val maps: HashMap<String, Any> = HashMap()
            maps["OS"] = "Android"
            maps["Action"] = "LCNP - Submit"
            maps["Page"] = "Library Card Number Page"
            AppUtils.trackEvent(requireContext(), maps)
            // Both values are trimmed before they reach the listener, and nothing is sent if the
            // fragment has been detached and the listener cleared.
            listener?.verifyEmailOtp(libraryId?.trim().toString(), binding.editCardNumber.text?.trim().toString())


        }
    }
    private fun onContactClick(v: View) {
        val maps: HashMap<String, Any> = HashMap()
        maps["OS"] = "Android"
        maps["Type"] = "Contact Us Page"
        maps["Action"] = "LCNP - Contact Us"
        maps["Page"] = "Library Card Number Page"
        AppUtils.trackEvent(requireContext(), maps)
        val intent = Intent(requireContext(), WebPageActivity::class.java)
        intent.putExtra("url", "https://app.example/librarySupport")
        startActivity(intent)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The id is read here, before any view exists, so onViewCreated and submit see the value
        // held in the arguments whichever constructor built the fragment.
        libraryId = arguments?.getString("libraryId")
        // The host must implement LoginListener, or this cast throws when the fragment attaches.
        listener = activity as LoginListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is assigned only here, so the handlers that read it must run after this point.
        binding= EnterLibNumberBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        listener?.let {
            listener = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val maps: HashMap<String, Any> = HashMap()
        maps["OS"] = "Android"
        maps["Page"] = "Library Card Number Page"
        AppUtils.trackScreen(requireContext(), maps)
        loadUserDetails()
        // The name field in this layout is hidden, so only the card number is asked for.
        binding.editName.visibility = View.GONE
        // A library stored from a dynamic link overrides the one passed in
        if(AppPreferences.getInstance(requireContext()).getString("dynamicLinkLibraryId")!=null&&!TextUtils.isEmpty(AppPreferences.getInstance(
                requireContext()
            ).getString("dynamicLinkLibraryId"))&&AppPreferences.getInstance(
                requireContext()
            ).getString("dynamicLinkLibraryName")!=null&&!TextUtils.isEmpty(AppPreferences.getInstance(
                requireContext()
            ).getString("dynamicLinkLibraryName"))){
            libraryId= AppPreferences.getInstance(requireContext()).getString("dynamicLinkLibraryId")
            // The name is only stored; unlike on the library selection screen, no view here shows
            // it.
            libraryName= AppPreferences.getInstance(requireContext()).getString("dynamicLinkLibraryName")
        }


        with(binding) {

            imgBack.setOnClickListener {
                onBackClick(it)
            }
            btnSubmit.setOnClickListener {
                onSubmitCardNumber(it)
            }
            libraryEnquiryText.setOnClickListener {
                onContactClick(it)
            }
        }
    }
}
