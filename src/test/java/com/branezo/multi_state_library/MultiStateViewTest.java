/*
 * Checks under Robolectric that MultiStateView shows only one state view at a time. The view
 * inflates the loading, error and empty layouts named in XML attributes, starts in the state given
 * by msv_viewState, and takes a child added with addView as its content. Each setViewState call
 * then makes the new state's view visible and hides the view shown before.
 */
package com.branezo.multi_state_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiStateViewTest {

    @Test
    public void onlyTheCurrentStateIsVisible() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.msv_loadingView, "@layout/state_loading")
                .addAttribute(R.attr.msv_errorView, "@layout/state_error")
                .addAttribute(R.attr.msv_emptyView, "@layout/state_empty")
                .addAttribute(R.attr.msv_viewState, "loading")
                .build();
        MultiStateView view = new MultiStateView(RuntimeEnvironment.getApplication(), attrs);
        View content = new View(RuntimeEnvironment.getApplication());
        // A child added after construction becomes the CONTENT view; it starts hidden because the
        // initial state is loading.
        view.addView(content);

        assertEquals(content, view.getView(MultiStateView.ViewState.CONTENT));
        View loading = view.getView(MultiStateView.ViewState.LOADING);
        assertNotNull(loading.findViewById(com.branezo.tourist.R.id.loading_textView));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        view.setViewState(MultiStateView.ViewState.ERROR);
        View error = view.getView(MultiStateView.ViewState.ERROR);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        // Inside the error layout, the refresh control stays GONE in this setup.
        assertEquals(View.GONE, error.findViewById(com.branezo.tourist.R.id.refresh_state_error).getVisibility());
        assertNotNull(error.findViewById(com.branezo.tourist.R.id.error_textView));

        view.setViewState(MultiStateView.ViewState.CONTENT);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        // EMPTY was never selected, yet getView still returns a view for it, and that view is
        // hidden.
        assertEquals(View.GONE, view.getView(MultiStateView.ViewState.EMPTY).getVisibility());
    }
}
