/*
 * Builds a dialog that cannot be cancelled and shows mobile country code entries from a resource
 * array in a single-choice list. Tapping an entry sends the text before its first whitespace to
 * the callback, and the dialog stays open. The positive button only dismisses the dialog. The
 * dialog that is created is also stored in a static field.
 */
package com.synoro.qwizard.android.core.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synoro.qwizard.android.core.R;

public class DialogCountryCode {

	private static Dialog dialog;

	public static Dialog newInstance(Context ctx, String dlgTitle,
			String positiveBtnLabel,
			final DlgCountryCodeOnItemClickListener dlgOnItemClick) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(dlgTitle);
		builder.setPositiveButton(positiveBtnLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		// init ListView for choices
		ListView lvCountryCodes = new ListView(ctx);
		// init and sets adapter
		final String[] arrMobileCodes = ctx.getResources().getStringArray(
				R.array.array_mobile_country_code);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(ctx,
				android.R.layout.simple_list_item_single_choice,
				android.R.id.text1, arrMobileCodes);
		lvCountryCodes.setAdapter(modeAdapter);

		lvCountryCodes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvCountryCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String arrValCountryCode = arrMobileCodes[position];
				
				// return only the country code w/o the country name 
				StringBuilder sb = new StringBuilder();
				char[] arrCharValCountryCode = arrValCountryCode.toCharArray();
				// Copies characters until the first space or whitespace, and setting i to the
				// length ends the loop. For example, "ab cd" gives "ab", an entry with no
				// whitespace is returned whole, and one that starts with whitespace gives an empty
				// string.
				for(int i=0;i<arrValCountryCode.length();i++){
					char code = arrCharValCountryCode[i];
					if((Character.isSpaceChar(code) || Character.isWhitespace(code))){
						i=arrValCountryCode.length();
					} else {
						sb.append(code);
					}
				}
				dlgOnItemClick.onItemClick(sb.toString());
			}
		});

		builder.setView(lvCountryCodes);
		dialog = builder.create();
		// Back presses and taps outside the dialog don't close it, so the positive button or code
		// calling dismiss must close it.
		dialog.setCancelable(false);
		return dialog;
	}

	public interface DlgCountryCodeOnItemClickListener {
		public void onItemClick(String item);
	}
}
