/*
 * Checks the settings path under Robolectric. SettingViewModel.connectDevice registers with the
 * server and keeps what it returns in AppPrefs. A malformed address is turned away before any
 * request. IpValidator accepts four numbers from 0 to 255. The size picked in SettingDialog brings
 * back MainActivity with taller rows. Each test stages reply data with write and waits on LiveData
 * or views with waitFor, both from AppTestBase.
 */
package cn.com.pelribex.cy7call;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.support.transition2.R;
import cn.com.pelribex.cy7call.ui.main.MainActivity;
import cn.com.pelribex.cy7call.ui.setting.SettingDialog;
import cn.com.pelribex.cy7call.ui.setting.SettingViewModel;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.util.IpValidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTestBase {

    @Test
    public void connectRegistersAndStoresIpProtocolVersionAndShopName() throws Exception {
        // The registration reply; the protocol version and shop name checked below come from it.
        write("regdev.json", "{\"shopName\":\"一号店\",\"protocolVersion\":\"1.1.2\"}");
        // A different stored address first, so the getIp check proves connectDevice replaced it.
        AppPrefs.setIp("10.0.0.1");
        SettingViewModel viewModel = new SettingViewModel(RuntimeEnvironment.getApplication());
        viewModel.connectDevice("127.0.0.1");
        // The request runs off the main thread; connected getting any value marks that it
        // finished.
        waitFor(() -> viewModel.connected.getValue() != null);
        assertEquals("127.0.0.1", AppPrefs.getIp());
        assertEquals("1.1.2", AppPrefs.getProtocolVersion());
        assertEquals("一号店", AppPrefs.getShopName());
        assertEquals("连接成功", viewModel.toastMessage.getValue());
    }

    @Test
    public void malformedIpIsRefusedWithoutARequest() throws Exception {
        SettingViewModel viewModel = new SettingViewModel(RuntimeEnvironment.getApplication());
        viewModel.connectDevice("1.2.3");
        // The refusal is seen only through the toast message.
        waitFor(() -> viewModel.toastMessage.getValue() != null);
        assertEquals("请输入正确的ip地址", viewModel.toastMessage.getValue());
        // Zero requests shows the address check comes before anything is sent.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void ipIsFourNumbersFrom0To255() {
        // Both ends of the range pass. The failing cases are an octet above 255, too few or too
        // many parts, a trailing or empty part, letters, a sign and the empty string.
        assertTrue(IpValidator.isValidIp("0.0.0.0"));
        assertTrue(IpValidator.isValidIp("255.255.255.255"));
        assertFalse(IpValidator.isValidIp("256.1.1.1"));
        assertFalse(IpValidator.isValidIp("1.2.3"));
        assertFalse(IpValidator.isValidIp("1.2.3.4.5"));
        assertFalse(IpValidator.isValidIp("1.2.3."));
        assertFalse(IpValidator.isValidIp("1..3.4"));
        assertFalse(IpValidator.isValidIp("a.b.c.d"));
        assertFalse(IpValidator.isValidIp("-1.2.3.4"));
        assertFalse(IpValidator.isValidIp(""));
    }

    @Test
    public void chosenSizeSetsTheRowsAfterTheReload() throws Exception {
        // Starting at size model 1 gives small rows; choosing large should store 3.
        AppPrefs.setSizeModel(1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity small = controller.get();
        // Rows appear only once the list's data has loaded, so wait for both before measuring.
        waitFor(() -> ((ListView) small.findViewById(R.id.rv_make)).getChildCount() == 2);
        TextView smallRow = (TextView) ((ListView) small.findViewById(R.id.rv_make)).getChildAt(0);

        small.findViewById(R.id.iv_setting).performClick();
        waitFor(() -> small.getSupportFragmentManager().findFragmentByTag("SettingDialog") != null);
        SettingDialog dialog = (SettingDialog) small.getSupportFragmentManager().findFragmentByTag("SettingDialog");
        dialog.getDialog().findViewById(R.id.rb_large).performClick();
        // The size applies even though the dialog is closed with cancel.
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        // Recreation swaps the instance the controller holds; comparing references detects it.
        waitFor(() -> controller.get() != small);
        MainActivity large = controller.get();
        waitFor(() -> ((ListView) large.findViewById(R.id.rv_make)).getChildCount() == 2);

        assertEquals(3, AppPrefs.getSizeModel());
        TextView largeRow = (TextView) ((ListView) large.findViewById(R.id.rv_make)).getChildAt(0);
        float density = large.getResources().getDisplayMetrics().density;
        // Heights are 36 dp for small and 54 dp for large, scaled by density: at 1.5 that is 54 px
        // and 81 px.
        assertEquals(Math.round(36 * density), smallRow.getHeight());
        assertEquals(Math.round(54 * density), largeRow.getHeight());
        assertTrue(largeRow.getTextSize() > smallRow.getTextSize());
        // Tears the recreated activity down so it does not outlive this test.
        controller.pause().stop().destroy();
    }
}
