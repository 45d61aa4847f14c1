package com.solrafen.snappii.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.network.commands.SubmitFormCommand;
import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.network.responses.SubmitFormResponse;
import com.solrafen.snappii.ui.view.SharedReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.reactivex.observers.TestObserver;
import standin.server.StandInServer;
import testsupport.StandIn;

/** The app's API client against the server stand-in: sign-in, a form submission, an error answer. */
@RunWith(RobolectricTestRunner.class)
public class SnappiiApiClientTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserLoginCommand login(String email, String password) {
        return new UserLoginCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setAppId("sample").setDeviceId("device-1").setEmail(email).setPassword(password).build();
    }

    @Test
    public void loginWithRightAndWrongPassword() {
        SnappiiUser user = SnappiiApiClient.getInstance().execute(login("Demo@Example.com", "demo123")).blockingGet().getData();
        assertEquals("demo@example.com", user.getEmail());
        assertEquals("Demo User", user.getName());
        assertTrue(user.getId() > 0);

        TestObserver<?> refused = SnappiiApiClient.getInstance().execute(login("demo@example.com", "demo124")).test();
        refused.assertError(e -> e instanceof SnappiiApiException
                && ((SnappiiApiException) e).getSnappiiApiErrorCode() == SnappiiApiErrorCode.INVALID_LOGIN
                && "Invalid email or password".equals(e.getMessage()));
    }

    @Test
    public void submitFormGetsTheReportsAskedFor() throws Exception {
        SubmitFormCommand command = new SubmitFormCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setAppDbId(1).setAppId("sample").setFormId("form-1").setUserId(0).setDeviceId("device-1")
                .setRequestId("req-1").setUserReportType(FormSubmitTaskRecord.UserChosenReportType.BOTH)
                .setData("{\"formId\":\"form-1\",\"values\":[{\"title\":\"Site\",\"type\":\"text\",\"value\":\"Depot D\"}]}")
                .build();
        List<SharedReport> reports = SnappiiApiClient.getInstance().<SubmitFormResponse>executeSync(command).getData();
        assertEquals(2, reports.size());
        assertEquals(SharedReport.Type.PDF, reports.get(0).type);
        assertEquals(SharedReport.Type.XLS, reports.get(1).type);
        assertTrue(reports.get(0).name, reports.get(0).name.startsWith("form-1"));
        assertTrue(reports.get(0).url, reports.get(0).url.startsWith(server.url()));
    }
}
