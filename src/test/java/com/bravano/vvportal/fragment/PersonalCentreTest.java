/*
 * Runs the personal centre end to end against the stub ApiServer: each test opens the store as a
 * member through storeAsMember, opens the Personal page and walks one job. Those jobs are member
 * info, messages, purchases, services, activation codes, profile edits, and settings with log-out.
 * Results are checked three ways: the texts on screen, the server's access log (read from a
 * remembered length so only new requests count), and the app's own state in BookDao and
 * MyApplication. Replies come back asynchronously and are awaited with TestServer.waitFor; the
 * server is started before each test and stopped after it.
 */
package com.bravano.vvportal.fragment;

import static com.bravano.vvportal.fragment.PersonalTestSupport.accessLog;
import static com.bravano.vvportal.fragment.PersonalTestSupport.call;
import static com.bravano.vvportal.fragment.PersonalTestSupport.list;
import static com.bravano.vvportal.fragment.PersonalTestSupport.openPersonal;
import static com.bravano.vvportal.fragment.PersonalTestSupport.page;
import static com.bravano.vvportal.fragment.PersonalTestSupport.row;
import static com.bravano.vvportal.fragment.PersonalTestSupport.storeAsMember;
import static com.bravano.vvportal.fragment.PersonalTestSupport.tap;
import static com.bravano.vvportal.fragment.PersonalTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dialog.ModifyNickNameDialog;
import com.bravano.vvportal.dialog.DatePickerDialog;
import com.bravano.vvportal.dialog.GenderPickerDialog;
import com.bravano.vvportal.dialog.ProvincePickerDialogFragment;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.model.Message2;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import stubserver.ApiServer;

/** One test a job of the personal centre, as members of the server replacement's data. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void memberInfoShowsAccountHeadAndUnreadCount() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        // Remembering the log's length before the page opens lets the substring below look only at
        // the requests that opening it made.
        int logStart = accessLog(server).length();
        PersonalFragment personal = openPersonal(store);
        View v = personal.getView();
        // the four messages of member 1001 are unread
        TestServer.waitFor(() -> "4".equals(text(v, R.id.tv_personal_message_count)));
        assertTrue(accessLog(server).substring(logStart).contains("/getUserInfo"));
        assertEquals("13800000001", text(v, R.id.tv_personal_account));
        // The balance is a double, so 25.5 is compared within 0.001.
        assertEquals(25.5, MyApplication.instance.user.yue, 0.001);
        assertEquals("Reader One", MyApplication.instance.user.nickname);
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_personal_edit_info).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_personal_login).getVisibility());
        // the store's Personal tab shows the red dot of unread messages
        assertNotNull(((TextView) store.findViewById(R.id.tv_tab_personal)).getCompoundDrawables()[2]);
    }

    @Test
    public void openingMessageReadsItAndSeriesMessageIsShelved() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        PersonalFragment personal = openPersonal(store);
        // Waiting for the unread count first means the messages are known before the message page
        // is opened.
        TestServer.waitFor(() -> "4".equals(text(personal.getView(), R.id.tv_personal_message_count)));
        tap(personal.getView(), R.id.btn_personal_message);
        MessageFragment messages = page(personal, "frag_personal_message");
        RecyclerView rv = list(messages.getView(), R.id.ptr_message);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 4 && rv.getAdapter().getItemViewType(0) == 1);
        // message 403 carries series 201 with has_bookshelf 1: the parser put it on the shelf
        TestServer.waitFor(() -> call(() -> BookDao.getInstance().getShelfCount(201, 2, 1001)) == 1);

        // the newest is the service message 404: opening it marks it read and opens the service page
        View row = PersonalTestSupport.holder(rv, 0).itemView;
        assertEquals("Reading service", text(row, R.id.tv_msg_title));
        int logStart = accessLog(server).length();
        // Sleeps 1.1 s after the tap that opened the message page before clicking the row.
        Thread.sleep(1100);
        row.performClick();
        // getNextStartedActivity takes the intent the click started, which must be a VIEW of the
        // service's file.
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://api.ebookhub.example/files/services/club.txt", page.getDataString());
        // Only requests after logStart are searched, so message_id=404 among them shows the read
        // was reported; the unread count must then fall from 4 to 3.
        TestServer.waitFor(() -> call(() -> accessLog(server).substring(logStart)).contains("message_id=404"));
        TestServer.waitFor(() -> "3".equals(text(personal.getView(), R.id.tv_personal_message_count)));
        TestServer.waitFor(() -> {
            // Scans member 1001's stored messages; until 404 is found with readStatus 2 the
            // condition is false and waitFor keeps polling.
            for (Object o : call(() -> BookDao.getInstance().loadMessages(1001, 1))) {
                if (((Message2) o).id == 404) return ((Message2) o).readStatus == 2;
            }
            return false;
        });
    }

    @Test
    public void expiredPurchaseOffersBuyingAgain() throws Exception {
        BookStoreActivity store = storeAsMember("13800000004", "secret4");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_purchase);
        PersonalPurchaseFragment purchases = page(personal, "frag_personal_purchase");
        RecyclerView rv = list(purchases.getView(), R.id.ptr_purchase);
        // book 102 has run out; series 202 is bought for good
        View expired = row(rv, R.id.tv_purchase_book_name, "The Glass Orchard");
        // The run-out book's validity line shows sts_13044, while the series bought for good shows
        // an empty one.
        assertEquals(store.getString(R.string.sts_13044), text(expired, R.id.tv_purchase_valid_period));
        assertEquals("", text(row(rv, R.id.tv_purchase_book_name, "Science Shelf"), R.id.tv_purchase_valid_period));
        // once the book's detail is stored, a tap on the run-out book offers to buy it again
        TestServer.waitFor(() -> {
            View cover = call(() -> row(rv, R.id.tv_purchase_book_name, "The Glass Orchard")).findViewById(R.id.purchase_cover);
            call(() -> {
                tap(cover, R.id.purchase_cover);
                return null;
            });
            store.getFragmentManager().executePendingTransactions();
            return store.getFragmentManager().findFragmentByTag("frag_tag_alert_book_expired") != null;
        });
    }

    @Test
    public void signedServiceOpensItsPage() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_service);
        ServiceFragment services = page(personal, "frag_personal_service");
        RecyclerView rv = list(services.getView(), R.id.ptr_service);
        // the switch row, with the list of services the member joined behind its right half
        TestServer.waitFor(() -> rv.getAdapter().getItemViewType(0) == 2);
        tap(PersonalTestSupport.holder(rv, 0).itemView, R.id.tv_service_join);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        View row = PersonalTestSupport.holder(rv, 1).itemView;
        assertEquals("Reading club", text(row, R.id.tv_service_title));
        // The accessory area of the Reading club row starts a VIEW intent for the club's file.
        tap(row, R.id.rl_service_accessory);
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://api.ebookhub.example/files/services/club.txt", page.getDataString());
    }

    @Test
    public void activationCodeGrantsBookOnShelfAndInPurchases() throws Exception {
        BookStoreActivity store = storeAsMember("reader@example.com", "secret2");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_activate);
        ActivateFragment activate = page(personal, "frag_personal_activate");
        ((EditText) activate.getView().findViewById(R.id.et_activate)).setText("ACT-105-BBBB");
        // The code names book 105; committing it turns the centre to its purchases page, which the
        // next line awaits by tag.
        tap(activate.getView(), R.id.btn_activate_commit);
        // the personal centre turns to the purchases, which now hold book 105
        PersonalPurchaseFragment purchases = page(personal, "frag_personal_purchase");
        RecyclerView rv = list(purchases.getView(), R.id.ptr_purchase);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.getAdapter().getItemViewType(0) == 1);
        View granted = row(rv, R.id.tv_purchase_book_name, "Cells at Work");
        // its download puts it on the shelf
        tap(granted, R.id.btn_purchase_download);
        BookshelfFragment shelf = ShelfTestSupport.openShelf(store, 1);
        assertNotNull(ShelfTestSupport.row(shelf, 105));
    }

    @Test
    public void profileEditsAreSavedAndComeBackInUserInfo() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        PersonalFragment personal = openPersonal(store);
        tap(personal.getView(), R.id.btn_personal_edit_info);
        EditInfoFragment edit = page(personal, "frag_personal_edit_info");
        View v = edit.getView();

        // Each profile field is edited through its own dialog, found by tag, and the test waits
        // for the edit page's text to change before moving on to the next field.
        tap(v, R.id.rl_edit_info_nick_name);
        ModifyNickNameDialog nick = page(personal, "frag_personal_mod_nick_name");
        ((EditText) nick.getView().findViewById(R.id.et_modify_nick_name)).setText("NightOwl");
        tap(nick.getView(), R.id.btn_modify_nick_name_commit);
        TestServer.waitFor(() -> "NightOwl".equals(text(v, R.id.tv_edit_info_nick_name)));

        tap(v, R.id.rl_edit_info_gender);
        GenderPickerDialog gender = page(personal, EditInfoFragment.TAG_GENDER_PICKER);
        ((RadioGroup) gender.getView().findViewById(R.id.gender_radio)).check(R.id.gender_female);
        // Tapping the dialog's title confirms the choice, as it does for the province and date
        // dialogs below.
        tap(gender.getView(), R.id.tv_gender_picker_title);
        TestServer.waitFor(() -> store.getString(R.string.sts_15013).equals(text(v, R.id.tv_edit_info_gender)));

        tap(v, R.id.rl_edit_info_province);
        ProvincePickerDialogFragment province = page(personal, EditInfoFragment.TAG_PROVINCE_PICKER);
        RecyclerView provinces = (RecyclerView) province.getView().findViewById(R.id.rv_province_picker);
        // Province row 2 shows as Hebei, and the server later reports province id 3 for it.
        tap(PersonalTestSupport.holder(provinces, 2).itemView, R.id.tv_province_item);
        tap(province.getView(), R.id.tv_province_picker_title);
        TestServer.waitFor(() -> "Hebei".equals(text(v, R.id.tv_edit_info_province)));

        tap(v, R.id.rl_edit_info_birthday);
        DatePickerDialog date = page(personal, EditInfoFragment.TAG_DATE_PICKER);
        ((DatePicker) date.getView().findViewById(R.id.date_picker)).updateDate(1990, 4, 6);
        tap(date.getView(), R.id.tv_date_picker_title);
        TestServer.waitFor(() -> "1990-05-06".equals(text(v, R.id.tv_edit_info_birthday)));

        // the head picture: the gallery hands back a picture, the crop writes it where it was asked
        tap(v, R.id.iv_edit_info_head);
        // The head dialog's photo button must start an ACTION_OPEN_DOCUMENT pick.
        View header = ((android.app.DialogFragment) page(personal, EditInfoFragment.TAG_HEAD)).getView();
        tap(header, R.id.btn_head_dialog_photo);
        Intent pick = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        // Registering a stream for the picked Uri makes the shadow content resolver hand the app a
        // 400 px PNG; returning that Uri with RESULT_OK makes the app start a crop.
        shadowOf(store.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(400)));
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(store).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names a file Uri in its "output" extra; the test writes a 120 px PNG
        // there, as a crop activity would, before returning RESULT_OK.
        Uri output = crop.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(120));
        }
        shadowOf(store).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // A non-empty head image URL shows the cropped picture has been sent.
        TestServer.waitFor(() -> !ImageLoader.getHeadImageUrl().isEmpty());

        String[] info = new String[1];
        // The JSON the test checks arrives as onFailure's argument, and a call of onSuccess fails
        // the test.
        ApiClient.getUserInfo(null, new com.bravano.vvportal.callback.ResultListener() {
            @Override
            public void onSuccess() {
                throw new AssertionError("getUserInfo failed");
            }

            @Override
            public void onFailure(String answer) {
                info[0] = answer;
            }
        });
        TestServer.waitFor(() -> info[0] != null);
        org.json.JSONObject user = new org.json.JSONObject(info[0]).getJSONObject("user");
        assertEquals("NightOwl", user.getString("user_nickname"));
        assertEquals(2, user.getInt("user_sex"));
        assertEquals(3, user.getInt("user_province_id"));
        // The server's user_birthday must equal the app's birthday divided by 1000.
        assertEquals(MyApplication.instance.user.birthday / 1000, user.getLong("user_birthday"));
        // A non-empty logo URL confirms the server holds the new head picture.
        assertFalse(user.getString("user_logo_url").isEmpty());
    }

    @Test
    public void settingsAgreementAboutUsOnceADayAndLogOut() throws Exception {
        BookStoreActivity store = storeAsMember("13800000001", "secret1");
        PersonalFragment personal = openPersonal(store);
        int logStart = accessLog(server).length();
        tap(personal.getView(), R.id.btn_personal_setting_phone);
        SettingFragment settings = page(personal, "frag_personal_setting");
        tap(settings.getView(), R.id.rl_setting_agreement);
        page(personal, "frag_personal_agreement");
        // Opening the agreement must request /getCompanyInfo from the server.
        TestServer.waitFor(() -> call(() -> accessLog(server).substring(logStart)).contains("/getCompanyInfo"));
        store.onBackPressed();
        tap(settings.getView(), R.id.rl_setting_about_us);
        AboutUsFragment about = page(personal, "frag_personal_about_us");
        TestServer.waitFor(() -> text(about.getView(), R.id.iv_about_us_company_mail).contains("@"));
        // the company was asked for once that day: About us shows what Agreement fetched
        String log = accessLog(server).substring(logStart);
        // indexOf equal to lastIndexOf means /getCompanyInfo appears exactly once since logStart,
        // so About us showed the answer Agreement had fetched.
        assertEquals(log.indexOf("/getCompanyInfo"), log.lastIndexOf("/getCompanyInfo"));
        store.onBackPressed();
        store.onBackPressed();

        tap(personal.getView(), R.id.btn_personal_edit_info);
        EditInfoFragment edit = page(personal, "frag_personal_edit_info");
        tap(edit.getView(), R.id.rl_edit_info_quit);
        View alert = ((android.app.DialogFragment) page(personal, "frag_tag_alert_logout")).getView();
        // Confirming log-out must set the user type to 2, show sts_15034 as the account, and bring
        // the login button back.
        tap(alert, R.id.alert_dialog_btn_pos);
        TestServer.waitFor(() -> MyApplication.instance.user.type == 2);
        TestServer.waitFor(() -> store.getString(R.string.sts_15034).equals(text(personal.getView(), R.id.tv_personal_account)));
        assertEquals(View.VISIBLE, personal.getView().findViewById(R.id.btn_personal_login).getVisibility());
    }

    /** A picture of size x size pixels, as PNG bytes. */
    static byte[] png(int size) {
        // Fills a size x size ARGB bitmap with one opaque colour and encodes it as PNG, where
        // quality 100 has no effect because PNG is lossless; the picker is given 400 px and the
        // crop 120 px.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
