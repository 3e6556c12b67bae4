/*
 * Settings page for message sounds and shakes. Four slide switches show the saved shake, group
 * shake, voice and group voice flags from preferences, and each switch gets its own toggle
 * listener. Tapping the ringtone row opens RingtoneActivity, and the chosen sound's name is read
 * from the data store each time the page resumes.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import elink.mobile.im.activity.view.SlipButton;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.util.PreferencesHelper;

public class VoiceFragment extends BaseFragment implements View.OnClickListener {
    private SlipButton voiceButton;
    private SlipButton shakeButton;
    private SlipButton groupVoiceButton;
    private SlipButton groupShakeButton;
    private LinearLayout checkBoxLayout;
    private TextView soundNameText;
    private View rootView;
    private String tag = VoiceFragment.class.getSimpleName();
    /**
     * These defaults are replaced in initViews by the stored preference values.
     */
    private boolean shakeEnabled = true;
    private boolean groupShakeEnabled = true;
    private boolean voiceEnabled = true;
    private boolean groupVoiceEnabled = true;
    PreferencesHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.voice_fragment, null);
        mainPage.setTitle("声音");
        mainPage.setLeftButtonVisible(true);
        mainPage.setRightButtonVisible(false);
        // prefs must exist before initViews runs, because initViews reads all four flags from it.
        this.prefs = new PreferencesHelper(mainPage);
        initViews();
        // setListeners runs after initViews because it uses the buttons that initViews looks up.
        setListeners();
        return rootView;
    }

    public void initViews() {
        this.shakeButton = (SlipButton) rootView
                .findViewById(R.id.slipButton1);
        this.groupShakeButton = (SlipButton) rootView
                .findViewById(R.id.slipButton2);
        this.voiceButton = (SlipButton) rootView
                .findViewById(R.id.slipButton3);
        this.groupVoiceButton = (SlipButton) rootView
                .findViewById(R.id.slipButton4);
        this.checkBoxLayout = (LinearLayout) rootView
                .findViewById(R.id.checkBox2_layout);
        this.checkBoxLayout.setOnClickListener(this);
        // Each flag is read by its own key and then passed to its switch below.
        shakeEnabled = this.prefs.getBoolean("shake");
        groupShakeEnabled = this.prefs.getBoolean("groupshake");
        voiceEnabled = this.prefs.getBoolean("voice");
        groupVoiceEnabled = this.prefs.getBoolean("groupvoice");
        this.shakeButton.setCheck(shakeEnabled);
        this.groupShakeButton.setCheck(groupShakeEnabled);
        this.voiceButton.setCheck(voiceEnabled);
        this.groupVoiceButton.setCheck(groupVoiceEnabled);
        this.soundNameText = (TextView) rootView.findViewById(R.id.soundName);
    }

    @Override
    public void onResume() {
        super.onResume();
        String soundName = ElinkDataStore.getInstance(mainPage).getProfile(
                "soundName");
        // An empty stored name leaves the text view showing whatever it had, from the layout or
        // from an earlier resume.
        if (!"".equals(soundName)) {
            this.soundNameText.setText(soundName);
        }
    }

    private void setListeners() {
        // Each listener receives this fragment.
        shakeButton.setOnToggleListener(new ShakeSwitchListener(this));
        groupShakeButton.setOnToggleListener(new GroupShakeSwitchListener(
                this));
        voiceButton.setOnToggleListener(new VoiceSwitchListener(this));
        groupVoiceButton
                .setOnToggleListener(new GroupVoiceSwitchListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The whole row is the click target, so a tap anywhere on it opens RingtoneActivity.
        case R.id.checkBox2_layout:
            startActivity(new Intent(mainPage, RingtoneActivity.class));
            break;
        }
    }
}
