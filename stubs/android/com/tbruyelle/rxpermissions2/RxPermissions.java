/*
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, not served): asks Android for
 * runtime permissions through a headless fragment and emits the answers. Permissions already
 * granted are answered at once.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for missing permissions through a headless fragment and emits the answers through one
 * subject per request.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsFragment";
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    /** true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEachCombined(permissions).map(p -> p.granted);
    }

    /** One answer for all: granted when each is, a rationale to show when any has one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).buffer(permissions.length).map(list -> {
            boolean granted = true;
            boolean rationale = false;
            StringBuilder names = new StringBuilder();
            for (Permission p : list) {
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
            }
            return new Permission(names.toString(), granted, rationale);
        });
    }

    /** One answer per permission. */
    public Observable<Permission> requestEach(String... permissions) {
        // Unlike the library, which keeps the order asked, granted answers come first, then the
        // missing ones: [A denied, B granted] emits B, then A.
        List<String> missing = new ArrayList<>();
        List<Permission> granted = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(p, true, false));
            } else {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.answers = PublishSubject.create();
        Observable<Permission> asked = fragment.answers.take(missing.size());
        // The library asks only on subscription; this asks at once.
        fragment.requestPermissions(missing.toArray(new String[0]), 42);
        return Observable.fromIterable(granted).concatWith(asked);
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Permission> answers;

        /**
         * The request code is not checked, unlike the library.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                answers.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
    }
}
