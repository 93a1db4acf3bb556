package android.support.v4.b;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (shrunk name j), over android.app.Fragment. The
 * framework's lifecycle calls are handed on to the shrunk names: onCreateView to a,
 * onActivityCreated to d, onResume to n, onDestroy to p.
 */
public class j extends Fragment {

    /** onCreateView; no view unless a subclass makes one. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** onResume */
    public void n() {
    }

    /** onDestroy */
    public void p() {
    }

    /** getActivity */
    public final k g() {
        return (k) getActivity();
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        n();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        p();
    }
}
