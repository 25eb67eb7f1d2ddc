/*
 * Shows the phrase categories and opens one on tap. onCreateView wires a list and a grid, then
 * getData starts a ServerDataController task with message id 2 on the thread pool. The task
 * replies through handler with a WebserviceMess whose data is the category list. The same adapter
 * is bound to both views, and a tap in either one starts ListPharseActivity with the chosen
 * category's id and title.
 */
package com.jalnotia.learningspanish.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.ListPharseActivity;
import com.jalnotia.learningspanish.adapter.CategoryAdapter;
import com.jalnotia.learningspanish.controller.ServerDataController;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class PhraseFragment extends Fragment {

	private View fragment;
	ListView list;
	GridView gridviewCategory;
	Toolbar toolbar;
	ArrayList<TopicEntry> lstcategory; 
	CategoryAdapter adapter;
	TopicEntry Entry = new TopicEntry();
	
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message ms) {
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {
				// lstcategory is replaced before the attach check, so it holds the latest reply
				// even when binding is skipped.
				lstcategory = (ArrayList<TopicEntry>) ws.getData();
				// A null or empty list leaves both views without an adapter.
				if (lstcategory != null && lstcategory.size() != 0) {
					if (getActivity() == null || !isAdded()) {
						return false;
					}

					adapter = new CategoryAdapter(getActivity(),lstcategory );
					list.setAdapter(adapter);
					// One shared adapter keeps positions in the list and the grid aligned with
					// lstcategory.
					gridviewCategory.setAdapter(adapter);
				}

			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_phrase, container, false);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.phrase_1000));
		list = (ListView) fragment.findViewById(R.id.listcategory);
		gridviewCategory = (GridView) fragment.findViewById(R.id.gridview_category);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getActivity(), ListPharseActivity.class);
				// The position indexes lstcategory directly, which lines up because the adapter
				// was built from that same list.
				intent.putExtra("CATEGORY_ID", lstcategory.get(position).getId());
				intent.putExtra("TITLE", lstcategory.get(position).getTitle());
				startActivity(intent);
			}
		});
		gridviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ListPharseActivity.class);
				intent.putExtra("CATEGORY_ID", lstcategory.get(position).getId());
				intent.putExtra("TITLE", lstcategory.get(position).getTitle());
				startActivity(intent);
			}
		});
		getData();
		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}

	private void getData() {

		WebserviceMess reqMessage = new WebserviceMess();
		// Message id 2 selects what the controller fetches; its result comes back to handler as
		// the message's obj.
		reqMessage.setMessId(2);
		ServerDataController controller = new ServerDataController(
				getActivity(), handler, reqMessage);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
}
