/*
 * Edits one profile text field chosen by the "type" extra: TYPE_POSITION edits the job, and any
 * other value, null included, takes the introduction branch. init sets the title, hint and event
 * type; a TextWatcher updates the length counter and switches the confirm text between enabled and
 * disabled looks. Confirming posts type "2" plus the trimmed text, keyed by the type value, to
 * WebAPI.GETUSERINFO. On success it posts an EventCenter event carrying the new text and finishes.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class ModifyJonActivity extends BaseActivity implements View.OnClickListener {
	public static final String TYPE_POSITION = "position";
	public static final String TYPE_INTRODUCTION = "introduction";

	public static void start(Context context, String type) {
		Intent intent = new Intent(context, ModifyJonActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	private TextView tv_right;
	private EditText ed_change;
	private TextView tv_count;
	/**
	 * MAX_NUM only feeds the counter label and does not cap input here; typing three characters
	 * shows "3/8".
	 */
	private static int MAX_NUM = 8;
	private String type;
	private int eventType;

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The length is taken before trimming, so text made only of spaces still enables the
			// confirm text; check() trims again before sending.
			int length = s.length();
			tv_count.setText(length + "/" + MAX_NUM);
			if (length > 0) {
				tv_right.setClickable(true);
				tv_right.setTextColor(getResources().getColor(R.color.color_666666));
			} else {
				tv_right.setClickable(false);
				tv_right.setTextColor(getResources().getColor(R.color.color_d7d7d7));
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, 0);
		tv_right = $(R.id.tv_right);
		ed_change = $(R.id.ed_change);
		tv_count = $(R.id.tv_count);
		$(R.id.iv_back).setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ed_change.addTextChangedListener(watcher);

		tv_right.setText(getString(R.string.ok));
		tv_right.setVisibility(View.VISIBLE);
		// Until the first edit, only the grey colour marks the confirm text as inactive; check()
		// still handles a tap on empty input.
		tv_right.setTextColor(getResources().getColor(R.color.color_d7d7d7));

		// Without the extra, type is null and the introduction title, hint and event type are
		// used.
		type = getIntent().getStringExtra("type");
		if(TYPE_POSITION.equals(type)) {
			eventType = EventCenter.EVENT_UPDATE_JOB;
			//设置标题
			TextView tv_title = $(R.id.tv_title);
			tv_title.setText(R.string.mine_job);
			ed_change.setHint(getString(R.string.mine_write_job));
		} else {
			eventType = EventCenter.EVENT_UPDATE_INTRODUCE;
			//设置标题
			TextView tv_title = $(R.id.tv_title);
			tv_title.setText(R.string.mine_introduction);
			ed_change.setHint(getString(R.string.please_input_new_introduce));
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_modify_job;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_right:
				check();
				break;
		}
	}

	private void check() {
		// Empty input shows a prompt and stops; the trimmed length check after it keeps input that
		// trims to nothing from being sent.
		if (ModifyJonActivity.super.isEmpty(ed_change.getText())) {
			ToastUtil.getInstance().show(R.string.please_input_new_nickname);
			return;
		}

		int count = ed_change.getText().toString().trim().length();
		if (count > 0) {
			submit();
		}
	}

	private void submit() {
		loading(true);
		HttpManager.post().url(WebAPI.GETUSERINFO)
				.addParams("type","2")
				.addParams(type, ed_change.getText().toString().trim())
				.execute(new HttpManager.ResponseCallback<BaseResponse>() {
					@Override
					public void onFail() {
						loading(false);
						ToastUtil.getInstance().showNetError();
					}

					@Override
					public void onError(String msg) {
						loading(false);
						ToastUtil.getInstance().show(msg);
					}

					@Override
					public void onSuccess(BaseResponse bean) {
						loading(false);
						ToastUtil.getInstance().show(R.string.modify_success);
						// An event is posted only for the two known type values; any other value
						// still shows success and finishes without posting anything.
						if(TYPE_POSITION.equals(type)) {
							EventBus.getDefault().post(EventCenter.create(eventType, ModifyJonActivity.this.ed_change.getText().toString().trim()));
						} else {
							if(TYPE_INTRODUCTION.equals(type)) {
								EventBus.getDefault().post(EventCenter.create(eventType, ModifyJonActivity.this.ed_change.getText().toString().trim()));
							}
						}

						finish();
					}
				});
	}
}
