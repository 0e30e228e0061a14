/*
 * Tests the message service end to end. Messages it fetches become notifications whose tap opens
 * the message box listing them, and the message table round-trips every field.
 */
package com.telberio.videoplus.ipai;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telberio.videoplus.ipai.activity.MessageBoxActivity;
import com.telberio.videoplus.ipai.api.db.VideoPlusDB;
import com.telberio.videoplus.ipai.bean.MessageBean;
import com.telberio.videoplus.ipai.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTestBase {

    @Test
    public void messagesBecomeNotificationsAndFillTheMessageBox() {
        // The application starts the service on its own, so it is recorded before the test starts
        // anything.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        MessageService service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
        // The test posts each fetched message itself rather than waiting on the service.
        for (MessageBean m : service.getServerMessage()) {
            service.productNotification(m);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two messages give two notifications; the one with id 1000 uses the custom notification
        // layout.
        assertEquals(2, shadowOf(nm).size());
        assertEquals(R.layout.adapter_notification, shadowOf(nm).getNotification(1000).contentView.getLayoutId());

        Intent tapped = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        assertEquals(MessageBoxActivity.class.getName(), tapped.getComponent().getClassName());
        MessageBoxActivity box = open(MessageBoxActivity.class, tapped);
        ListView list = box.findViewById(R.id.msgListView);
        assertEquals(2, list.getAdapter().getCount());
        // Builds the first row through the adapter to read its description.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.msgDescTextView);
        assertEquals("描述3", first.getText().toString());
    }

    @Test
    public void databaseKeepsEveryField() {
        MessageBean m = new MessageBean();
        m.setId("7");
        m.setTitle("标题");
        m.setDescribe("描述");
        m.setCreateDateStr("2012-06-10 8:03");
        // UNREAD is stored and read back as 0, as the expected string shows.
        m.setIsRead(MessageBean.UNREAD);
        m.setIsReplay("1");
        VideoPlusDB db = new VideoPlusDB(app);
        db.insertMessage(m);
        db.closeDb();
        // A fresh instance reads the row back after the first is closed.
        List<MessageBean> stored = new VideoPlusDB(app).listMessage();
        assertEquals(1, stored.size());
        MessageBean s = stored.get(0);
        // All six fields are joined with | so one assertion reports any difference.
        assertEquals("7|标题|描述|2012-06-10 8:03|0|1", s.getId() + "|" + s.getTitle() + "|" + s.getDescribe() + "|"
                + s.getCreateDateStr() + "|" + s.getIsRead() + "|" + s.getIsReplay());
    }
}
