package elink.mobile.im.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.view.View;
import android.widget.TextView;

// 生日选择后监听器，把日期写到生日栏并恢复其点击
class ProfileDateSetListener implements DatePickerDialog.OnDateSetListener {

    final MyProfileFragment fragment;
    final View view;

    ProfileDateSetListener(MyProfileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        // The month is zero-based in DatePicker.
        fragment.date = String.format("%04d-%02d-%02d", year, month + 1, day);
        ((TextView) view).setText(fragment.date);
        fragment.birthdayLayout.setClickable(true);
    }
}
