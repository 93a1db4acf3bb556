/*
 * Tests FunctionGridPresenter on a bare AutoSizeGridView: how many columns it picks and how tall
 * each cell gets for a given number of functions, and which page a cell opens. The functions are
 * parsed from JSON into FunctionBeans with Gson, bound through the presenter, and then read back
 * through the grid's adapter.
 */
package com.ixtador.ocs.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View.MeasureSpec;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.AppointmentActivity;
import com.ixtador.ocs.bean.FunctionBean;
import com.ixtador.ocs.fragment.HomeFragment;
import com.ixtador.ocs.view.AutoSizeGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FunctionGridPresenterTest extends AppTestBase {
    /** Columns and cell height (px, density 1) for count functions in 610 px with 5 px paddings and 10 px gaps. */
    private static int[] columnsAndHeight(int count) {
        Context context = RuntimeEnvironment.getApplication();
        AutoSizeGridView grid = new AutoSizeGridView(context);
        grid.setVerticalSpacing(10);
        grid.setPadding(0, 5, 0, 5);
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            // Every function is the same, typename 5 and isOpen 1, so only the count changes the
            // layout.
            json.append(i > 0 ? "," : "").append("{\"title\":\"f\",\"bgcolor\":\"336699\",\"typename\":\"5\",\"isOpen\":1}");
        }
        ArrayList<FunctionBean> functions = new Gson().fromJson(json + "]", new TypeToken<ArrayList<FunctionBean>>() {
        }.getType());
        // The cell height comes from the 610 given to the presenter, less the grid's padding and
        // spacing; the 300 px measure fixes only the width, because its height is unspecified.
        new FunctionGridPresenter(context, grid, 610, new HomeFragment()).bind(functions);
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The height is read from the layout params of a freshly built first cell.
        return new int[]{grid.getNumColumns(), grid.getAdapter().getView(0, null, grid).getLayoutParams().height};
    }

    /**
     * The rows are the count divided by the columns and rounded up, and the height is what is left
     * of 600 px after the gaps between rows, divided by the rows and truncated. For example, 7
     * functions in 3 columns make 3 rows, and (600 - 20) / 3 = 193.33 gives 193.
     */
    @Test
    public void columnsByCountAndHeightFromSurplus() {
        assertArrayEquals(new int[]{2, 295}, columnsAndHeight(4));   // 2 rows: (600 - 10) / 2
        assertArrayEquals(new int[]{2, 193}, columnsAndHeight(5));   // rows round up to 3: (600 - 20) / 3
        assertArrayEquals(new int[]{2, 193}, columnsAndHeight(6));
        assertArrayEquals(new int[]{3, 193}, columnsAndHeight(7));   // more than 6: 3 columns
        assertArrayEquals(new int[]{3, 295}, columnsAndHeight(9));   // from 9 on: sized as 2 rows of 3
    }

    @Test
    public void otherTypeWithoutLinkOpensTheDefaultAppointmentPage() {
        loginDemo();
        Context context = RuntimeEnvironment.getApplication();
        AutoSizeGridView grid = new AutoSizeGridView(context);
        // An unlisted typename, 9, together with an empty linkurl.
        ArrayList<FunctionBean> functions = new Gson().fromJson("[{\"title\":\"f\",\"bgcolor\":\"336699\",\"typename\":\"9\",\"isOpen\":1,\"linkurl\":\"\"}]",
                new TypeToken<ArrayList<FunctionBean>>() {
                }.getType());
        new FunctionGridPresenter(context, grid, 610, new HomeFragment()).bind(functions);
        grid.getAdapter().getView(0, null, grid).performClick();
        // The start is recorded on the application's shadow because the presenter was given the
        // application context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OCSApplication.getBaseUrl() + "html/Appointment.php", next.getStringExtra(context.getString(R.string.intent_url)));
    }
}
