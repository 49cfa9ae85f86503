/*
 * Lays out one button per text vertically and keeps the tag indexes of the checked ones in
 * checkedPositions. A maxCheckedNum of 1 builds radio buttons, and the group unchecks the previous
 * one itself. Any other value builds check boxes, and checks beyond the limit are refused. init
 * must run before the group has buttons, and all bookkeeping happens in onCheckedChanged, which
 * save and restore also rely on.
 */
package com.pelvenor.app.widget;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckBoxGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Tag indexes of checked buttons in the order they were checked; with maxCheckedNum 1 it holds
	 * at most one entry.
	 */
	private ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
	/**
	 * The checked radio button in single mode; the buttons sit in a plain LinearLayout, not a
	 * RadioGroup, so this field is what lets a new choice uncheck the old one.
	 */
	private CompoundButton currentCheckedRadioButton;
	private int maxCheckedNum;
	private List<String> texts;
	
	public CheckBoxGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public CheckBoxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxGroup(Context context) {
		super(context);
	}
	
	/**
	 * Each button's tag is its index in texts, which is what checkedPositions stores and what
	 * restore finds with findViewWithTag.
	 */
	public void init(List<String> texts, int maxCheckedNum) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.maxCheckedNum = maxCheckedNum;
		if (maxCheckedNum == 1) {
			for (int i = 0; i < texts.size(); i++) {
				RadioButton radioButton = new RadioButton(getContext());
				radioButton.setText(texts.get(i));
				radioButton.setTag(i);
				radioButton.setOnCheckedChangeListener(this);
				radioButton.setId(generateViewId());
				this.addView(radioButton, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		} else {
			for (int i = 0; i < texts.size(); i++) {
				CheckBox checkBox = new CheckBox(getContext());
				checkBox.setText(texts.get(i));
				checkBox.setTag(i);
				checkBox.setOnCheckedChangeListener(this);
				checkBox.setId(generateViewId());
				this.addView(checkBox, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Single mode example: with A checked, checking B calls A.setChecked(false), which
		// re-enters here, nulls the field and clears the list; then B is stored and the list
		// becomes [B's index], so the clear must follow the uncheck.
		if (maxCheckedNum == 1) {
			if (isChecked) {
				if (currentCheckedRadioButton != null)
					currentCheckedRadioButton.setChecked(false);
				this.currentCheckedRadioButton = buttonView;
				checkedPositions.clear();
				checkedPositions.add((Integer)buttonView.getTag());
			} else {
				currentCheckedRadioButton = null;
				checkedPositions.clear();
			}
		} else {
			if (isChecked) {
				// Example: with a limit of 2 and [0, 3] checked, checking 1 shows the toast and
				// unchecks it; that re-enters with isChecked false, removes the absent 1, and the
				// list stays [0, 3]. A limit of 0 or less refuses every check.
				if (checkedPositions.size()<maxCheckedNum) {
					checkedPositions.add((Integer)buttonView.getTag());
				} else {
					Toast.makeText(getContext(), "You cann't select more!", Toast.LENGTH_SHORT).show();
					buttonView.setChecked(false);
				}
			} else {
				// The Integer cast selects remove(Object), so the value is removed rather than the
				// element at that index: unchecking tag 3 from [0, 3] leaves [0].
				checkedPositions.remove((Integer)buttonView.getTag());
			}
		}
	}
	
	public List<Integer> getCheckedPositions() {
		// Returns the live list, so callers see later changes and any edits they make change the
		// group's state.
		return checkedPositions;
	}
	
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);  

	/**
	 * Below API 17 it loops on compareAndSet so concurrent callers get distinct ids, wrapping
	 * after 0x00FFFFFF.
	 */
	public static int generateViewId() {  
		if (Build.VERSION.SDK_INT >= 17) {
			return View.generateViewId();  
		} else {  
			for (;;) {  
				final int result = sNextGeneratedId.get();  
				// aapt-generated IDs have the high byte nonzero; clamp to the range under that.  
				int newValue = result + 1;  
				if (newValue > 0x00FFFFFF)  
					newValue = 1; // Roll over to 1, not 0.  
				if (sNextGeneratedId.compareAndSet(result, newValue)) {  
					return result;  
				}  
			}  
		}  
	} 
	
	/**
	 * Carries checkedPositions across save and restore, serialized after the superclass state.
	 */
	static class SavedState extends BaseSavedState {
        /** A {@link Creator} used to instantiate this class from a {@link Parcel}. */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        
		private ArrayList<Integer> checkedPositions;
        
        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        	super.writeToParcel(dest, flags);
        	dest.writeSerializable(checkedPositions);
        }

        @SuppressWarnings("unchecked")
        private SavedState(Parcel in) {
            super(in);
            checkedPositions = (ArrayList<Integer>)in.readSerializable();
        }
    }

	@Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // 先全部取消，再按保存的先后重新勾选，列表由勾选回调重建，与显示的勾选一致；
        // 子项随后恢复的勾选状态与此相同，不再触发回调
        ArrayList<Integer> saved = new ArrayList<Integer>(savedState.checkedPositions);
        // The copy above is needed: the saved list can be this view's own checkedPositions object,
        // which onSaveInstanceState stores by reference and this unchecking loop empties.
        for (int i = 0; i < getChildCount(); i++) {
            ((CompoundButton) getChildAt(i)).setChecked(false);
        }
        for (Integer position : saved) {
            ((CompoundButton) findViewWithTag(position)).setChecked(true);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        SavedState savedState = new SavedState(super.onSaveInstanceState());

        // Stores the live list itself, not a snapshot.
        savedState.checkedPositions = this.checkedPositions;
        return savedState;
    }
}
