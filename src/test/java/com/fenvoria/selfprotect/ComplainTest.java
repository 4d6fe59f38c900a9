package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Map;

/** J11: a complaint with images and audio from MainActivity's Complain screen. */
@RunWith(RobolectricTestRunner.class)
public class ComplainTest extends SignedInScreen {

    @Before
    public void openComplainScreen() {
        uid = signIn();
        prefs.setUserName("Rina");
        prefs.setUserPhoneNumber("0171");
        prefs.setUserLocation(new LatLng(23.78, 90.4));
        open(R.id.main_complain_button);
    }

    @Test
    public void complainWithImages() throws Exception {
        ClipData clip = ClipData.newRawUri(null, file("a.jpg", "first"));
        clip.addItem(new ClipData.Item(file("b.jpg", "second")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(R.id.button_collect_image, "image/*", picked);
        idle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view_images_of_complain)).getAdapter().getItemCount());
        String folder = "images/complain/" + uid + "/";
        assertEquals("first|second", storedText(folder + "0.jpg") + "|" + storedText(folder + "1.jpg"));

        type(activity.findViewById(R.id.edit_text_subject_of_complain), "Theft");
        type(activity.findViewById(R.id.edit_text_details_of_complain), "At the bus stop");
        click(R.id.button_complain_submit);
        Map<?, ?> complain = onlyComplain();
        long seconds = Long.parseLong((String) complain.remove("timestamp"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        assertEquals(map("subject", "Theft", "details", "At the bus stop", "victim_name", "Rina", "victim_info", "0171",
                "by_user_id", uid, "latitude", "23.78", "longitude", "90.4", "images",
                map("0", "file://" + stored(folder + "0.jpg"), "1", "file://" + stored(folder + "1.jpg"))), complain);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Complain Successful!", text(dialog.findViewById(R.id.dialog_title_textView)));
    }

    @Test
    public void audioIsUploadedWhileTheDialogShows() throws Exception {
        pick(R.id.button_collect_audio, "audio/*", new Intent().setData(file("a.m4a", "voice")));
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());
        idle();
        assertEquals("voice", storedText("audios/complain/" + uid + ".mp3"));
        assertEquals("Upload Successfully", ShadowToast.getTextOfLatestToast().trim());
        assertFalse(uploading.isShowing());
    }

    @Test
    public void checksStopAtFirstEmptyValueThenSomeoneElseFieldsAreSent() {
        View someoneElse = activity.findViewById(R.id.linear_layout_someone_else_victim_info);
        assertEquals(View.GONE, someoneElse.getVisibility());
        click(R.id.radio_button_someone_is_victim);
        assertEquals(View.VISIBLE, someoneElse.getVisibility());

        int[] fields = {R.id.edit_text_subject_of_complain, R.id.edit_text_details_of_complain,
                R.id.edit_text_someone_victim_name, R.id.edit_text_someone_victime_address_phone};
        String[] hints = {"complain subject", "complain details", "victim names", "victim phone or address"};
        for (int i = 0; i < 4; i++) {
            click(R.id.button_complain_submit);
            for (int j = i; j < 4; j++) {
                TextView field = activity.findViewById(fields[j]);
                assertEquals(j == i, ("input " + hints[j]).equals(String.valueOf(field.getHint())));
            }
            assertNull(complains());
            type(activity.findViewById(fields[i]), "v" + i);
        }
        click(R.id.button_complain_submit);
        assertEquals("v2|v3", onlyComplain().get("victim_name") + "|" + onlyComplain().get("victim_info"));
    }

    private Map<?, ?> complains() {
        return (Map<?, ?>) read(ref("complains").orderByChild("by_user_id").equalTo(uid));
    }

    private Map<?, ?> onlyComplain() {
        assertEquals(1, complains().size());
        return (Map<?, ?>) complains().values().iterator().next();
    }
}
