package com.tv5.singkopanalo.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.utils.image.ImageLoaderUtil;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloActivity;

/**
 * Dialog showing a message with an optional correct/wrong icon
 */
public class CustomDlgFragment extends DialogFragment {

	private final static String TAG = CustomDlgFragment.class.getSimpleName();
	private int mNum;
	private String msg;
	private boolean isCorrect;
	private boolean isDisplayImage;
	private TextView tvMsg;
	private Button buttonOk;
	private ImageView ivIcon;

	/**
	 * Create a new instance of CustomDlgFragment, providing "num", "msg",
	 * "isCorrect" and "isDisplayImage" as arguments (taken from obj[1] to
	 * obj[4]).
	 */
	static CustomDlgFragment newInstance(Object... obj) {
		// obj[0] is not read here; it is the activity consumed by showDialog. obj needs at least
		// five entries, or this throws ArrayIndexOutOfBoundsException.
		CustomDlgFragment f = new CustomDlgFragment();

		// Supply the inputs as arguments.
		Bundle args = new Bundle();
		// The loop only orders the four puts; obj[1] must be a non-null Integer, or the cast or
		// unboxing throws.
		for (int i = 0; i < 4; i++) {
			if (i == 0)
				args.putInt("num", (Integer) obj[1]);
			else if (i == 1)
				args.putString("msg", String.valueOf(obj[2]));
			else if (i == 2)
				args.putBoolean("isCorrect",
						Boolean.valueOf(String.valueOf(obj[3])));
			else if (i == 3)
				args.putBoolean("isDisplayImage",
						Boolean.valueOf(String.valueOf(obj[4])));

		}
		f.setArguments(args);
		return f;
	}

	/**
	 * When creating, retrieve this instance's values from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments().getInt("num");
		msg = getArguments().getString("msg");
		isCorrect = getArguments().getBoolean("isCorrect");
		isDisplayImage = getArguments().getBoolean("isDisplayImage");

		// Must run in onCreate, before the dialog is built, for the no-title style to take effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_custom_dlg, container,
				false);
		tvMsg = (TextView) v.findViewById(R.id.fgmt_custom_dlg_tv_msg);
		buttonOk = (Button) v.findViewById(R.id.fgmt_custom_dlg_answer_btn_ok);
		ivIcon = (ImageView) v.findViewById(R.id.fgmt_custom_dlg_iv_icon);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		int resIconResult = R.drawable.ic_correct;
		if (isCorrect) {
			resIconResult = R.drawable.ic_correct;
		} else {
			resIconResult = R.drawable.ic_wrong;
		}
		
		// The icon is loaded even when isDisplayImage hides it below.
		ImageLoaderUtil.setImage(getActivity(), resIconResult, ivIcon,
				R.mipmap.ic_singkopanalo);
		
		int iconVisibility = View.VISIBLE;
		if(isDisplayImage){
			iconVisibility = View.VISIBLE;
		} else{
			iconVisibility = View.GONE;
		}
		ivIcon.setVisibility(iconVisibility);
		tvMsg.setText(msg);

		// buttonOk
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * obj[0] must be a SingkoPanaloActivity; obj[1] to obj[4] are passed on to newInstance.
	 */
	public static void showDialog(Object... obj) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = ((SingkoPanaloActivity) obj[0])
				.getSupportFragmentManager().beginTransaction();
		Fragment prev = ((SingkoPanaloActivity) obj[0])
				.getSupportFragmentManager().findFragmentByTag("dialog");
		// Removing any fragment tagged "dialog" keeps at most one of these dialogs shown at a
		// time.
		if (prev != null) {
			ft.remove(prev);
		}
		// Pressing Back pops this transaction, which closes the new dialog and reverses the
		// removal.
		ft.addToBackStack(null);

		// Create and show the dialog.
		CustomDlgFragment newFragment = CustomDlgFragment.newInstance(obj);
		newFragment.show(ft, "dialog");
	}
}
