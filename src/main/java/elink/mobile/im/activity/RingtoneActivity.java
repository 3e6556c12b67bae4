/*
 * Lets the user pick the notification sound from a list of two built-in choices followed by the
 * device's notification ringtones, and saves the choice per user. The chosen index is read from
 * and written to ElinkDataStore profiles keyed by the employee id. Saving also stores the chosen
 * name under soundName and sets NotificationHelper.ringtoneType, which makes the choice take
 * effect without a reload. Row taps are handled by RingtoneItemClickListener.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import elink.mobile.im.adapter.RingtoneAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.database.ElinkDataStore;

import java.util.ArrayList;

public class RingtoneActivity extends Activity implements View.OnClickListener {

    private String userKey;

    private ElinkDataStore preferences;

    private ListView listView;

    /**
     * Index into ringtoneNames: 0 is the classic sound, 1 follows the system, and any index n from
     * 2 up is system ringtone n minus 2.
     */
    int selectedIndex = 0;

    RingtoneManager ringtoneManager;

    Uri ringtoneUri = null;

    ArrayList ringtoneNames;

    protected SoundPool soundPool;

    protected float volume;

    protected int soundId;

    RingtoneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);
        userKey = BaseApplication.getUserSession().getEmployeeId().toString();
        preferences = ElinkDataStore.getInstance(this);
        // The profile value is the index saved earlier as text. A value of -1 becomes 0, and a
        // missing or non-numeric value leaves the default 0, since parseInt throws
        // NumberFormatException for both.
        String ringtoneType = preferences.getProfile(userKey);
        try {
            selectedIndex = Integer.parseInt(ringtoneType);
            if(selectedIndex == -1)
                selectedIndex = 0;
        } catch (NumberFormatException e) {
            // keep the default index
        }

        listView = (ListView) this.findViewById(R.id.lv_ringtone);
        loadRingtones();
        this.findViewById(R.id.saveBtn).setOnClickListener(this);
        this.findViewById(R.id.backBtn).setOnClickListener(this);
        adapter = new RingtoneAdapter(this, ringtoneNames, selectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RingtoneItemClickListener(this));

    }

    private void loadRingtones() {
        ringtoneNames = new ArrayList();
        ringtoneNames.add("经典");
        ringtoneNames.add("跟随系统");
        ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // Titles are read in cursor order, so list positions line up with RingtoneManager
        // positions shifted by the two fixed entries.
        int ringtoneCount = ringtoneManager.getCursor().getCount();
        for (int i = 0; i < ringtoneCount; i++) {
            String ringtoneName = ringtoneManager.getRingtone(i).getTitle(this);
            ringtoneNames.add(ringtoneName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scrolls the list so that the saved choice is visible when the screen opens.
        listView.setSelection(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveBtn:
                NotificationHelper.ringtoneType = selectedIndex;
                // Update runs first; a result of 0 is taken to mean no row exists yet, and an
                // insert follows.
                if (preferences.updateProfile(userKey, String.valueOf(selectedIndex)) == 0) {
                    preferences.insertProfile(userKey, String.valueOf(selectedIndex));
                }
                // The display name is saved under the fixed key soundName, which all users share,
                // unlike the index, which is saved under the employee id.
                if(preferences.updateProfile("soundName", (String) ringtoneNames.get(selectedIndex)) == 0) {
                    preferences.insertProfile("soundName", (String) ringtoneNames.get(selectedIndex));
                }
                finish();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Returns the current volume of the notification stream on the device's own scale.
     */
    final int getSystemVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    }
}
