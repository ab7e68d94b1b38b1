/*
 * Builds a dialog that lists city names from a resource array, with a search field above the list
 * that filters it as the user types. The click handler, the adapter and the text watcher share one
 * list, arrCity. The watcher clears and refills that list from its own copy of the full list, so a
 * clicked position always points to the entry on screen. Picking a row dismisses the dialog held
 * in dlgCity and passes the city name to the callback. Both fields are static and are set again on
 * each newInstance call.
 */
package com.synoro.qwizard.android.core.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DialogCity {
	private static Dialog dlgCity;
	private static ArrayList<String> arrCity;



	@SuppressLint("InflateParams")
	public static Dialog newInstance(String dlgTitle, final Context ctx, final DlgListViewOnItemClick dlgOnItemClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(dlgTitle);
		LayoutInflater inflater = (LayoutInflater) ctx. getSystemService (Context. LAYOUT_INFLATER_SERVICE );
		View v = inflater.inflate(R.layout.dlg_searchable_listview, null);
		// Initialize layouts
		EditText etSearch = (EditText) v.findViewById(R.id.etSearchableDlg);
		ListView lvSearch = (ListView) v.findViewById(R.id.lvSearchableDlg);
		
		lvSearch.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		// Initialize arrCity
		arrCity = new ArrayList<String>(Arrays.asList(ctx.getResources().
				getStringArray(R.array.array_ph_city)));
		// Set adapter
		etSearch.setLongClickable(false);
		lvSearch.setAdapter(new CustomSearchAdapter(ctx, arrCity));
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// dlgCity is only assigned after the builder creates the dialog, which happens
				// before any row can be clicked.
				dlgCity.dismiss();
				// Reads from the filtered list, so the position matches the row the user saw, not
				// the full resource order.
				dlgOnItemClick.onItemClick(arrCity.get(position));
			}
		});
		etSearch.addTextChangedListener(new CustomSearchTextWatcher(ctx, etSearch, lvSearch, arrCity));
		
		// Build dialog
		builder.setView(v);
		dlgCity = builder.create();
		return dlgCity;
	}
	
	private static class CustomSearchTextWatcher implements TextWatcher{

		Context ctx; EditText editText; ArrayList<String> arrCity, arrCityDefault; ListView lv;
		
		public CustomSearchTextWatcher(Context ctx, EditText editText, ListView lv, ArrayList<String> arrCity) {
			super();
			this.ctx = ctx;
			this.editText = editText;
			this.lv = lv;
			// Initialize arrCity
			this.arrCity = arrCity;
			// The copy keeps the unfiltered source, because arrCity is cleared in place on every
			// keystroke and would otherwise lose the entries filtered out.
			this.arrCityDefault = new ArrayList<String>(arrCity);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@SuppressLint("DefaultLocale")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int txtLen = editText.getText().length();
			// clear array adapter
			arrCity.clear();
			for(int i=0;i<arrCityDefault.size();i++){
				// An entry is kept when it is at least as long as the raw typed text and contains
				// the trimmed query, ignoring case. For example, a query of "  ab" (length 4)
				// keeps "xaby" but drops "ab", since "ab" is only 2 characters.
				if((txtLen <= arrCityDefault.get(i).length()) &&
						arrCityDefault.get(i).toLowerCase().contains(editText.getText().toString().toLowerCase().trim())){
					arrCity.add(arrCityDefault.get(i));
				}
			}
			// Setting a new adapter over the refilled list redraws the ListView with the filtered
			// entries.
			appendList(ctx, lv, arrCity);
		}

		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	private static void appendList(Context ctx, ListView lv, ArrayList<String> arrCity) {		
		lv.setAdapter(new CustomSearchAdapter(ctx, arrCity));
	}
	
	/**
	 * Receives the name of the city the user tapped.
	 */
	public interface DlgListViewOnItemClick {

		public void onItemClick(String item);
	}
	
	private static class CustomSearchAdapter extends BaseAdapter{
		
		Context ctx; ArrayList<String> arrCity;
		public CustomSearchAdapter(Context context, ArrayList<String> arrCity) {
			ctx = context;
			this.arrCity = arrCity;
		}

		@Override
		public int getCount() {
			return arrCity.size();
		}

		@Override
		public Object getItem(int position) {
			return arrCity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return arrCity.size();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) ctx. getSystemService (Context. LAYOUT_INFLATER_SERVICE );
			View row;
			// Each row shows one city name using the platform's single-line list item layout.
			row = inflater.inflate(android.R.layout.simple_list_item_1, null);
			TextView tv = (TextView) row.findViewById(android.R.id.text1);
			tv.setText(arrCity.get(position));
			return row;
		}

	}
}
