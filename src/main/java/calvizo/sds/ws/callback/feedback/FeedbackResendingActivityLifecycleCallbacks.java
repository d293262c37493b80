package calvizo.sds.ws.callback.feedback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;

import calvizo.sds.util.FeedbackUtil;

/**
 * ご意見再送用ライフサイクル監視
 *
 * When the next activity is resumed, the kept feedback file is handed to
 * FeedbackUtil.resendIfNeeded once and this callback unregisters itself; a failed resend registers
 * a new one through FeedbackCallback.
 */
public class FeedbackResendingActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * ご意見保存ファイル
     */
    private final File mFeedbackFile;

    /**
     * The file is only kept here; it is checked and read only when an activity resumes.
     */
    public FeedbackResendingActivityLifecycleCallbacks(File feedbackFile) {
        mFeedbackFile = feedbackFile;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final Application application = activity.getApplication();
        // Unregistered before the resend starts, so one registration leads to at most one resend
        // even if more activities resume later.
        application.unregisterActivityLifecycleCallbacks(this);
        // When the file no longer needs resending, the callback is still removed and nothing more
        // happens.
        if (FeedbackUtil.isRequiredResending(mFeedbackFile)) {
            FeedbackUtil.resendIfNeeded(application, mFeedbackFile);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
