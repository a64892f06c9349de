/*
 * Connects one or two EditTexts holding times as "yyyy-MM-dd HH:mm" to a DateChoice popup. When a
 * watched field gains focus, the popup is seeded from its text, and the chosen time is written
 * back to that field. The end field then gets an error unless it is later than the start field.
 * Clicks toggle the popup. Only the timeDialog constructor registers the focus and click
 * listeners; with the others, the caller must attach this object to the fields.
 */
package com.synero.ui.other;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.synero.fjfxt_v2.R;

import java.util.Date;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;

/**
 * 日期选择监听器
 * 
 */
public class EditTimeListener implements View.OnFocusChangeListener, View.OnClickListener {
	private Context context;
	private View mTimeDialog;
	private DateChoice dateChoice;
	private EditText start;
	private EditText end;
	/**
	 * False only for the first seeding, so the wheels jump there; later seedings animate.
	 */
	private boolean anim = false;
	private boolean showBtn = false;

	public EditTimeListener(Context context) {
		this.context = context;
		dateChoice = new DateChoice(context, false);

	}

	public EditTimeListener(Context context, boolean showMinute) {
		this.context = context;
		dateChoice = new DateChoice(context, showMinute);
	}

	/**
	 * Finds editBegin and editEnd inside timeDialog and listens for focus and clicks on both.
	 */
	public EditTimeListener(Context context, View timeDialog) {
		this(context);
		mTimeDialog = timeDialog;
		start = (EditText) mTimeDialog.findViewById(R.id.editBegin);
		end = (EditText) mTimeDialog.findViewById(R.id.editEnd);
		start.setOnFocusChangeListener(this);
		end.setOnFocusChangeListener(this);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
	}

	public EditTimeListener(Context context, EditText startEdit, EditText endEdit) {
		this(context);
		start = startEdit;
		end = endEdit;
	}

	public EditTimeListener(Context context, EditText startEdit, EditText endEdit, boolean showMinute) {
		this(context, showMinute);
		start = startEdit;
		end = endEdit;
	}

	public void setBtnVisible(boolean isVisible) {
		dateChoice.setBtnVisible(isVisible);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		final EditText edit = (EditText) v;
		if (edit.isFocused() || (start != null && start.isFocused()) || (end != null && end.isFocused())) {
			// Runs while any watched field is focused, and the text must parse in the stated
			// pattern. Date's legacy getters count years from 1900 and months from 0, hence the +
			// 1900 and + 1; only date and hour are seeded, so the minute wheel keeps its position.
			// A new finish listener replaces the old one, so results go to the field that last
			// gained focus.
			Date date = TimeUtils.string2Date(edit.getText().toString(), "yyyy-MM-dd HH:mm");
			dateChoice.setDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), anim);
			dateChoice.setOnFinisthListener(new DateChoice.OnFinisthListener() {

				@Override
				public void choiceFinish(Date choice) {
					edit.setText(TimeUtils.date2String(choice, "yyyy-MM-dd HH:mm"));
					judgeTimeRange();
				}
			});
			anim = true;
			dateChoice.show();
		} else {
			dateChoice.hide();
		}
	}

	// 判断起始和结束时间
	private void judgeTimeRange() {
		// Needs both fields; the end field gets an error when end is not strictly after start, so
		// equal times count as an error.
		if (start == null || end == null) {
			return;
		}
		String startTime = start.getText().toString();
		String endTime = end.getText().toString();
		Date startDate = TimeUtils.string2Date(startTime, "yyyy-MM-dd HH:mm");
		Date endDate = TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm");

		if (!endDate.after(startDate)) {
			end.setError(context.getResources().getString(R.string.choicetime_error));
		} else {
			end.setError(null);
		}
	}

	public boolean getJudgeTime() {
		// While the error from judgeTimeRange is set, returns false and moves focus to the end
		// field.
		if (end != null && end.getError() != null) {
			end.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 检查时间的有效性 起始时间只能比结束时间早
	 * 
	 * @return
	 */
	public boolean checkTimeVerify() {
		// Without both fields no range can be checked, so this returns false.
		if (start == null || end == null) {
			return false;
		}
		String startTime = start.getText().toString();
		String endTime = end.getText().toString();

		Date startDate = TimeUtils.string2Date(startTime, "yyyy-MM-dd HH:mm");
		Date endDate = TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm");

		LogUtils.d("--------time----startDate=", startDate.toGMTString());
		LogUtils.d("--------time----endDate=", endDate.toGMTString());

		// Strictly after: equal times fail.
		return endDate.after(startDate);
	}

	// 关闭时间选择器
	public void dismiss() {
		if (getDateChoiceVisibility() == View.VISIBLE) {
			dateChoice.hide();
		}
	}

	public int getDateChoiceVisibility() {
		// Maps the popup's showing state to VISIBLE or GONE.
		if (dateChoice.getPopWindow().isShowing()) {

			return View.VISIBLE;
		} else {
			return View.GONE;
		}
	}

	@Override
	public void onClick(View v) {
		if (dateChoice.getPopWindow().isShowing()) {
			dateChoice.hide();
		} else {
			dateChoice.show();
		}
	}
}
