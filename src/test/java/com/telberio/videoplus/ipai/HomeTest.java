/*
 * Checks that the home screen starts on its home tab and that the camera tab's content is the
 * camera screen. Each bottom radio button switches to its tab, and the hot button returns to home.
 */
package com.telberio.videoplus.ipai;

import android.widget.RadioButton;
import android.widget.TabHost;

import com.telberio.videoplus.ipai.activity.CameraActivity;
import com.telberio.videoplus.ipai.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    @Test
    public void radioButtonsSwitchTabs() {
        HomeActivity home = open(HomeActivity.class, intent(HomeActivity.class));
        TabHost tabs = home.getTabHost();
        assertEquals("tab_tag_home", tabs.getCurrentTabTag());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(shadowOf(tabs).getSpecByTag("tab_tag_camera")).getContentAsIntent().getComponent().getClassName());
        ((RadioButton) home.findViewById(R.id.radio_camera)).setChecked(true);
        // Checking the button alone switches the tab.
        assertEquals("tab_tag_camera", tabs.getCurrentTabTag());
        ((RadioButton) home.findViewById(R.id.radio_photo)).setChecked(true);
        assertEquals("tab_tag_photo", tabs.getCurrentTabTag());
        ((RadioButton) home.findViewById(R.id.radio_hot)).setChecked(true);
        assertEquals("tab_tag_home", tabs.getCurrentTabTag());
    }
}
