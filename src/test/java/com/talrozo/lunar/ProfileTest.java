/*
 * Checks the profile screen in two tests. The first opens it from the home screen's avatar, sets a
 * name, a gender, a birthday and a weight, and picks a gallery picture that is uploaded whole. It
 * then saves and checks the server's account and the home screen, and finally logs out through the
 * confirmation dialog. The second starts from saved prefs: a three-digit weight and a picture path
 * whose file is gone. It picks a picture the media store cannot resolve and checks that saving
 * still sends the weight and keeps the old path.
 */
package com.talrozo.lunar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.talrozo.lunar.activity.LoginActivity;
import com.talrozo.lunar.activity.ShowHomeActivity;
import com.talrozo.lunar.activity.UserMessageActivity;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.RulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileSavesAndLogsOut() throws Exception {
        State.Account account = Host.signedIn("13700000702", "pw702");
        Context app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        host.open(ShowHomeActivity.class);
        host.click("iv_userIcon");
        UserMessageActivity profile = (UserMessageActivity) host.current();

        host.type("et_setUserName", "星星");
        // The boy button is what puts gender 1 into the server's account, as the joined string
        // checked after saving shows.
        host.click("rb_boy");
        host.click("rl_birthday_change");
        ((DatePicker) host.view("dp_pop_setbirthday")).updateDate(1995, 4, 6);
        host.click("rl_weight_change");
        ((RulerView) host.view("rv_pop_ruler")).setValue(72);
        host.click("img_setUserIcon");
        host.click("getPhoto");
        // The gallery is never run; the test takes the pick intent the screen started and answers
        // it itself.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // a picture of 60x40 in the gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "face.png");
        // Inserting a row makes the media store give it a DATA path, and the PNG is written at
        // that path so the app can read it through the row's Uri.
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor stored = app.getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        // The folder under the DATA path may not exist yet, so it is made before the file is
        // written.
        new File(stored.getString(0)).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(stored.getString(0))) {
            Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row's Uri comes back as the gallery's result, which is what starts the upload.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        // The upload runs off the main thread, so the test waits until the server's account holds
        // an avatar.
        host.waitServer(s -> account.avatar != null);
        byte[] avatar = Host.onServer(s -> account.avatar);
        Bitmap sent = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // A width of 60 shows the upload is the full 60x40 picture and not the cropped one shown
        // at home.
        assertEquals(60, sent.getWidth());

        host.click("txt_save");
        host.waitUntil(() -> host.current() instanceof ShowHomeActivity);
        assertEquals("星星|1|1995年5月6日|72KG",
                Host.onServer(s -> account.username + "|" + account.gender + "|" + account.birthday + "|" + account.weight));
        assertEquals("星星", host.text("tv_userName"));
        // The home avatar is read back as a bitmap to check its size after the crop.
        Bitmap shown = ((BitmapDrawable) ((ImageView) host.view("iv_userIcon")).getDrawable()).getBitmap();
        // the picture cut to its round square
        assertEquals("40x40", shown.getWidth() + "x" + shown.getHeight());

        host.click("iv_userIcon");
        // Reopening the profile shows the saved picture as a bitmap and not the default drawable.
        assertTrue(((ImageView) host.view("img_setUserIcon")).getDrawable() instanceof BitmapDrawable);
        host.click("bt_exit");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog it is the negative button that confirms the logout.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitUntil(() -> host.current() instanceof LoginActivity);
        // The default is true, so false here means that logout wrote "isLogin" as false.
        assertFalse(SharedPreferencesUtils.getBoolean(app, "isLogin", true));
        // Logout also empties the account's code on the server.
        assertEquals("", Host.onServer(s -> account.code));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // reads files as a phone does: a deleted picture gives no bitmap
    public void weightOfThreeDigitsAndAPictureThatCannotBeRead() {
        State.Account account = Host.signedIn("13700000705", "pw705");
        Context app = RuntimeEnvironment.getApplication();
        // "105KG" has three digits before the unit; the server must get it unchanged.
        SharedPreferencesUtils.saveString(app, "weight", "105KG");
        SharedPreferencesUtils.saveString(app, "picturePath", "/sdcard/DCIM/deleted.png"); // since deleted
        Host host = new Host();
        // The profile is opened on its own, so saving finishes it and leaves no home screen to
        // wait for.
        UserMessageActivity profile = host.open(UserMessageActivity.class);
        host.click("img_setUserIcon");
        host.click("getPhoto");
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // a picture from an app whose pictures are not in the phone's media store
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://photos.example/1")));
        // Saving goes on even though the picked picture could not be read.
        host.click("txt_save");
        host.waitUntil(profile::isFinishing);
        assertEquals("105KG", Host.onServer(s -> account.weight));
        // The picture that could not be read does not replace the saved path.
        assertEquals("/sdcard/DCIM/deleted.png", SharedPreferencesUtils.getString(app, "picturePath", ""));
    }
}
