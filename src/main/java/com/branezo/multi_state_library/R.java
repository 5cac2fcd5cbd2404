package com.branezo.multi_state_library;

public final class R {

    public static final class attr {
        public static final int msv_emptyView = 2130772215;
        public static final int msv_errorView = 2130772216;
        public static final int msv_loadingView = 2130772214;
        public static final int msv_viewState = 2130772217;
    }

    public static final class id {
        public static final int content = 2131624013;
        public static final int empty = 2131624014;
        public static final int error = 2131624015;
        public static final int loading = 2131624016;
    }

    public static final class string {
        public static final int app_name = 2131165212;
    }

    public static final class styleable {
        public static final int[] MultiStateView = {R.attr.msv_loadingView, R.attr.msv_emptyView, R.attr.msv_errorView, R.attr.msv_viewState};
        public static final int MultiStateView_msv_emptyView = 1;
        public static final int MultiStateView_msv_errorView = 2;
        public static final int MultiStateView_msv_loadingView = 0;
        public static final int MultiStateView_msv_viewState = 3;
    }
}
