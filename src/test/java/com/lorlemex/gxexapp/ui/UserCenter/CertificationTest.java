/*
 * Tests the real-name certification screen under Robolectric. album taps an image slot and picks
 * the album entry in the chooser sheet, returning the GET_CONTENT intent the screen started.
 * pickFromAlbum writes a small image to a temp file, returns it as the album result and waits
 * until the slot's status text leaves the uploading state, so its return value is the upload
 * outcome. uploadAll fills the three slots in order and submit types the name and ID number and
 * taps the button, so the certification request only goes out after the uploads have finished.
 */
package com.lorlemex.gxexapp.ui.UserCenter;

import static com.lorlemex.gxexapp.AppTestRunner.idleUntil;
import static com.lorlemex.gxexapp.AppTestRunner.last;
import static com.lorlemex.gxexapp.AppTestRunner.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlemex.gxexapp.AppTestRunner;
import com.lorlemex.gxexapp.R;
import com.lorlemex.gxexapp.home.MainActivity;
import com.lorlemex.gxexapp.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.Received;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Real-name certification from the user tab: three album images uploaded, then the audit. */
@RunWith(AppTestRunner.class)
public class CertificationTest {

    /** Taps an image and chooses the album in the sheet: the album's intent. */
    private static Intent album(CertificateUserActivity cert, int image) {
        cert.findViewById(image).performClick();
        // dialog_text2 is the sheet's album entry; dialog_text, used in the selfie test, opens the
        // camera instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text2).performClick();
        Intent album = shadowOf(cert).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        return album;
    }

    /** Answers the album with a picture file and waits for the upload's outcome in the slot's text. */
    private static String pickFromAlbum(CertificateUserActivity cert, int image, TextView state) throws Exception {
        Intent album = album(cert, image);
        File picture = File.createTempFile("album", ".png");
        // A blank 320x200 image is enough, because the tests check only the upload outcome and not
        // the pixels.
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Hands back a file: Uri as the album's data with RESULT_OK, as a gallery result would.
        shadowOf(cert).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The slot shows the uploading text until the upload ends, so leaving it means the success
        // or failure text has been set.
        idleUntil(() -> !"上传中\n请耐心等待".contentEquals(state.getText()));
        return state.getText().toString();
    }

    private static void uploadAll(CertificateUserActivity cert) throws Exception {
        assertEquals("上传成功", pickFromAlbum(cert, R.id.realnameIVmain, cert.findViewById(R.id.updataNow1)));
        assertEquals("上传成功", pickFromAlbum(cert, R.id.realnameIVback, cert.findViewById(R.id.updataNow2)));
        assertEquals("上传成功", pickFromAlbum(cert, R.id.realnameIVuser, cert.findViewById(R.id.updataNow3)));
    }

    private static void submit(CertificateUserActivity cert, String name, String idNo) {
        ((EditText) cert.findViewById(R.id.realnameETname)).setText(name);
        ((EditText) cert.findViewById(R.id.realnameETnumber)).setText(idNo);
        cert.findViewById(R.id.realnameBT).performClick();
    }

    @Test
    public void albumImagesAndIdNumberCertifyTheUser() throws Exception {
        AppTestRunner.logIn("lisi", "lisi1234");
        // Storage permissions are granted before the screen opens, since reading the picked album
        // file needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_user).performClick();
        // The badge can be missing or hidden until the user tab has loaded, hence the null check
        // inside the wait.
        idleUntil(() -> main.get().findViewById(R.id.isRealName) != null && main.get().findViewById(R.id.isRealName).isShown());
        main.get().findViewById(R.id.isRealName).performClick();
        CertificateUserActivity cert = open(CertificateUserActivity.class);
        uploadAll(cert);
        // The selfie slot's upload is sent under the file name checked here, whatever the picked
        // temp file is called.
        assertTrue(AppServer.start().received().stream().anyMatch(r -> r.path.endsWith("UploadFile.action") && r.files.contains("自拍.png")));

        submit(cert, "李四", "11010519491231002X");
        idleUntil(cert::isFinishing);
        assertEquals("恭喜!!!实名认证已通过", ShadowToast.getTextOfLatestToast());
        Received sent = last("certificatedAppUser");
        assertEquals("11010519491231002X", sent.form.get("idcardNo"));
        // uiiArray must include the IDCARD_HEAD_PIC entry among the uploaded images.
        assertTrue(sent.form.get("uiiArray").contains("IDCARD_HEAD_PIC"));

        assertTrue(SessionManager.getInstance().getCurrentUser().isCertifited());
        // Stopping and restarting MainActivity makes it show the user again, this time with the
        // certified name.
        main.pause().stop().restart().start().resume();
        TextView userName = main.get().findViewById(R.id.userName);
        idleUntil(() -> "李四".contentEquals(userName.getText()));
    }

    /** lisi may be certified by the test above (one server per class), so this opens the screen itself. */
    @Test
    public void missingImagesNameOrAWrongIdNumberAreRefused() throws Exception {
        AppTestRunner.logIn("lisi", "lisi1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CertificateUserActivity cert = Robolectric.buildActivity(CertificateUserActivity.class).setup().get();
        cert.findViewById(R.id.realnameBT).performClick();
        // Submitting before any upload is refused with a toast that lists the steps still to do.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请完成以下步骤"));
        uploadAll(cert);

        submit(cert, "", "11010519491231002X");
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        // This number differs from the accepted one only in its last character; it is refused in a
        // dialog and the screen stays open.
        submit(cert, "李四", "110105194912310021");
        // The dialog's content is set after it appears, so the wait looks for its close button
        // before checking that it shows.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.closeThisDialog) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cert.isFinishing());
    }

    @Test
    public void anUploadCutOffByTheNetworkSaysItFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CertificateUserActivity cert = Robolectric.buildActivity(CertificateUserActivity.class).setup().get();
        // Stopping the server after the screen is built means only the upload of the picked image
        // loses its connection.
        AppServer.start().stop();
        try {
            assertTrue(pickFromAlbum(cert, R.id.realnameIVmain, cert.findViewById(R.id.updataNow1)).startsWith("上传失败"));
        } finally {
            // The server is restarted even if the assertion fails, so the tests that follow can
            // still reach it.
            AppServer.start();
        }
    }

    @Test
    public void anImageFromTheDownloadsWithANonNumericIdIsNotFound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a documents provider under the downloads authority, so the picked Uri is
        // handled as a downloads document.
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        CertificateUserActivity cert = Robolectric.buildActivity(CertificateUserActivity.class).setup().get();
        Intent album = album(cert, R.id.realnameIVmain);
        // The document id is not a number, so the screen cannot resolve the image and reports it
        // as not found.
        shadowOf(cert).receiveResult(album, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "msf:24")));
        assertEquals("没找到图片", ShadowToast.getTextOfLatestToast());
    }

    /** The screen may be destroyed while the camera is open: the selfie it returns is still shown and uploaded. */
    @Test
    public void aPortraitSelfieIsShownAndUploadedAfterTheScreenWasRecreated() throws Exception {
        AppTestRunner.logIn("lisi", "lisi1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CertificateUserActivity> screen = Robolectric.buildActivity(CertificateUserActivity.class).setup();
        screen.get().findViewById(R.id.realnameIVuser).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text).performClick();
        // The camera intent is kept before the screen is recreated, because its result must go to
        // the new instance.
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // recreate destroys and rebuilds the screen, as the system may do while the camera is
        // open.
        CertificateUserActivity cert = screen.recreate().get();
        File selfie = new File(cert.getExternalCacheDir(), "user.jpg");
        // The 200x320 image is portrait, so the height check below shows that the displayed bitmap
        // kept its orientation.
        ImageIO.write(new BufferedImage(200, 320, BufferedImage.TYPE_INT_RGB), "jpg", selfie);
        // The result carries the selfie's path in the imagePath extra, with result code 18.
        shadowOf(cert).receiveResult(camera, 18, new Intent().putExtra("imagePath", selfie.getPath()));
        idleUntil(() -> "上传成功".contentEquals(((TextView) cert.findViewById(R.id.updataNow3)).getText()));
        assertEquals(320, ((BitmapDrawable) ((ImageView) cert.findViewById(R.id.realnameIVuser)).getDrawable()).getBitmap().getHeight());
    }
}
