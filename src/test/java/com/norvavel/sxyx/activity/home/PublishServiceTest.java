/*
 * Covers publishing home services: choosing a type in ServiceTypeActivity, filling ServiceActivity
 * or ServiceDemandActivity, and PublishEmployActivity's check when its detail can't be read.
 * HomeSupport starts the backend once for the class and supplies waitFor, row, fillJob and the
 * backend store. Stored services are checked in the home_service table, and prompts are checked
 * through ShadowToast.
 */
package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PublishServiceTest {
    @BeforeClass
    public static void backend() {
        HomeSupport.start();
    }

    /**
     * Pick the service type, tick its default picture, fill the form; the job-title dialog
     * comes first for a user with none; the new service is stored and its list opens.
     */
    @Test
    public void publishProvidedService() throws Exception {
        ServiceTypeActivity types = Robolectric.buildActivity(ServiceTypeActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        final RecyclerView rv = types.findViewById(R.id.rv_type);
        // Row 2 is clicked below, so the list needs more than two rows first.
        HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() > 2);
        HomeSupport.row(rv, 2).performClick(); // 0 is the group title, 1 the first type (货代), 2 报关
        Intent next = shadowOf(types).getNextStartedActivity();
        final ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class, next).setup().get();
        final RecyclerView defs = a.findViewById(R.id.rv_def_image);
        HomeSupport.waitFor(() -> defs.getAdapter().getItemCount() == 1);
        // iv_delete on the default picture's row ticks it, and the stored pics field then equals
        // that default picture's file name.
        HomeSupport.row(defs, 0).findViewById(R.id.iv_delete).performClick();
        ((EditText) a.findViewById(R.id.et_title)).setText("Customs clearance");
        ((EditText) a.findViewById(R.id.et_contact)).setText("13912345678");
        ((TextView) a.findViewById(R.id.tv_data)).setText("2027-08-01");
        // The first publish has no et_note, so it is refused with the description prompt before
        // anything is sent.
        a.findViewById(R.id.tv_publish).performClick();
        assertEquals(a.getString(R.string.please_input_service_description), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_note)).setText("One stop");
        a.findViewById(R.id.tv_publish).performClick();

        // fillJob answers the job-title dialog shown to a user without one, after which the
        // publish goes on.
        HomeSupport.fillJob(a, "ServiceActivity");

        // Either a newly started activity or the form finishing counts as the end of the publish.
        HomeSupport.waitFor(() -> shadowOf(a).getNextStartedActivity() != null || a.isFinishing());
        assertNotNull(HomeSupport.backend.store().find("home_service", "title", "Customs clearance"));
        assertEquals("def_customs.jpg", HomeSupport.backend.store().find("home_service", "title", "Customs clearance").get("pics"));
    }

    /** On a form opened without a type, the type row opens the type list and shows the type picked there. */
    @Test
    public void typeIsPickedFromTheForm() throws Exception {
        // The same steps run for both form classes, which share the type row and text view ids.
        for (Class<? extends android.app.Activity> form : java.util.Arrays.asList(ServiceActivity.class, ServiceDemandActivity.class)) {
            android.app.Activity a = Robolectric.buildActivity(form).setup().get();
            a.findViewById(R.id.layout_service_type).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            ServiceTypeActivity types = Robolectric.buildActivity(ServiceTypeActivity.class, pick).setup().get();
            final RecyclerView rv = types.findViewById(R.id.rv_type);
            HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() > 2);
            HomeSupport.row(rv, 2).performClick();
            // When opened for a result, the type list returns the pick rather than starting
            // another screen.
            assertEquals(null, shadowOf(types).getNextStartedActivity());
            // The result code and intent set by the type list are passed back by hand, because
            // separately built activities are not linked to each other.
            shadowOf(a).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
            assertEquals("报关", ((TextView) a.findViewById(R.id.tv_service_type)).getText().toString());
        }
    }

    /** The employment form of an item whose detail can't be read doesn't send it without its type. */
    @Test
    public void employFormWithoutItsDetailIsNotSent() throws Exception {
        // Opening in edit mode with service_id 999 makes the detail read fail, and the test waits
        // for the toast that failure shows.
        final PublishEmployActivity a = Robolectric.buildActivity(PublishEmployActivity.class,
                new Intent().putExtra("service_id", "999").putExtra("isEdit", true)).setup().get();
        HomeSupport.waitFor(() -> "信息不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ((EditText) a.findViewById(R.id.et_title)).setText("Cook");
        ((EditText) a.findViewById(R.id.et_note)).setText("Full time");
        ((EditText) a.findViewById(R.id.et_job)).setText("Chef");
        ((EditText) a.findViewById(R.id.et_contact)).setText("13912345678");
        ((EditText) a.findViewById(R.id.et_email)).setText("chef@example.com");
        ((TextView) a.findViewById(R.id.tv_data)).setText("2027-08-01");
        // Every text field is filled but no type was loaded, so publishing is refused with the
        // select-type prompt.
        a.findViewById(R.id.tv_publish).performClick();
        assertEquals(a.getString(R.string.please_select_service_type), ShadowToast.getTextOfLatestToast());
    }
}
