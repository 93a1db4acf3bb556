/*
 * Checks that StatePageView switches between its loading, error, empty and success children as
 * load() gets answers. getState is overridden to block on a queue, so each load stays open until
 * the test puts a state, and a counter records how many times getState ran.
 */
package com.ixtador.ocs.fragment;

import android.view.View;

import com.ixtador.ocs.AppTestBase;
import com.ixtador.ocs.R;
import com.ixtador.ocs.fragment.StatePageView.PageState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class StatePageViewTest extends AppTestBase {
    /** Index of the one visible child: 0 loading, 1 error, 2 empty, 3 success; -2 if several. */
    private static int shown(StatePageView page) {
        int shown = -1;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE) {
                // The first visible child sets the index, and any further visible child turns it
                // to -2, which then stays; for example, children 0 and 3 visible give -2.
                shown = shown < 0 ? i : -2;
            }
        }
        return shown;
    }

    @Test
    public void loadingErrorRetryEmptyAndSuccess() throws Exception {
        final LinkedBlockingQueue<PageState> answers = new LinkedBlockingQueue<>();
        final AtomicInteger calls = new AtomicInteger();
        final View success = new View(RuntimeEnvironment.getApplication());
        final StatePageView page = new StatePageView(RuntimeEnvironment.getApplication()) {
            @Override
            public PageState getState() {
                calls.incrementAndGet();
                try {
                    // Blocks until the test supplies a state; load() returning while this waits
                    // shows that getState runs off the thread that calls load().
                    return answers.take();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public View createSuccessView() {
                return success;
            }
        };
        assertEquals(0, shown(page));
        page.load();
        waitUntil(() -> calls.get() == 1);
        // A second load while the first is still waiting starts no new getState: the retry later
        // brings calls to 2, not 3.
        page.load();
        answers.put(PageState.ERROR);
        waitUntil(() -> shown(page) == 1);

        page.findViewById(R.id.error_btn_retry).performClick();
        waitUntil(() -> calls.get() == 2);
        // Retry brings the loading child back at once, before any answer arrives.
        assertEquals(0, shown(page));
        answers.put(PageState.EMPTY);
        waitUntil(() -> shown(page) == 2);

        page.load();
        answers.put(PageState.SUCCESS);
        waitUntil(() -> shown(page) == 3);
        // The success child is the exact view createSuccessView returned.
        assertSame(success, page.getChildAt(3));
        // Loading again while success is shown runs no getState: after the main looper is idled,
        // calls stay at 3 and success stays visible.
        page.load();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, calls.get());
        assertEquals(3, shown(page));
    }
}
