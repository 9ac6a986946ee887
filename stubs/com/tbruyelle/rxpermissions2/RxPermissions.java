package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Stand-in for tbruyelle's RxPermissions (com.tbruyelle.rxpermissions2, not served by a registry):
 * asks for Android runtime permissions from a FragmentActivity and reports the answer as an
 * Observable. Only the members the project calls.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissionsRequest";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * On subscribe, emits true if every permission is granted and false otherwise, then completes.
     * Permissions not yet granted are asked for through the system dialog first, and the answer
     * comes once the user has replied.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean granted = true;
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                RequestFragment fragment = new RequestFragment();
                fragment.emitter = emitter;
                activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
                fragment.requestPermissions(permissions, RequestFragment.REQUEST_CODE);
            }
        });
    }

    /**
     * Headless fragment that receives the result of the permission request and hands it to the
     * emitter, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;

        ObservableEmitter<Boolean> emitter;

        public RequestFragment() {
            // Kept across configuration changes, so the emitter is still there when the answer comes.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // An empty result means the request was interrupted: nothing was granted.
            emitter.onNext(granted && grantResults.length > 0);
            emitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
