/*
 * Drives the Mine tab of the main screen through Robolectric: the header text and portrait, the
 * header's rows, the contact link, changing the portrait from the gallery and from the camera, and
 * logging out and back in. Both tests start the host and open the tab, then act only through
 * clicks and delivered activity results. click returns and consumes the next started activity, and
 * clickDialogButton presses a button of the newest dialog by its position. Image loads and uploads
 * do not finish at once, so each change is awaited with waitUntil instead of being checked
 * straight away.
 */
package com.ixtador.ocs.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.AppointmentActivity;
import com.ixtador.ocs.activity.FinalDetailActivity;
import com.ixtador.ocs.activity.HostTestBase;
import com.ixtador.ocs.activity.LoginActivity;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.bean.UserMineBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends HostTestBase {
    /**
     * Returns null when the click started nothing; each call takes that intent off the shadow's
     * queue, so later reads see only newer starts.
     */
    private Intent click(int id) {
        host.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Assumes the dialog's content holds one group whose children are its buttons in order; here
     * index 0 leads to the camera, and index 1 leads to the gallery or, in the logout dialog,
     * confirms.
     */
    private void clickDialogButton(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void headerRowsContactPortraitAndSwitchAccount() throws Exception {
        startHost("0");
        showTab(R.id.rb_mine);
        final ImageView portrait = (ImageView) host.findViewById(R.id.sdv_portrait);
        assertEquals("演示物流有限公司", ((TextView) host.findViewById(R.id.txt_font)).getText().toString());
        // The portrait arrives some time after the tab opens, so its first drawable is awaited
        // before anything compares against it.
        waitUntil(() -> portrait.getDrawable() != null);

        ListView rows = (ListView) host.findViewById(R.id.alist_mine);
        assertEquals(2, rows.getAdapter().getCount());
        // Clicks a freshly built row view instead of going through the ListView, so the row must
        // carry its own click listener; the first row opens the appointment page.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(host.getString(R.string.intent_url)).endsWith("html/Appointment.php"));

        next = click(R.id.ll_contact_us);
        assertEquals(FinalDetailActivity.class.getName(), next.getComponent().getClassName());
        // The contact page gets the logged-in user's id and name at the front of its parameters.
        assertTrue(next.getStringExtra(host.getString(R.string.intent_params)).startsWith("userid=1001&username=demo"));

        // A real 300 x 150 PNG on disk, returned as the picked Uri, so the fragment decodes actual
        // pixels.
        File picture = File.createTempFile("portrait", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", picture);
        final Drawable before = portrait.getDrawable();
        click(R.id.sdv_portrait);
        clickDialogButton(1);
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> portrait.getDrawable() != before);
        // Whatever the 300 x 150 source, the shown portrait ends up 100 px wide.
        assertEquals(100, portrait.getDrawable().getIntrinsicWidth());
        // Reads the header back from the server: the upload must now be the account's head image,
        // named up_1001_ plus a number and ending in .jpg even though a PNG was picked.
        String headimg = new Gson().fromJson(MessageApi.fetchHeader().getResult(), UserMineBean.class).headimg;
        assertTrue(headimg, headimg.matches(server.getBaseUrl() + "img/up_1001_\\d+\\.jpg"));

        click(R.id.llayout_logout);
        clickDialogButton(1);
        List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag("JPush");
        // Logging out must clear the push tags, so the newest JPush line shows an empty tag set.
        assertEquals("setTags []", push.get(push.size() - 1).msg);
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // a new login brings the running main screen back, its Mine tab still showing its page
        controller.pause().stop();
        // The main screen is stopped first, as it would be behind the login screen, and the login
        // activity is built from the very intent that the logout started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText("test");
        ((EditText) login.findViewById(R.id.edt_pwd)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        next = shadowOf(login).getNextStartedActivity();
        // The intent sent after login targets a singleTask activity, so on a device it reaches the
        // running main screen instead of creating a new one; newIntent on the existing controller
        // reproduces that.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, next.resolveActivityInfo(login.getPackageManager(), 0).launchMode);
        controller.newIntent(next).restart().start().resume();
        assertNotNull(host.findViewById(R.id.txt_font));
    }

    /**
     * Finds the portrait view again on every poll, because replacing the fragment replaces its
     * views.
     */
    private Drawable shownPortrait() {
        waitUntil(() -> host.findViewById(R.id.sdv_portrait) != null && ((ImageView) host.findViewById(R.id.sdv_portrait)).getDrawable() != null);
        return ((ImageView) host.findViewById(R.id.sdv_portrait)).getDrawable();
    }

    /** The shot is read from the camera's file when no bitmap comes back, also by a recreated fragment; a pick that does not decode is refused. */
    @Test
    public void cameraFileRecreatedFragmentAndUndecodablePick() throws Exception {
        startHost("0");
        MineFragment mine = (MineFragment) showTab(R.id.rb_mine);
        final Drawable first = shownPortrait();
        click(R.id.sdv_portrait);
        clickDialogButton(0);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        // The camera intent names the output file; the test writes the shot there itself and
        // returns an empty Intent, so no bitmap comes back and the fragment has to read the file.
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", shot);
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> shownPortrait() != first);
        assertEquals(100, shownPortrait().getIntrinsicWidth());

        // Rebuilds the fragment from its saved state and swaps it in with commitNow, so its views
        // exist before the result arrives.
        Fragment.SavedState state = host.getSupportFragmentManager().saveFragmentInstanceState(mine);
        MineFragment recreated = new MineFragment();
        recreated.setInitialSavedState(state);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, recreated).commitNow();
        final Drawable second = shownPortrait();
        // The result goes straight to the new instance with null data; the portrait still changes,
        // so the saved state must carry what the fragment needs to find the shot.
        recreated.onActivityResult(8001, Activity.RESULT_OK, null);
        waitUntil(() -> shownPortrait() != second);

        File text = File.createTempFile("portrait", ".png");
        text.deleteOnExit();
        // Text bytes under a .png name give a pick that cannot be decoded.
        Files.write(text.toPath(), "no picture".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: no bitmap from it
        click(R.id.sdv_portrait);
        clickDialogButton(1);
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // Instead of a new portrait, the refused pick ends in the upload-failure toast.
        waitUntil(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
