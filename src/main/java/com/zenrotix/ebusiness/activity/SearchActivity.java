/*
 * Search entry screen that keeps the last five queries in shared preferences under "history", as
 * JSON read back through its "list" entry of maps holding a "name". setupData loads that history
 * into mList and the list view, and may prefill the box from the "string_param" extra. The commit
 * button's label switches between confirm and cancel with the text, and its content description
 * ("1" or "0") is what the click listener tests. Confirming puts the query first in mList, trims
 * and saves the history, then opens GoodsListActivity with the query. Tapping a history row opens
 * the same screen with that row's name.
 */
package com.zenrotix.ebusiness.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.common.frame.parent.ParentListAdapter;
import com.framework.core.json.JsonParser;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends ParentActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.ed_searchstore)
	private EditText edSearchStore;

    @ViewInject(R.id.list)
	private ListView listView;

	@ViewInject(R.id.ed_searchcommit)
	private TextView edCommit;

	@ViewInject(R.id.lin_history)
	private LinearLayout clearHistory;

	ArrayList<Map<String ,Object>> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init(R.layout.activity_search);
	}

    @OnClick(R.id.clearHistory)
    public void clearHistoryLin(View view){
        // Writes an empty string instead of removing the key, and setupData treats an empty
        // history as having none.
        getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString("history","").commit();

       mList = new ArrayList<>();

       // A fresh adapter over the new empty list clears the visible rows.
       listView.setAdapter(new MyAdapter(mContext, mList));

        clearHistory.setVisibility(View.GONE);

    }

	@Override
	protected void setupData() {

		String content = getIntent().getStringExtra("string_param");
		if (content != null && !TextUtils.isEmpty(content)){
			edSearchStore.setText(content);
			edSearchStore.setSelection(edSearchStore.getText().toString().length());
			edCommit.setText("确定");
			// The listener reads the content description, not the label text; "1" means confirm.
			edCommit.setContentDescription("1");
		}


		SharedPreferences preferences = getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);

		String history = preferences.getString("history","");
		mList = new ArrayList<>();

        Map<String,Object> map = JsonParser.decode(history);

		// The decoded map is used only when the stored string is non-empty. mList then becomes the
		// decoded "list" object itself, so later additions go into that list.
		if (!TextUtils.isEmpty(history)) {
			mList = (ArrayList<Map<String, Object>>) map.get("list");
			clearHistory.setVisibility(View.VISIBLE);
		}else {
			clearHistory.setVisibility(View.GONE);
		}

		listView.setAdapter(new MyAdapter(mContext,mList));
		listView.setOnItemClickListener(this);


	}

	@Override
	protected void setupView() {
		setupStatusBar();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        edCommit.setOnClickListener(commitClickListener);
        edSearchStore.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so clearing the box turns the button back to cancel ("0").
                if (!TextUtils.isEmpty(s)){
					edCommit.setText("确定");
					edCommit.setContentDescription("1");
				}else{
					edCommit.setText("取消");
					edCommit.setContentDescription("0");
				}

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


	}


    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

			if ("1".equals(v.getContentDescription())){
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("name",edSearchStore.getText().toString());
				// Index 0 holds the newest query. A repeated query is added again rather than
				// moved to the top.
				mList.add(0,map);

				// keep only the five most recent searches
				if(mList.size() > 5){
					// subList is a view of the old list, so its first five entries are copied into
					// a new ArrayList. With six entries, the oldest one at index 5 is dropped.
					List<Map<String,Object>> recent = mList.subList(0,5);

					mList = new ArrayList<Map<String, Object>>();
					for(int i = 0; i < recent.size(); i++){
						mList.add(recent.get(i));
					}
				}

				// The history is saved before leaving, so the next setupData shows this query at
				// the top.
				String history = JsonUtil.list2json(mList);
				getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putString("history",history).commit();

				uiHelper.accessNextPage(GoodsListActivity.class,edSearchStore.getText().toString(),true);
			}else {
				((SearchActivity)mContext).finish();
			}
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Opens the goods list with the "name" stored in mList at the tapped row's position.
			uiHelper.accessNextPage(GoodsListActivity.class,(String)mList.get(position).get("name"),true);
	}

	public class MyAdapter extends ParentListAdapter {
		private String selectPosition = "全部记录";
		public MyAdapter(Context context, ArrayList<Map<String, Object>> list) {
			super(context, list);
		}

		public void setSelectPosition(String selectPosition) {
			this.selectPosition = selectPosition;
			notifyDataSetChanged();
		}

		@Override
		protected View inflateItemView(int position, View view, Map<String,Object> content) {
			// Builds a new row on each call and shows the entry's "name" value in tv_category.
			View convertView = mInflater.inflate(R.layout.adapter_history_item, null);
			final TextView tv1 = (TextView) convertView.findViewById(R.id.tv_category);
			tv1.setText((String)content.get("name"));

			return convertView;
		}
	}
}
