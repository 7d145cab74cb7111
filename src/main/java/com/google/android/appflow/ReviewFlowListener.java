package com.google.android.appflow;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Called when the Play in-app review flow could not be launched. The review prompt is optional,
 * so the failure is only logged; HomeActivity offers its own review dialog on the launches that
 * take its fallback path.
 */
public class ReviewFlowListener implements OnFailureListener {

    private final HomeActivity activity;

    public ReviewFlowListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        AppServices.getInstance().getLogger().error("BaseHomeActivity",
                "InAppReview launch failed on " + activity.getClass().getSimpleName() + ": " + e.getMessage(), e);
    }
}
