/*
 * Form for body measures. On open it fills height, waist and hipline from the encrypted "tz_info"
 * store. On confirm it writes them back with the signed-in user's id and birthday, then closes.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.EncryptedPrefs;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.UserManager;

/**
 * Asks for the height, waist and hipline that the scale screen needs and keeps them in "tz_info",
 * with the user's id and birthday that the device screens read from there.
 */
public class BaseIndexActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_index);
        EditText height = findViewById(R.id.et_height);
        EditText waist = findViewById(R.id.et_waist);
        EditText hipline = findViewById(R.id.et_hipline);
        // Each field shows its stored value, or stays empty the first time.
        height.setText(EncryptedPrefs.getDecrypted(this, "tz_info", "height", ""));
        waist.setText(EncryptedPrefs.getDecrypted(this, "tz_info", "waist", ""));
        hipline.setText(EncryptedPrefs.getDecrypted(this, "tz_info", "hipline", ""));
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            User user = UserManager.getUser();
            // Keys and values are paired by position, so the two arrays must keep the same length
            // and order. A missing birthday is saved as an empty string, and the measures are
            // stored as typed, unchecked.
            EncryptedPrefs.saveEncrypted(this, "tz_info", new String[]{"height", "waist", "hipline", "userId", "birthday"},
                    new String[]{height.getText().toString(), waist.getText().toString(), hipline.getText().toString(),
                            String.valueOf(user.getUserId()), user.getBirth() == null ? "" : user.getBirth()});
            finish();
        });
    }
}
