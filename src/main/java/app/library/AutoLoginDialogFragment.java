/*
 * Shows a frameless, translucent dialog with a register button and a login button. Either button
 * tells the host activity through AutoLoginListener and then dismisses the dialog. The listener is
 * taken from the host in onAttach and cleared in onDetach, so callbacks only reach an attached
 * activity. onStart sizes the window as a percentage of the display width and dims what lies
 * behind it. show adds the fragment under a fixed tag and commits while allowing state loss.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppUtils;

public class AutoLoginDialogFragment extends DialogFragment implements View.OnClickListener {
	
	public static AutoLoginDialogFragment newInstance() {
		return new AutoLoginDialogFragment();
	}

	// Stores the callback to invoke when user ends interaction with dialog
	private AutoLoginListener listener;
	
	/**
	 * Listener responsible for notifying the calling class when user 
	 * has ended interaction with dialog.
	 */
	public interface AutoLoginListener {
		void onAuthRequested();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof Activity) {
			// The host activity must implement AutoLoginListener, or this cast throws
			// ClassCastException.
			listener = (AutoLoginListener) getActivity();
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons share one path: notify the listener, then close the dialog.
		switch(view.getId()) {
			case R.id.btnRegister:
			case R.id.btnLogin:
				if(listener != null) {
					listener.onAuthRequested();
				}
				getDialog().dismiss();
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame plus a translucent theme leaves only the inflated layout visible over the
		// dimmed activity.
		int style = STYLE_NO_FRAME;
		int theme = android.R.style.Theme_Translucent;
		setStyle(style, theme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.auto_login, parent, false);
		Button btnRegister = (Button) layout.findViewById(R.id.btnRegister);

		btnRegister.setOnClickListener(this);
		Button btnLogin = (Button) layout.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		return layout;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Point size = AppUtils.getDisplaySize(getActivity());

		String screenSize = getResources().getString(R.string.screen_type);
		int width;
		// Width depends on orientation and the screen_type resource. For example, with a 1080
		// pixel wide display in portrait: "2" gives 1080*85/100 = 918, "3" gives 648, and any
		// other value gives 1047. Landscape always uses 60 percent.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(screenSize.equals("2")) {
				width = (size.x * 85) / 100;
			}
			else if(screenSize.equals("3")) {
				width = (size.x * 60) / 100;
			}
			else
				width = (size.x * 97) / 100;
			
		}
		else 
			width = (size.x * 60) / 100;
		
		getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		Window window = getDialog().getWindow();
	    WindowManager.LayoutParams params = window.getAttributes();
	    params.dimAmount = 0.75f;
	    // The flags are assigned rather than combined, so dim-behind is the only window flag left
	    // after this line.
	    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(params);
		getDialog().setCanceledOnTouchOutside(true);
	}
	
    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag argument is ignored and "AutologinFragment" is always used.
        // commitAllowingStateLoss lets show run after the activity has saved its state without
        // throwing.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, "AutologinFragment");
        ft.commitAllowingStateLoss();
    }
}
